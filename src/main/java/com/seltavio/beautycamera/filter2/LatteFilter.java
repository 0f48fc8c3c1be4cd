package com.seltavio.beautycamera.filter2;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;

public class LatteFilter extends FilterGroupBase {

    public LatteFilter(Context context, int maxFacetCount, float toneStrength,
            float exposureValue) {
        GPUImageSaturationFilter saturationFilter = new GPUImageSaturationFilter(exposureValue);
        GPUImageHueFilter hueFilter = new GPUImageHueFilter(toneStrength);

        // The order is saturation, then hue, as in CircusFilterGroup.
        addFilter(saturationFilter);
        addFilter(hueFilter);
    }
}
