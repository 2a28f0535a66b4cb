// Stand-in for SmartRefreshLayout 1.x's refresh states, written from its callers.
package com.scwang.smartrefresh.layout.constant;

/**
 * The states a refresh layout passes through, with the 2.x kernel's names: InternalAbstract maps
 * each 2.x state to the 1.x one of the same name, so every state the kernel reports is here.
 */
public enum RefreshState {
    None,
    PullDownToRefresh,
    PullUpToLoad,
    PullDownCanceled,
    PullUpCanceled,
    ReleaseToRefresh,
    ReleaseToLoad,
    ReleaseToTwoLevel,
    TwoLevelReleased,
    RefreshReleased,
    LoadReleased,
    Refreshing,
    Loading,
    TwoLevel,
    RefreshFinish,
    LoadFinish,
    TwoLevelFinish
}
