// Stand-in for SmartRefreshLayout 1.x's default header factory, written from its callers.
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

/**
 * Makes the header of each layout that has none of its own (SmartRefreshLayout.setDefaultRefreshHeaderCreator).
 */
public interface DefaultRefreshHeaderCreator {
    RefreshHeader createRefreshHeader(Context context, RefreshLayout layout);
}
