/*
 * Applies one fixed set of SmartRefreshLayout settings: a header drag rate of 3, a trigger rate of
 * 1, a 600 ms rebound, load-more turned off and over-scroll dragging turned on.
 */
package app.loading.refresh;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class RefreshConfig {

    public static void configureRefreshLayout(RefreshLayout refreshLayout) {
        refreshLayout.setHeaderMaxDragRate(3f);
        refreshLayout.setHeaderTriggerRate(1f);
        refreshLayout.setReboundDuration(600);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableOverScrollDrag(true);
    }

}
