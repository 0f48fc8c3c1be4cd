package com.seltavio.beautycamera.filter2;

import android.content.Context;

import com.seltavio.beautycamera.R;

import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.p;

public class CocoaFilterGroup extends FilterGroupBase {

    public CocoaFilterGroup(Context context, int maxFacetCount, float value) {

        p exposureFilter = new jp.co.cyberagent.android.gpuimage.p(value);
        LookupFilter lookupFilter = new LookupFilter();

        InputStream inputStream = context.getResources().openRawResource(R.raw.cocoa);
        lookupFilter.setLookupTable(inputStream);

        // p goes first, then the lookup table; swapping the two changes which colours the table
        // maps.
        b(exposureFilter);
        b(lookupFilter);

    }

}
