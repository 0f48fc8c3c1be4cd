/*
 * Chains three stages: a ColorMatrixFilter built from the given array, a screen blend with the
 * light drawable, then a lookup table from the vitality raw resource, so the table maps colours
 * after the matrix and the light have changed them.
 */
package com.seltavio.beautycamera.filter2;

import android.content.Context;

import com.seltavio.beautycamera.R;
import com.seltavio.beautycamera.util.BitmapUtil;

import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.GPUImageScreenBlendFilter;

public class VitalityFilterGroup extends FilterGroupBase {

    public VitalityFilterGroup(Context context, int maxFacetCount, float[] value) {

        ColorMatrixFilter colorMatrixFilter = new ColorMatrixFilter(value);
        GPUImageScreenBlendFilter lightFilter = new GPUImageScreenBlendFilter();
        lightFilter.setBitmap(BitmapUtil.decodeRawResource(context, R.drawable.light,
                maxFacetCount, maxFacetCount * maxFacetCount));

        LookupFilter lookupFilter = new LookupFilter();
        InputStream inputStream = context.getResources().openRawResource(R.raw.vitality);
        lookupFilter.setLookupTable(inputStream);

        addFilter(colorMatrixFilter);
        addFilter(lightFilter);
        addFilter(lookupFilter);

    }
}
