package com.seltavio.beautycamera.filter2;

import android.content.Context;

import com.seltavio.beautycamera.R;

import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;

public class VintageFilterGroup extends FilterGroupBase {

    public VintageFilterGroup(Context context, int maxFacetCount, float value) {

        GPUImageSaturationFilter saturationFilter = new GPUImageSaturationFilter(value);

        LookupFilter lookupFilter = new LookupFilter();
        InputStream inputStream = context.getResources().openRawResource(R.raw.vintage);
        lookupFilter.setLookupTable(inputStream);

        // The saturation filter goes first, then the lookup table; swapping the two changes which
        // colours the table maps.
        addFilter(saturationFilter);
        addFilter(lookupFilter);

    }
}
