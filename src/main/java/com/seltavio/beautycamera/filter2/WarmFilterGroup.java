/*
 * Applies a single stage: a colour lookup table loaded from the warm raw resource into a
 * LookupFilter, with no saturation step before it.
 */
package com.seltavio.beautycamera.filter2;

import android.content.Context;

import com.seltavio.beautycamera.R;

import java.io.InputStream;

public class WarmFilterGroup extends FilterGroupBase {

    public WarmFilterGroup(Context context, int maxFacetCount) {

        LookupFilter lookupFilter = new LookupFilter();
        InputStream inputStream = context.getResources().openRawResource(R.raw.warm);
        lookupFilter.setLookupTable(inputStream);

        addFilter(lookupFilter);
    }
}
