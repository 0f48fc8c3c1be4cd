package com.seltavio.beautycamera.filter2;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.j;
import jp.co.cyberagent.android.gpuimage.p;

public class HarvestFilter extends FilterGroupBase {

    public HarvestFilter(Context context, float toneStrength, float exposureValue) {
        p exposureFilter = new p(exposureValue);
        j toneFilter = new j(toneStrength);

        // The order is p, then j, as in TimeFilterGroup.
        b(exposureFilter);
        b(toneFilter);
    }
}
