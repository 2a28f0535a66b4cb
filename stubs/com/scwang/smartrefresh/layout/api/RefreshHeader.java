// Stand-in for SmartRefreshLayout 1.x's header interface, written from its callers.
package com.scwang.smartrefresh.layout.api;

/**
 * A refresh header under its 1.x name: a 2.x header, so the 2.x kernel takes it as it is.
 */
public interface RefreshHeader extends com.scwang.smart.refresh.layout.api.RefreshHeader {
}
