/*
 * A load-more footer for a pull-to-refresh layout that shows a spinning view while loading and a
 * text line once no more data remains. setNoMoreData swaps which of the two views is visible and
 * uses the spinning view's tag as a flag that onStateChanged checks before recording the state.
 * onMoving starts the spinner only after a recorded Loading state, once dragging stops. In the
 * no-more-data case, onFinish returns zero instead of the base delay and onStartAnimator skips the
 * base animation.
 */
package com.cylerix.common.view.smartrefresh.foot;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cylerix.appcommonres.view.CommonN2;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.internal.InternalAbstract;

import app.call.ResourceIds;
import com.cylerix.android.dearcall.R;
import app.resource.StringResource;
import app.util.DensityUtils;
import com.cylerix.core.utils.Logger;

public class ClassicsFooter extends InternalAbstract implements RefreshFooter {

    public RefreshState state;
    public boolean noMoreData = false;
    public String noMoreDataText;
    public TextView titleView;
    public CommonN2 arrowView;

    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        View.inflate(context, R.layout.smart_classics_footer, this);
        arrowView = findViewById(ResourceIds.view_arrow);
        arrowView.setTag(false);
        titleView = findViewById(ResourceIds.srl_classics_title);
        noMoreDataText = getResources().getString(StringResource.common_txt_yjddl);
        // The 60 dp minimum height is converted to pixels for the current screen density.
        setMinimumHeight(DensityUtils.dpToPx(60.f));
    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        arrowView.stopLoading();
        // The spinner is stopped in both cases; a zero delay is returned when there is no more
        // data, so the layout does not wait before closing.
        return noMoreData ? 0 : super.onFinish(layout, success);//结束刷新
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        super.onMoving(isDragging, percent, offset, height, maxDragHeight);
        // Clearing the recorded Loading state here makes the spinner start once per Loading
        // transition, on the first move after the finger is lifted.
        if (!isDragging && state == RefreshState.Loading) {
            state = null;
            arrowView.startLoading();
        }
    }

    @Override
    public void onStartAnimator(RefreshLayout layout, int height, int extendHeight) {
        if (!noMoreData) {
            super.onStartAnimator(layout, height, extendHeight);
        }
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        // The tag is set at construction and whenever setNoMoreData switches from true back to
        // false. While it is null no state is recorded, so onMoving never starts the spinner.
        if (arrowView.getTag() != null) {
            state = newState;
            switch (newState) {
                // Returning to idle restores the spinner view, hides the text and stops the
                // spinning.
                case None:
                    Logger.log(" setNoMoreData onStateChanged");
                    arrowView.setVisibility(VISIBLE);
                    titleView.setVisibility(GONE);
                    arrowView.stopLoading();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        // Only a real change touches the views, so repeated calls with the same value do nothing;
        // the method returns true in every case.
        if (this.noMoreData != noMoreData) {
            this.noMoreData = noMoreData;
            if (noMoreData) {
                Logger.log(" setNoMoreData true");
                titleView.setText(noMoreDataText);
                titleView.setVisibility(VISIBLE);
                arrowView.setVisibility(GONE);
                arrowView.setTag(null);
            } else {
                Logger.log(" setNoMoreData false");
                titleView.setText("");
                titleView.setVisibility(GONE);
                arrowView.setVisibility(VISIBLE);
                arrowView.setTag(false);
            }
        }
        return true;
    }


    @Deprecated
    @Override
    public void setPrimaryColors(int... colors) {
        // Colors are passed on only for the FixedBehind spinner style and ignored for any other
        // style.
        if (mSpinnerStyle == SpinnerStyle.FixedBehind) {
            super.setPrimaryColors(colors);
        }
    }

    /**
     * The title text is replaced right away, even while the no-more-data line is hidden.
     */
    public void setNoMoreDataText(String text) {
        noMoreDataText = text;
        if (titleView != null) {
            titleView.setText(noMoreDataText);
        }
    }
}
