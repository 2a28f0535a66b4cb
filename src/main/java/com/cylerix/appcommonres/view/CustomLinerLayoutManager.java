/*
 * A LinearLayoutManager whose smooth scrolls run at a caller-chosen pace and stop with the target
 * item at the start edge. smoothScrollToPosition builds a fresh SpeedSmoothScroller on each call.
 * That inner scroller reads the outer speed field while the scroll runs.
 */
package com.cylerix.appcommonres.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CustomLinerLayoutManager  extends LinearLayoutManager {


    /**
     * Milliseconds to travel one inch; it is divided by densityDpi to get the time per pixel. Only
     * the (Context, float) constructor sets it.
     */
    public float speed;


    public CustomLinerLayoutManager(Context context, float speed) {
        super(context);
        this.speed = speed;
    }

    public CustomLinerLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller = new SpeedSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    public class SpeedSmoothScroller extends LinearSmoothScroller {

        public SpeedSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public int getVerticalSnapPreference() {
            //用来设置Item滑动到屏幕位置,以下参数可以任意挑选
            //SNAP_TO_END     最后
            //SNAP_TO_START   起始
            //SNAP_TO_ANY     任意
            return LinearSmoothScroller.SNAP_TO_START;
        }

        /**
         * Example: speed 50 on a 400 dpi screen gives 0.125 ms per pixel, so 800 pixels take about
         * 100 ms.
         */
        @Override
        public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            //计算滚动速度  return 值越大、滚动速度越慢
            return speed / displayMetrics.densityDpi;
        }

        /**
         * Delegates to the outer manager, which gives the direction toward the target from the
         * current layout and orientation.
         */
        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return CustomLinerLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }
    }

}
