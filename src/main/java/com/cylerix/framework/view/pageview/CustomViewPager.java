/*
 * ViewPager whose swiping can be switched off with setScanScroll. While scrollEnabled is false,
 * both intercept and touch handling return false, so pages can't be dragged and touches are left
 * to other views.
 */
package com.cylerix.framework.view.pageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
    // 是否可以进行滑动
    public boolean scrollEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false without calling super keeps the pager from starting a drag.
        return scrollEnabled ? super.onInterceptTouchEvent(ev) : false;
    }

    // 是否可以进行滑动
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollEnabled ? super.onTouchEvent(ev) : false;
    }

    public void setScanScroll(boolean scanEnable) {
        this.scrollEnabled = scanEnable;
    }
}
