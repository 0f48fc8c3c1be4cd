package com.seltavio.beautycamera.filter2;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class LomoFilter extends FilterGroupBase {

    /**
     * The app's resources hold no table for this type, so it leaves the colours as they are.
     */
    public LomoFilter(Context context, int maxFacetCount) {
        addFilter(new GPUImageFilter());
    }
}
