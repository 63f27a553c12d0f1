// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout): the refresh layout as handed to
// the refresh and load-more listeners.
package com.scwang.smartrefresh.layout.api;

/**
 * The library's methods return RefreshLayout for chaining, but these return void.
 */
public interface RefreshLayout {

    /** Shows the refresh state and calls onRefresh, as if the user had pulled down. */
    void autoRefresh();

    /** Ends the refresh state and lets the content slide back. */
    void finishRefresh();

    /** Ends the load-more state and lets the content slide back. */
    void finishLoadMore();

    void setEnableRefresh(boolean enabled);

    void setEnableLoadMore(boolean enabled);
}
