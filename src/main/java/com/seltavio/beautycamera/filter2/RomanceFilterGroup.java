/*
 * Builds a two-stage look: a colour lookup table read from the romance raw resource, then a screen
 * blend with the light_romance drawable, so the light overlay is applied to colours the table has
 * already mapped.
 */
package com.seltavio.beautycamera.filter2;

import android.content.Context;

import com.seltavio.beautycamera.R;
import com.seltavio.beautycamera.util.BitmapUtil;

import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.GPUImageScreenBlendFilter;

public class RomanceFilterGroup extends FilterGroupBase {

    public RomanceFilterGroup(Context context, int maxFacetCount) {

        LookupFilter lookupFilter = new LookupFilter();
        InputStream inputStream = context.getResources().openRawResource(R.raw.romance);
        lookupFilter.setLookupTable(inputStream);

        GPUImageScreenBlendFilter lightFilter = new GPUImageScreenBlendFilter();
        // The decoder receives maxFacetCount and its square, for example 512 and 262144.
        lightFilter.setBitmap(BitmapUtil.decodeRawResource(context, R.drawable.light_romance,
                maxFacetCount, maxFacetCount * maxFacetCount));
        // Unlike NaturalFilterGroup, this group passes the lookup table to addFilter(...) before the
        // screen blend.
        addFilter(lookupFilter);
        addFilter(lightFilter);
    }

}
