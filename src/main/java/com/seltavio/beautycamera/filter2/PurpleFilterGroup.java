package com.seltavio.beautycamera.filter2;

import android.content.Context;

import com.seltavio.beautycamera.R;

import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.p;

public class PurpleFilterGroup extends FilterGroupBase {

    public PurpleFilterGroup(Context context, float exposureValue) {
        p exposureFilter = new jp.co.cyberagent.android.gpuimage.p(exposureValue);

        LookupFilter lookupFilter = new LookupFilter();
        InputStream inputStream = context.getResources().openRawResource(R.raw.purple);
        lookupFilter.setLookupTable(inputStream);

        // p goes first, then the lookup table. The table maps whatever colours reach it, so
        // swapping the two changes the result.
        b(exposureFilter);
        b(lookupFilter);
    }
}
