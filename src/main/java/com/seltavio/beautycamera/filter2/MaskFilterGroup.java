/*
 * Wraps a MaskBlendFilterGroup, which alpha-blends a mask filter's output with the input frame,
 * followed by a GPUImageScreenBlendFilter that screens a flare bitmap on top. The setters reach
 * each stage by index and forward the value to it.
 */
package com.seltavio.beautycamera.filter2;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageScreenBlendFilter;

public class MaskFilterGroup extends FilterGroupBase {

    /**
     * setMaskFilter and setBlendIntensity use entry 0, and setFlareBitmap uses entry 1. They cast
     * by index, so keep this order.
     */
    public MaskFilterGroup() {
        addFilter(new MaskBlendFilterGroup());
        addFilter(new GPUImageScreenBlendFilter());
    }

    public void setMaskFilter(GPUImageFilter filter) {
        MaskBlendFilterGroup blendGroup = (MaskBlendFilterGroup) getFilters().get(0);
        blendGroup.setMaskFilter(filter);
    }

    public void setBlendIntensity(float value) {
        MaskBlendFilterGroup blendGroup = (MaskBlendFilterGroup) getFilters().get(0);
        blendGroup.setBlendIntensity(value);
    }

    public void setFlareBitmap(Bitmap bitmap) {
        GPUImageScreenBlendFilter imageFilter = (GPUImageScreenBlendFilter) getFilters().get(1);
        imageFilter.setBitmap(bitmap);
    }

}
