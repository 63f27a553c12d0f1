// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout): a view shown below the content
// while the user pulls up and while more data loads.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/**
 * The library's footer interface declares many more callbacks than these two.
 */
public interface RefreshFooter {

    /** The view the layout places below its content. */
    View getView();

    /** Called when loading starts (true) and ends (false). */
    void onLoading(boolean loading);
}
