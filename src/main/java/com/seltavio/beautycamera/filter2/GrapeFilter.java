package com.seltavio.beautycamera.filter2;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class GrapeFilter extends FilterGroupBase {

    /**
     * The app's resources hold no table for this type, so it leaves the colours as they are.
     */
    public GrapeFilter(Context context, int maxFacetCount) {
        addFilter(new GPUImageFilter());
    }
}
