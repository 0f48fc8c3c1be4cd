package com.seltavio.beautycamera.filter2;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.h;
import jp.co.cyberagent.android.gpuimage.q;

public class MaskFilterGroup extends FilterGroupBase {

    /**
     * setMaskFilter and setBlendIntensity use entry 0, and setFlareBitmap uses entry 1. They cast
     * by index, so keep this order.
     */
    public MaskFilterGroup() {
        b(new MaskBlendFilterGroup());
        b(new q());
    }

    public void setMaskFilter(h filter) {
        MaskBlendFilterGroup blendGroup = (MaskBlendFilterGroup) m().get(0);
        blendGroup.setMaskFilter(filter);
    }

    public void setBlendIntensity(float value) {
        MaskBlendFilterGroup blendGroup = (MaskBlendFilterGroup) m().get(0);
        blendGroup.setBlendIntensity(value);
    }

    public void setFlareBitmap(Bitmap bitmap) {
        q imageFilter = (q) m().get(1);
        imageFilter.a(bitmap);
    }

}
