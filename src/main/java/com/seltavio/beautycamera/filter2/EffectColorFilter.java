package com.seltavio.beautycamera.filter2;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Skin smoothing by level (0 to 10): FaceSmoothFilter's smoothing with level samples each way and
 * a smoothPower of 0.0016 per level (level 10 gives 0.016). The samples are spaced by a fraction
 * of the image rather than by pixels, so the camera preview and the saved photo look alike.
 */
public class EffectColorFilter extends GPUImageFilter {

    private static final float SAMPLE_STEP = 0.002f;

    public EffectColorFilter(int level) {
        super(NO_FILTER_VERTEX_SHADER,
                FaceSmoothFilter.buildShader(level, 0.0016f * level, SAMPLE_STEP, SAMPLE_STEP));
    }
}
