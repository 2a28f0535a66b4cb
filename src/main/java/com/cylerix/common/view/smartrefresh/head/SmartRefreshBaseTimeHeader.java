/*
 * A pull-to-refresh header drawn as a clock whose size, connecting lines and hand angles follow
 * the drag offset, and whose hands spin while refreshing. onStateChanged drives it: release
 * records the time, starts the hand animations after a short delay and remembers the first list
 * item; finish resets the hands, possibly after a delay so the refresh lasts at least
 * getMinRefreshTime; idle clears the recorded time. onMoving resizes the header and its children
 * on every move, and onLayout collapses it once that first item is at or above the top. Subclasses
 * can change the layout, minimum height, storage height and minimum refresh time through the
 * overridable getters.
 */
package com.cylerix.common.view.smartrefresh.head;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.RotateAnimation;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.internal.InternalAbstract;

import app.call.ResourceIds;
import com.cylerix.android.dearcall.R;
import app.telephony.ViewAnimUtils;
import app.util.DensityUtils;
import com.cylerix.core.utils.Logger;

public class SmartRefreshBaseTimeHeader extends InternalAbstract implements RefreshHeader, Runnable {
    public long lastReleaseTime;
    public View topLine;
    public View timeView;
    public int timeViewSize;
    public View bottomLine;
    public View firstItemView;
    public View hourView;
    public View minuteView;
    public int minHeight;
    public RefreshState refreshState;

    public SmartRefreshBaseTimeHeader(Context paramContext) {
        super(paramContext, null, 0);
        initView();
    }

    public final void resetAnimations() {
        minuteView.clearAnimation();
        hourView.clearAnimation();
    }

    /**
     * Called from the constructors; the layout must contain the line, time and hand views, since
     * later methods use them without null checks.
     */
    public void initView() {
        inflate(getContext(), getLayoutId(), this);
        minHeight = getMinHeight();
        setMinimumHeight(minHeight);
        topLine = findViewById(ResourceIds.view_top_line);
        timeView = findViewById(ResourceIds.view_time);
        bottomLine = findViewById(ResourceIds.view_bottom_line);

        hourView = findViewById(ResourceIds.n2_hour);
        minuteView = findViewById(ResourceIds.n2_minute);
        timeViewSize = DensityUtils.dpToPx(44f);
        mSpinnerStyle = SpinnerStyle.Scale;

    }

    public void startRotateAnimation() {
        // The hands start 100 ms later; each hand's previous animation is cleared first so the new
        // rotation replaces it.
        postDelayed(() -> {
            minuteView.clearAnimation();
            RotateAnimation rotateAnimation1 = ViewAnimUtils.minuteHandRotation();
            minuteView.startAnimation(rotateAnimation1);
            rotateAnimation1.startNow();
            hourView.clearAnimation();
            RotateAnimation rotateAnimation2 = ViewAnimUtils.hourHandRotation();
            hourView.setAnimation(rotateAnimation2);
            rotateAnimation2.startNow();
        }, 100);
    }

    public void resetViews() {
        resetAnimations();
        hourView.setRotation(0);
        minuteView.setRotation(0);
    }

    public int getLayoutId() {
        return R.layout.layout_timeful_ptr_header;
    }

    /**
     * Milliseconds elapsed since release, cast to int.
     */
    public int getMarginTime() {
        return (int) (System.currentTimeMillis() - lastReleaseTime);
    }

    public int getMinHeight() {
        return DensityUtils.dpToPx(80f);
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Zero selects the even split of the spare height in onMoving; any other value selects the
     * split in thirds.
     */
    public int getStorageHeight() {
        return 0;
    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        int delay;
        // The remaining part of the minimum refresh time plus 300 ms; e.g. a minimum of 1000 ms
        // and a release 400 ms ago give 600 + 300 = 900 ms, while no recorded release gives just
        // 300 ms.
        if (lastReleaseTime > 0) {
            delay = getMinRefreshTime() - getMarginTime();
        } else {
            delay = 0;
        }
        delay += 300;
        return delay;
    }

    public int getMinRefreshTime() {
        return 0;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // collapse the header once the first list item has reached the top
        if (firstItemView != null) {
            if (firstItemView.getTop() <= 0) {
                getLayoutParams().height = 0;
            }
        }
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        super.onMoving(isDragging, percent, offset, height, maxDragHeight);
        // The header grows from minHeight by the drag offset.
        int current = offset + minHeight;
        getLayoutParams().height = current;
        int lineHeight;
        int restHeight;
        int topLineHeight;
        if (getStorageHeight() == 0) {
            // Spare height beyond the clock is shared between the lines; e.g. with a clock of 88
            // px and an offset of 188 px the spare is 100, giving 50 and 50 here or 33 and 61 in
            // the other branch.
            restHeight = offset - timeViewSize;
            lineHeight = restHeight / 2;
            topLineHeight = restHeight / 2;
        } else {
            restHeight = offset - timeViewSize;
            lineHeight = restHeight / 3;
            topLineHeight = restHeight / 2 + 11;
        }
        // The clock grows with the offset until it reaches its full 44 dp size.
        int size = Math.min(timeViewSize, offset);
        timeView.getLayoutParams().height = size;
        timeView.getLayoutParams().width = size;
        timeView.requestLayout();
        topLine.getLayoutParams().height = (topLineHeight);
        bottomLine.getLayoutParams().height = (lineHeight);
        // Before release the angles follow the offset, the minute hand turning three times as far
        // as the hour hand; e.g. offset 100 gives -50 and -150 degrees. Once released, refreshing
        // or finished, the running animation is left alone.
        if (refreshState != RefreshState.RefreshReleased && refreshState != RefreshState.Refreshing
                && refreshState != RefreshState.RefreshFinish) {
            hourView.setRotation(-offset / 2);
            minuteView.setRotation(-offset / 2 * 3);
            resetAnimations();
        }
        requestLayout();
    }

    @Override
    public void onReleased(RefreshLayout refreshLayout, int height, int maxDragHeight) {
        super.onReleased(refreshLayout, height, maxDragHeight);

    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {
        super.onStartAnimator(refreshLayout, height, maxDragHeight);
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        super.onStateChanged(refreshLayout, oldState, newState);
        Logger.log("onStateChanged " + newState);
        refreshState = newState;
        switch (newState) {
            case None:
                // Zero means no release is recorded, so onFinish and the RefreshFinish branch add
                // no wait.
                lastReleaseTime = 0;
                resetViews();
                break;
            case RefreshReleased:
                lastReleaseTime = System.currentTimeMillis();
                startRotateAnimation();
                // The first item is captured at release so that onLayout can collapse the header
                // when it reaches the top.
                findFirstItemView(refreshLayout);
                break;
            case RefreshFinish:
                // If the minimum time has not yet passed, the hands keep spinning and run resets
                // them after the remainder; e.g. a minimum of 1500 ms and 500 ms elapsed post the
                // reset 1000 ms later.
                if (getMarginTime() < getMinRefreshTime() && lastReleaseTime > 0) {
                    int delayMillis = getMinRefreshTime() - getMarginTime();
                    Logger.log("onStateChanged 1 " + newState + " delayMillis:" + delayMillis);
                    postDelayed(SmartRefreshBaseTimeHeader.this, delayMillis);
                } else {
                    Logger.log("onStateChanged 2 " + newState);
                    resetViews();
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void run() {
        resetViews();
    }

    public SmartRefreshBaseTimeHeader(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        initView();
    }

    public final void findFirstItemView(RefreshLayout refreshLayout) {
        // Scans the refresh layout's direct children for RecyclerViews and keeps the position-0
        // item view of the last one that has children; findViewByPosition returns null when that
        // item is not laid out.
        for (int i = 0, size = refreshLayout.getLayout().getChildCount(); i < size; i++) {
            View child = refreshLayout.getLayout().getChildAt(i);
            if (child instanceof RecyclerView) {
                RecyclerView scrollingContentView = (RecyclerView) child;
                if (scrollingContentView.getLayoutManager().getChildCount() != 0) {
                    View itemView = scrollingContentView.getLayoutManager().findViewByPosition(0);
                    firstItemView = itemView;
                }
            }
        }
    }

}
