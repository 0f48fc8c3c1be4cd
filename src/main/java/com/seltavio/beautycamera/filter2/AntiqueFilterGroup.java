package com.seltavio.beautycamera.filter2;

import android.content.Context;

import com.seltavio.beautycamera.R;

import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;

public class AntiqueFilterGroup extends FilterGroupBase {


    public AntiqueFilterGroup(Context context, int maxFacetCount, float saturation) {
        GPUImageSaturationFilter saturationFilter = new GPUImageSaturationFilter(saturation);

        LookupFilter lookupFilter = new LookupFilter();
        InputStream lookupInputStream = context.getResources().openRawResource(R.raw.antique);
        lookupFilter.setLookupTable(lookupInputStream);

        // The saturation filter goes first, then the lookup table; swapping the two changes which
        // colours the table maps.
        addFilter(saturationFilter);
        addFilter(lookupFilter);
    }
}
