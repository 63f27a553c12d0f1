// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout): called when the user pulls up
// far enough at the end of the content.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshlayout);
}
