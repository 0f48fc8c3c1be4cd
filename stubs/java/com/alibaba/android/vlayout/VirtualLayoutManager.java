// Stand-in for vlayout's VirtualLayoutManager: a GridLayoutManager whose rows follow the layout
// helpers, each helper taking the next range of adapter items.
package com.alibaba.android.vlayout;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class VirtualLayoutManager extends GridLayoutManager {

    private final List<b_2> helpers = new ArrayList<>();

    public VirtualLayoutManager(Context context) {
        super(context, 1);
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int start = 0;
                for (b_2 helper : helpers) {
                    start += helper.getItemCount();
                    if (position < start) {
                        return getSpanCount() / helper.getColumns();
                    }
                }
                // Items past the last helper take a whole row.
                return getSpanCount();
            }
        });
    }

    /**
     * Sets the layout helpers. The span count becomes the least common multiple of their column
     * counts, so every helper's columns divide the row evenly.
     */
    public void a(List<b_2> layoutHelpers) {
        helpers.clear();
        helpers.addAll(layoutHelpers);
        int spanCount = 1;
        for (b_2 helper : helpers) {
            int columns = helper.getColumns();
            spanCount = spanCount / gcd(spanCount, columns) * columns;
        }
        setSpanCount(spanCount);
        getSpanSizeLookup().invalidateSpanIndexCache();
        requestLayout();
    }

    /** Scrolls so that the item at position sits offset pixels below the top. */
    public void b(int position, int offset) {
        scrollToPositionWithOffset(position, offset);
    }

    /** The adapter position of the first visible item. */
    public int o() {
        return findFirstVisibleItemPosition();
    }

    private static int gcd(int a, int b) {
        return b == 0 ? a : gcd(b, a % b);
    }
}
