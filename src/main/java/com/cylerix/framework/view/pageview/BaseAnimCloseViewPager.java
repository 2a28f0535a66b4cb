package com.cylerix.framework.view.pageview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.util.DensityUtils;

/**
 * Pager whose current view can be dragged away to close it. It keeps the view being dragged, the
 * screen height, the pager's scroll state and the finger's velocity; subclasses move the view and
 * tell animCloseListener whether to close or to stay.
 */
public class BaseAnimCloseViewPager extends ViewPager {
    /** The page view being dragged; set by the pager's owner when the page changes. */
    public View currentView;
    public AnimCloseListener animCloseListener;
    public int screenHeight;
    /** The last ViewPager.SCROLL_STATE_* value. */
    public int scrollState = SCROLL_STATE_IDLE;
    public VelocityTracker velocityTracker;

    public interface AnimCloseListener {
        /** The drag went far or fast enough: close with the view as it is now. */
        void onClose(View currentView);

        /** The view was let go where it started. */
        void onRelease();
    }

    public BaseAnimCloseViewPager(Context context) {
        super(context);
        init();
    }

    public BaseAnimCloseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        screenHeight = DensityUtils.getScreenHeight();
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
            }
        });
    }

    /**
     * A down event starts a new gesture, so the velocity of the last one is dropped.
     */
    public final void addIntoVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(event);
    }

    /**
     * The vertical velocity in pixels per second, downward positive; 0 with no events added.
     */
    public final float computeYVelocity() {
        if (velocityTracker == null) {
            return 0;
        }
        velocityTracker.computeCurrentVelocity(1000);
        return velocityTracker.getYVelocity();
    }

    /**
     * Fades the pager's own background, the backdrop behind the dragged view. The alpha is
     * clamped to 0..1.
     */
    public final void setupBackground(float alpha) {
        Drawable background = getBackground();
        if (background == null) {
            return;
        }
        alpha = Math.min(Math.max(alpha, 0f), 1f);
        background.mutate().setAlpha((int) (alpha * 255));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
