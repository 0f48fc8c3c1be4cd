package com.seltavio.beautycamera.filter2;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;

public class HarvestFilter extends FilterGroupBase {

    public HarvestFilter(Context context, float hueAngle, float saturation) {
        GPUImageSaturationFilter saturationFilter = new GPUImageSaturationFilter(saturation);
        GPUImageHueFilter hueFilter = new GPUImageHueFilter(hueAngle);

        // The order is saturation, then hue, as in TimeFilterGroup.
        addFilter(saturationFilter);
        addFilter(hueFilter);
    }
}
