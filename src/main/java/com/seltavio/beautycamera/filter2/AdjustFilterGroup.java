package com.seltavio.beautycamera.filter2;

import jp.co.cyberagent.android.gpuimage.c;
import jp.co.cyberagent.android.gpuimage.e;
import jp.co.cyberagent.android.gpuimage.p;

public class AdjustFilterGroup extends FilterGroupBase {

    /**
     * The setters below fetch entries 0, 1 and 2 in this b(...) order and cast them. Reordering
     * these calls makes the casts throw ClassCastException.
     */
    public AdjustFilterGroup() {
        b(new c());
        b(new e());
        b(new p());
    }

    public void setToneStrength(float value) {
        c toneFilter = (c) this.m().get(0);
        toneFilter.a(value);
    }

    public void setSaturation(float value) {
        e saturationFilter = (e) m().get(1);
        saturationFilter.a(value);
    }

    public void setExposure(float exposure) {
        p exposureFilter = (p) m().get(2);
        exposureFilter.a(exposure);
    }
}
