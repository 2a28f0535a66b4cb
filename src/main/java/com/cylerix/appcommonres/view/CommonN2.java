/*
 * Same rotating-hands loader as CommonN1, but built on layout_n2 with the MotionScene from
 * R.xml.n2_scene loaded in code, and with stopLoading detaching the rotations instead of
 * cancelling them.
 */
package com.cylerix.appcommonres.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.constraintlayout.motion.widget.MotionLayout;

import app.call.ResourceIds;
import com.cylerix.android.dearcall.R;
import app.telephony.ViewAnimUtils;

public class CommonN2 extends MotionLayout {
    public View minuteHand;
    public View hourHand;

    public CommonN2(Context context) {
        super(context);
        initView();
    }

    public CommonN2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CommonN2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public final void initView() {
        View.inflate(getContext(), R.layout.layout_n2, this);
        // The scene is loaded in code after the children are inflated; CommonN1 has no such call.
        this.loadLayoutDescription(R.xml.n2_scene);
        ImageView n2Bg = findViewById(ResourceIds.n2_bg);
        minuteHand = findViewById(ResourceIds.n2_minute);
        hourHand = findViewById(ResourceIds.n2_hour);
    }

    public void startLoading() {
        // Clearing first means a second call restarts both rotations instead of leaving stale ones
        // attached.
        minuteHand.clearAnimation();
        RotateAnimation minuteAnimation = ViewAnimUtils.createMinuteRotation();
        minuteHand.setAnimation(minuteAnimation);
        minuteAnimation.startNow();

        hourHand.clearAnimation();
        RotateAnimation hourAnimation = ViewAnimUtils.createHourRotation();
        hourHand.setAnimation(hourAnimation);
        hourAnimation.startNow();
    }

    public void stopLoading() {
        // clearAnimation detaches the rotations, so getAnimation returns null afterwards and the
        // hands draw without the rotation.
        minuteHand.clearAnimation();
        hourHand.clearAnimation();
    }
}
