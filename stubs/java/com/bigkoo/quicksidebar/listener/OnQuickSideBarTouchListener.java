// Stand-in for QuickSideBar (com.bigkoo.quicksidebar): what the letter column reports while touched.
package com.bigkoo.quicksidebar.listener;

public interface OnQuickSideBarTouchListener {

    /** The finger moved onto another letter; y is that letter's centre in the column. */
    void onLetterChanged(String letter, int position, float y);

    /** The finger went down on (true) or left (false) the column. */
    void onLetterTouching(boolean touching);
}
