package com.seltavio.beautycamera.filter2;

import android.content.Context;

import com.seltavio.beautycamera.R;

import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;

public class PurpleFilterGroup extends FilterGroupBase {

    public PurpleFilterGroup(Context context, float saturation) {
        GPUImageSaturationFilter saturationFilter = new GPUImageSaturationFilter(saturation);

        LookupFilter lookupFilter = new LookupFilter();
        InputStream inputStream = context.getResources().openRawResource(R.raw.purple);
        lookupFilter.setLookupTable(inputStream);

        // The saturation filter goes first, then the lookup table. The table maps whatever colours
        // reach it, so swapping the two changes the result.
        addFilter(saturationFilter);
        addFilter(lookupFilter);
    }
}
