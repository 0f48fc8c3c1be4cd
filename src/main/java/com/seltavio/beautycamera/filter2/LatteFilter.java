package com.seltavio.beautycamera.filter2;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.j;
import jp.co.cyberagent.android.gpuimage.p;

public class LatteFilter extends FilterGroupBase {

    public LatteFilter(Context context, int maxFacetCount, float toneStrength,
            float exposureValue) {
        p exposureFilter = new p(exposureValue);
        j toneFilter = new j(toneStrength);

        // The order is p, then j, as in CircusFilterGroup.
        b(exposureFilter);
        b(toneFilter);
    }
}
