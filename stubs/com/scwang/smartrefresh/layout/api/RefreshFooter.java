// Stand-in for SmartRefreshLayout 1.x's footer interface, written from its callers.
package com.scwang.smartrefresh.layout.api;

/**
 * A refresh footer under its 1.x name: a 2.x footer, so the 2.x kernel takes it as it is.
 */
public interface RefreshFooter extends com.scwang.smart.refresh.layout.api.RefreshFooter {
}
