// Stand-in for SmartRefreshLayout's RefreshLayout (not served).
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();

    /** Ends loading and turns load-more off until the next refresh. */
    RefreshLayout finishLoadMoreWithNoMoreData();
}
