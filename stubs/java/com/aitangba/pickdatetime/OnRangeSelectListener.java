// Stand-in for PickDateTime (com.aitangba.pickdatetime): receives the picked range.
package com.aitangba.pickdatetime;

public interface OnRangeSelectListener {

    /** start and end in epoch milliseconds. */
    void onSelected(long start, long end);
}
