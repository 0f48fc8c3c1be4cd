package com.seltavio.beautycamera.filter2;

import android.content.Context;

import com.seltavio.beautycamera.R;

import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;

public class TimeFilterGroup extends FilterGroupBase {


    public TimeFilterGroup(Context context, float hueAngle, float saturation) {
        GPUImageSaturationFilter saturationFilter = new GPUImageSaturationFilter(saturation);
        GPUImageHueFilter hueFilter = new GPUImageHueFilter(hueAngle);

        LookupFilter lookupFilter = new LookupFilter();
        InputStream inputStream = context.getResources().openRawResource(R.raw.time);
        lookupFilter.setLookupTable(inputStream);

        // The order is saturation, then hue, then the lookup table. The table maps the colours
        // the earlier stages produce, so the order matters.
        addFilter(saturationFilter);
        addFilter(hueFilter);
        addFilter(lookupFilter);
    }
}
