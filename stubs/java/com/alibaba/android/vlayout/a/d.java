// Stand-in for vlayout's DefaultLayoutHelper (kept under its obfuscated name a.d): one item per
// row.
package com.alibaba.android.vlayout.a;

import com.alibaba.android.vlayout.b_2;

public class d extends b_2 {

    /** A helper for itemCount items, each on a row of its own. */
    public static b_2 d(int itemCount) {
        d helper = new d();
        helper.b(itemCount);
        return helper;
    }

    @Override
    protected int getColumns() {
        return 1;
    }
}
