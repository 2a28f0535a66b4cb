// Stand-in for SmartRefreshLayout 1.x's layout interface, written from its callers.
package com.scwang.smartrefresh.layout.api;

import android.view.ViewGroup;

/**
 * The members of a refresh layout that the app calls through the 1.x type. Each has the 2.x
 * kernel's signature, so the 1.x SmartRefreshLayout gets them from its 2.x superclass.
 */
public interface RefreshLayout {

    com.scwang.smart.refresh.layout.api.RefreshLayout setHeaderMaxDragRate(float rate);

    com.scwang.smart.refresh.layout.api.RefreshLayout setHeaderTriggerRate(float rate);

    com.scwang.smart.refresh.layout.api.RefreshLayout setReboundDuration(int duration);

    com.scwang.smart.refresh.layout.api.RefreshLayout setEnableLoadMore(boolean enabled);

    com.scwang.smart.refresh.layout.api.RefreshLayout setEnableOverScrollDrag(boolean enabled);

    ViewGroup getLayout();
}
