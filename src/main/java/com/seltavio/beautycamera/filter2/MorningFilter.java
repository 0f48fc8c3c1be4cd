package com.seltavio.beautycamera.filter2;

import android.content.Context;

public class MorningFilter extends FilterGroupBase {

    /**
     * Built from one ColorMatrixFilter with value, a 3x3 matrix given row by row.
     */
    public MorningFilter(Context context, int maxFacetCount, float[] value) {
        addFilter(new ColorMatrixFilter(value));
    }
}
