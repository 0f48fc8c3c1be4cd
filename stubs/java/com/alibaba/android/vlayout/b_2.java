// Stand-in for vlayout's LayoutHelper (kept under its obfuscated name b_2): lays out one range of
// adapter items as rows of equal columns inside VirtualLayoutManager.
package com.alibaba.android.vlayout;

public abstract class b_2 {

    private int itemCount;

    /** Sets how many adapter items this helper lays out. */
    public void b(int itemCount) {
        this.itemCount = itemCount;
    }

    protected int getItemCount() {
        return itemCount;
    }

    /** How many items share one row. */
    protected abstract int getColumns();
}
