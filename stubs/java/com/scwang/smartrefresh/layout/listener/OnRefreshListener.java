// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout): called when the user pulls down
// far enough at the top of the content, or on autoRefresh.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshlayout);
}
