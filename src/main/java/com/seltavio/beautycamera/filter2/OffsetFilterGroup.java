package com.seltavio.beautycamera.filter2;

import jp.co.cyberagent.android.gpuimage.h;

/**
 * Two passes, each with its own shaders, that sample the texture at offsets from each pixel.
 * applyOffsets sets the offsets of both passes once their programs exist; the scales multiply the
 * one-texel step.
 */
public abstract class OffsetFilterGroup extends FilterGroupBase {

    public OffsetFilterGroup(String firstVertexShader, String firstFragmentShader,
            String secondVertexShader, String secondFragmentShader) {
        b(new h(firstVertexShader, firstFragmentShader));
        b(new h(secondVertexShader, secondFragmentShader));
    }

    @Override
    public void t_() {
        super.t_();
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
