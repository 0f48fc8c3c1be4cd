// Stand-in for vlayout's GridLayoutHelper (kept under its obfuscated name a.g): a grid of
// spanCount columns.
package com.alibaba.android.vlayout.a;

import com.alibaba.android.vlayout.b_2;

public class g extends b_2 {

    private final int spanCount;

    public g(int spanCount) {
        this.spanCount = spanCount;
    }

    @Override
    protected int getColumns() {
        return spanCount;
    }
}
