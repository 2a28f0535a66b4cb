package com.cylerix.appcommonres.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.constraintlayout.motion.widget.MotionLayout;

import app.common.res.Ids;
import app.common.res.Layouts;
import app.common.res.Xmls;
import app.common.ui.anim.AnimationUtils2;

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
        View.inflate(getContext(), Layouts.layout_n2, this);
        this.setLayoutDirection(Xmls.n2_scene);
        ImageView n2Bg = findViewById(Ids.n2_bg);
        minuteHand = findViewById(Ids.n2_minute);
        hourHand = findViewById(Ids.n2_hour);
    }

    /**
     * As in CommonN1, each hand's running animation is cleared before it gets a fresh one, and
     * startNow begins it at once.
     */
    public void startAnimation() {
        minuteHand.clearAnimation();
        RotateAnimation minuteAnimation = AnimationUtils2.createMinuteRotation();
        minuteHand.setAnimation(minuteAnimation);
        minuteAnimation.startNow();

        hourHand.clearAnimation();
        RotateAnimation hourAnimation = AnimationUtils2.createHourRotation();
        hourHand.setAnimation(hourAnimation);
        hourAnimation.startNow();
    }

    /**
     * clearAnimation both stops and detaches the animation, so getAnimation returns null
     * afterwards. It is also fine when nothing is running.
     */
    public void stopAnimation() {
        minuteHand.clearAnimation();
        hourHand.clearAnimation();
    }
}
