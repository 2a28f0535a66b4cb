/*
 * Rotates two child views of layout_n1 while loading: startLoading attaches fresh rotations from
 * ViewAnimUtils to each and starts them, and stopLoading cancels whatever rotation is attached. No
 * MotionScene is loaded here in code, unlike CommonN2.
 */
package com.cylerix.appcommonres.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.RotateAnimation;

import androidx.constraintlayout.motion.widget.MotionLayout;

import app.call.ResourceIds;
import com.cylerix.android.dearcall.R;
import app.telephony.ViewAnimUtils;

public class CommonN1 extends MotionLayout {
    public View minuteHand;
    public View hourHand;

    public CommonN1(Context context) {
        super(context);
        initView();
    }

    public CommonN1(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CommonN1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public final void initView() {
        View.inflate(getContext(), R.layout.layout_n1, this);
        // Both ids carry the n2_ prefix, so layout_n1 must define views with those ids.
        minuteHand = findViewById(ResourceIds.n2_minute);
        hourHand = findViewById(ResourceIds.n2_hour);
    }

    public void startLoading() {
        // clearAnimation drops any previous rotation, so a repeated call restarts the hand instead
        // of keeping the old animation's progress.
        minuteHand.clearAnimation();
        RotateAnimation minuteAnimation = ViewAnimUtils.createMinuteRotation();
        // setAnimation only attaches the rotation; startNow sets its start time so it runs from
        // the next frame.
        minuteHand.setAnimation(minuteAnimation);
        minuteAnimation.startNow();

        hourHand.clearAnimation();
        RotateAnimation hourAnimation = ViewAnimUtils.createHourRotation();
        hourHand.setAnimation(hourAnimation);
        hourAnimation.startNow();
    }

    /**
     * Cancels but leaves the animations attached, so getAnimation still returns them afterwards.
     * Before startLoading has run, this does nothing.
     */
    public void stopLoading() {
        if (minuteHand.getAnimation() != null) {
            minuteHand.getAnimation().cancel();
        }
        if (hourHand.getAnimation() != null) {
            hourHand.getAnimation().cancel();
        }
    }
}
