// Stand-in for SmartRefreshLayout 1.x's spinner styles, written from its callers.
package com.scwang.smartrefresh.layout.constant;

/**
 * How a header or footer moves while the content is pulled; each is the 2.x style of the same
 * name, which the kernel lays out.
 */
public enum SpinnerStyle {
    Scale(com.scwang.smart.refresh.layout.constant.SpinnerStyle.Scale),
    FixedBehind(com.scwang.smart.refresh.layout.constant.SpinnerStyle.FixedBehind);

    public final com.scwang.smart.refresh.layout.constant.SpinnerStyle kernelStyle;

    SpinnerStyle(com.scwang.smart.refresh.layout.constant.SpinnerStyle kernelStyle) {
        this.kernelStyle = kernelStyle;
    }
}
