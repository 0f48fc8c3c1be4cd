package com.seltavio.beautycamera.filter2;

import android.content.Context;

import com.seltavio.beautycamera.R;

import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.p;

public class WhiteFilterGroup extends FilterGroupBase {


    public WhiteFilterGroup(Context context, float exposureValue) {
        p exposureFilter = new jp.co.cyberagent.android.gpuimage.p(exposureValue);

        LookupFilter lookupFilter = new LookupFilter();
        InputStream inputStream = context.getResources().openRawResource(R.raw.white);
        lookupFilter.setLookupTable(inputStream);

        // p goes first, then the lookup table; swapping the two changes which colours the table
        // maps.
        b(exposureFilter);
        b(lookupFilter);
    }

}
