/*
 * Lets the user drag the current page down to dismiss it. Once a downward move passes 50 px, the
 * view is in scale state and dragTo moves the page, shrinks it and fades the background. On
 * release, a fast fling or a drag of more than a quarter of the screen height calls
 * animCloseListener.onClose; otherwise settle animates the page back. The state goes from idle to
 * scale while dragging, then to anim while settling, then back to idle, and touches are refused
 * during anim. currentView, screenHeight, scrollState, animCloseListener and the velocity helpers
 * come from BaseAnimCloseViewPager.
 */
package com.cylerix.framework.view.pageview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import shared.view.helper.ViewPropertyHelper;

public class ScaleViewPager extends BaseAnimCloseViewPager {
    private final static int STATE_IDEL = 0;

    private final static int STATE_SCAL = 1;

    private final static int STATE_ANIM = 2;

    public ScaleViewPager(Context context) {
        super(context);
    }

    public ScaleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float startX;

    public float startY;

    public int state = STATE_IDEL;

    /**
     * Despite the parameter names, it takes absolute raw coordinates; dragTo subtracts the start
     * point itself.
     */
    public static void moveTo(ScaleViewPager pager, float xDiff, float yDiff) {
        pager.dragTo(xDiff, yDiff);
    }

    private void setupScale(float scale) {
        // Limits the scale to the range 0.25 to 1. For example, 0.1 becomes 0.25.
        scale = Math.min(Math.max(scale, 0.25f), 1.0f);
        ViewPropertyHelper.setScaleX(currentView, scale);
        ViewPropertyHelper.setScaleY(currentView, scale);
    }

    // 当前view随着手指移动过去
    public final void dragTo(float xCurrent, float yCurrent) {
        if (currentView == null) {
            return;
        }
        // During settle, moveTo calls this, so the anim state is kept and not turned back into
        // scale.
        if (state != STATE_ANIM) {
            state = STATE_SCAL;
        }
        float xDiff = xCurrent - startX;
        float yDiff = yCurrent - startY;
        float scaleFactor = 1f;
        float alphaFactor = 1f;

        // Only downward drags shrink the page and fade the background. For example, with
        // screenHeight 2000 and yDiff 500, the scale is 0.75 and the alpha 0.5. Upward drags only
        // move the page.
        if (yDiff > 0) { //向下滑动
            scaleFactor = 1.0f - Math.abs(yDiff) / screenHeight;
            alphaFactor = 1.0f - Math.abs(yDiff) / (screenHeight / 2.0f);
        }
        ViewPropertyHelper.setTranslationX(currentView, xDiff);
        ViewPropertyHelper.setTranslationY(currentView, yDiff);
        setupScale(scaleFactor);
        setupBackground(alphaFactor);
    }

    // 当前view回到默认位置
    public final void settle(final float x, final float y) {
        state = STATE_ANIM;
        // Animates along the straight line from the release point back to the start point. The
        // axis whose value differs drives the animator, and the other is derived from it.
        if (y != startY) {
            // 按y比例回弹回对角点
            ValueAnimator animator = ValueAnimator.ofFloat(y, startY);
            animator.setDuration(300);

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float newY = (float) animation.getAnimatedValue();
                    // Keeps x proportional to y along that line. For example, releasing at
                    // (startX+100, startY+400) gives x = startX+50 when y = startY+200. The
                    // division is never by zero because this branch requires y != startY.
                    float newX = (newY - startY) / (y - startY) * (x - startX) + startX;
                    moveTo(ScaleViewPager.this, newX, newY);

                    // 返回最初状态
                    if (newY == startY) {
                        // Clears the start point and returns to idle once the animation reaches
                        // it.
                        startY = 0;
                        startX = 0;
                        state = STATE_IDEL;
                    }

                }
            });
            animator.start();

        } else if (x != startX) {
            //按x比例回弹回对角点
            ValueAnimator animator = ValueAnimator.ofFloat(x, startX);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float newX = (float) animation.getAnimatedValue();
                    float newY = (newX - startX) / (x - startX) * (y - startY) + startY;
                    moveTo(ScaleViewPager.this, newX, newY);

                    // 返回最初状态
                    if (newX == startX) {
                        startY = 0;
                        startX = 0;
                        state = STATE_IDEL;
                    }
                }
            });
            animator.start();

        } else {
            //返回最初状态
            state = STATE_IDEL;
            if (animCloseListener != null) {
                animCloseListener.onRelease();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The gesture is not consumed while the settle animation runs.
        if (state == STATE_ANIM) {
            return false;
        }

        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used, so moving the page does not shift the reference
                // point.
                startX = event.getRawX();
                startY = event.getRawY();
                addIntoVelocity(event);
                break;

            case MotionEvent.ACTION_MOVE:
                addIntoVelocity(event);
                int diff = (int) (event.getRawY() - startY);
                // Moves that are upward or under 50 px down stay with the pager unless a scale
                // drag has already begun. After that, each move goes to dragTo.
                if (diff <= 50 && state != STATE_SCAL) {
                    return super.onTouchEvent(event);
                }

                // While scrollState is 1 the move also goes to the pager and not to dragTo.
                if (scrollState == 1 || (diff <= 50 && state != STATE_SCAL)) {
                    return super.onTouchEvent(event);
                }

                float x2 = event.getRawX();
                float y2 = event.getRawY();
                dragTo(x2, y2);
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state != STATE_SCAL) {
                    break;
                }
                float finalX = event.getRawX();
                float finalY = event.getRawY();
                // A release after a scale drag closes the page if the y velocity is at least 1500
                // or the drag is more than a quarter of the screen, for example more than 500 px
                // on a 2000 px screen.
                if (computeYVelocity() >= 1500 || Math.abs(finalY - startY) > screenHeight / 4.0f) {

                    if (animCloseListener != null) {
                        animCloseListener.onClose(currentView);
                    }
                } else {
                    // 返回原点
                    settle(finalX, finalY);
                }
                break;
        }

        // Down and release events still reach the pager, so it records and ends its own gesture.
        return super.onTouchEvent(event);
    }
}
