package com.seltavio.beautycamera.filter2;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.h;
import jp.co.cyberagent.android.gpuimage.i;

/**
 * Base of the app's filter groups: the filters are drawn one after the other in the order they
 * are added.
 */
public class FilterGroupBase extends i {

    public FilterGroupBase() {
        super();
    }

    public FilterGroupBase(List<h> filters) {
        super(filters);
    }
}
