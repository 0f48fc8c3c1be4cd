package com.seltavio.beautycamera.filter2;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Two passes, each with its own shaders, that sample the texture at offsets from each pixel.
 * applyOffsets sets the offsets of both passes once their programs exist; the scales multiply the
 * one-texel step.
 */
public abstract class OffsetFilterGroup extends FilterGroupBase {

    public OffsetFilterGroup(String firstVertexShader, String firstFragmentShader,
            String secondVertexShader, String secondFragmentShader) {
        addFilter(new GPUImageFilter(firstVertexShader, firstFragmentShader));
        addFilter(new GPUImageFilter(secondVertexShader, secondFragmentShader));
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        applyOffsets();
    }

    protected abstract void applyOffsets();

    public float getVerticalScale() {
        return 1;
    }

    public float getHorizontalScale() {
        return 1;
    }
}
