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

    public void setBrightness(float value) {
        c brightnessFilter = (c) this.m().get(0);
        brightnessFilter.a(value);
    }

    public void setContrast(float value) {
        e contrastFilter = (e) m().get(1);
        contrastFilter.a(value);
    }

    public void setSaturation(float value) {
        p saturationFilter = (p) m().get(2);
        saturationFilter.a(value);
    }
}
