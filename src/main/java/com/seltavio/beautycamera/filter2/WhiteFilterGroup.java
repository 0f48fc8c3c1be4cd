package com.seltavio.beautycamera.filter2;

import android.content.Context;

import com.seltavio.beautycamera.R;

import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;

public class WhiteFilterGroup extends FilterGroupBase {


    public WhiteFilterGroup(Context context, float saturation) {
        GPUImageSaturationFilter saturationFilter = new GPUImageSaturationFilter(saturation);

        LookupFilter lookupFilter = new LookupFilter();
        InputStream inputStream = context.getResources().openRawResource(R.raw.white);
        lookupFilter.setLookupTable(inputStream);

        // The saturation filter goes first, then the lookup table; swapping the two changes which
        // colours the table maps.
        addFilter(saturationFilter);
        addFilter(lookupFilter);
    }

}
