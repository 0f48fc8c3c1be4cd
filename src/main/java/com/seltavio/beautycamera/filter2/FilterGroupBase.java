package com.seltavio.beautycamera.filter2;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

/**
 * Base of the app's filter groups: the filters are drawn one after the other in the order they
 * are added.
 */
public class FilterGroupBase extends GPUImageFilterGroup {

    public FilterGroupBase() {
        super();
    }

    public FilterGroupBase(List<GPUImageFilter> filters) {
        super(filters);
    }
}
