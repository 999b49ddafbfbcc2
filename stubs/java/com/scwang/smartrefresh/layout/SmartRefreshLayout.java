// Stand-in for SmartRefreshLayout (not served): a FrameLayout holding the refresh and load-more
// listeners; autoRefresh()/autoLoadMore() start them, the finish methods record the end.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * There is no touch handling, so pulling the content starts nothing, unlike in the library; only
 * autoRefresh and autoLoadMore call the listeners.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshing;
    private boolean loading;
    private boolean noMoreData;

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    /** Starts a refresh (as a pull-down would); false while one is running. */
    public boolean autoRefresh() {
        if (refreshing || loading) {
            return false;
        }
        refreshing = true;
        noMoreData = false;
        if (refreshListener != null) {
            // The listener runs synchronously inside autoRefresh, whereas the library first
            // animates the header and calls it afterwards.
            refreshListener.onRefresh(this);
        }
        return true;
    }

    /** Starts loading more (as a pull-up would); false while busy or after "no more data". */
    public boolean autoLoadMore() {
        if (refreshing || loading || noMoreData) {
            return false;
        }
        loading = true;
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        }
        return true;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public RefreshLayout finishRefresh() {
        refreshing = false;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        return endLoading(false);
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        return endLoading(true);
    }

    private RefreshLayout endLoading(boolean noMore) {
        loading = false;
        noMoreData |= noMore;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ClassicsFooter) {
                ((ClassicsFooter) getChildAt(i)).onFinish(noMoreData);
            }
        }
        return this;
    }
}
