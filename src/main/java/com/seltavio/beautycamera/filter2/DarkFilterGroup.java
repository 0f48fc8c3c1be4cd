package com.seltavio.beautycamera.filter2;

import android.content.Context;

import com.seltavio.beautycamera.R;

import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;

public class DarkFilterGroup extends FilterGroupBase {

    public DarkFilterGroup(Context context, int maxFacetCount, float value) {

        LookupFilter lookupFilter = new LookupFilter();
        InputStream inputStream = context.getResources().openRawResource(R.raw.dark);
        lookupFilter.setLookupTable(inputStream);
        // The lookup table is built first but added after the saturation filter, matching the
        // saturation-then-table order of the other groups.
        addFilter(new GPUImageSaturationFilter(value));

        addFilter(lookupFilter);

    }

}
