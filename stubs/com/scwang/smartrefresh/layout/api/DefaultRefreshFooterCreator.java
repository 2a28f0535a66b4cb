// Stand-in for SmartRefreshLayout 1.x's default footer factory, written from its callers.
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

/**
 * Makes the footer of each layout that has none of its own (SmartRefreshLayout.setDefaultRefreshFooterCreator).
 */
public interface DefaultRefreshFooterCreator {
    RefreshFooter createRefreshFooter(Context context, RefreshLayout layout);
}
