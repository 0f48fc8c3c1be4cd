package com.seltavio.beautycamera.filter2;

import android.content.Context;

import com.seltavio.beautycamera.R;

import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.p;

public class DarkFilterGroup extends FilterGroupBase {

    public DarkFilterGroup(Context context, int maxFacetCount, float value) {

        LookupFilter lookupFilter = new LookupFilter();
        InputStream inputStream = context.getResources().openRawResource(R.raw.dark);
        lookupFilter.setLookupTable(inputStream);
        // The lookup table is built first but added after p, matching the p-then-table order of
        // the other groups.
        b(new p(value));

        b(lookupFilter);

    }

}
