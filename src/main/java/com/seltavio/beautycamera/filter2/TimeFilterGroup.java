package com.seltavio.beautycamera.filter2;

import android.content.Context;

import com.seltavio.beautycamera.R;

import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.j;
import jp.co.cyberagent.android.gpuimage.p;

public class TimeFilterGroup extends FilterGroupBase {


    public TimeFilterGroup(Context context, float toneStrength, float exposureValue) {
        p exposureFilter = new jp.co.cyberagent.android.gpuimage.p(exposureValue);
        j toneFilter = new jp.co.cyberagent.android.gpuimage.j(toneStrength);

        LookupFilter lookupFilter = new LookupFilter();
        InputStream inputStream = context.getResources().openRawResource(R.raw.time);
        lookupFilter.setLookupTable(inputStream);

        // The order is p, then j, then the lookup table. The table maps the colours the earlier
        // stages produce, so the order matters.
        b(exposureFilter);
        b(toneFilter);
        b(lookupFilter);
    }
}
