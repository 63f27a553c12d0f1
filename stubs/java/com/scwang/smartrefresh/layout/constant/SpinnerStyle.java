// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout): how a footer follows the pull.
// Scale, the only style here, keeps the footer centred in the gap the pull opens.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    /**
     * The library's enum also has Translate, FixedBehind, FixedFront and MatchLayout.
     */
    Scale
}
