// Stand-in for SmartRefreshLayout 1.x's header and footer base, written from its callers; the 2.x kernel does the work.
package com.scwang.smartrefresh.layout.internal;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smart.refresh.layout.simple.SimpleComponent;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/**
 * A header or footer view written against the 1.x callbacks. The 2.x kernel calls the 2.x
 * callbacks, which this class overrides and forwards to the 1.x ones, the layout cast to the 1.x
 * type (the kernel is the 1.x SmartRefreshLayout) and each state mapped to the one of the same
 * name. The 1.x callbacks hand on to the 2.x base, so a subclass calling super gets its behaviour.
 * onMoving, setNoMoreData, setPrimaryColors and getView have the same signature in both and are
 * the 2.x base's.
 */
public abstract class InternalAbstract extends SimpleComponent {

    /**
     * The 1.x style, which hides the 2.x field of the same name; null leaves the 2.x default.
     */
    protected SpinnerStyle mSpinnerStyle;

    protected InternalAbstract(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public com.scwang.smart.refresh.layout.constant.SpinnerStyle getSpinnerStyle() {
        return mSpinnerStyle != null ? mSpinnerStyle.kernelStyle : super.getSpinnerStyle();
    }

    @Override
    public final int onFinish(com.scwang.smart.refresh.layout.api.RefreshLayout layout, boolean success) {
        return onFinish((RefreshLayout) layout, success);
    }

    public int onFinish(RefreshLayout layout, boolean success) {
        return super.onFinish((com.scwang.smart.refresh.layout.api.RefreshLayout) layout, success);
    }

    @Override
    public final void onReleased(com.scwang.smart.refresh.layout.api.RefreshLayout layout, int height, int maxDragHeight) {
        onReleased((RefreshLayout) layout, height, maxDragHeight);
    }

    public void onReleased(RefreshLayout layout, int height, int maxDragHeight) {
        super.onReleased((com.scwang.smart.refresh.layout.api.RefreshLayout) layout, height, maxDragHeight);
    }

    @Override
    public final void onStartAnimator(com.scwang.smart.refresh.layout.api.RefreshLayout layout, int height, int maxDragHeight) {
        onStartAnimator((RefreshLayout) layout, height, maxDragHeight);
    }

    public void onStartAnimator(RefreshLayout layout, int height, int maxDragHeight) {
        super.onStartAnimator((com.scwang.smart.refresh.layout.api.RefreshLayout) layout, height, maxDragHeight);
    }

    @Override
    public final void onStateChanged(com.scwang.smart.refresh.layout.api.RefreshLayout layout,
                                     com.scwang.smart.refresh.layout.constant.RefreshState oldState,
                                     com.scwang.smart.refresh.layout.constant.RefreshState newState) {
        onStateChanged((RefreshLayout) layout, toOldState(oldState), toOldState(newState));
    }

    public void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState) {
        super.onStateChanged((com.scwang.smart.refresh.layout.api.RefreshLayout) layout,
                toKernelState(oldState), toKernelState(newState));
    }

    private static RefreshState toOldState(com.scwang.smart.refresh.layout.constant.RefreshState state) {
        return state == null ? null : RefreshState.valueOf(state.name());
    }

    private static com.scwang.smart.refresh.layout.constant.RefreshState toKernelState(RefreshState state) {
        return state == null ? null : com.scwang.smart.refresh.layout.constant.RefreshState.valueOf(state.name());
    }
}
