// Stand-in for vlayout's ColumnLayoutHelper (kept under its obfuscated name a.c): all of its items
// side by side in one row of equal columns.
package com.alibaba.android.vlayout.a;

import com.alibaba.android.vlayout.b_2;

public class c extends b_2 {

    @Override
    protected int getColumns() {
        return Math.max(getItemCount(), 1);
    }
}
