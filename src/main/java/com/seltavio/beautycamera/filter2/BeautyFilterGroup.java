package com.seltavio.beautycamera.filter2;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageScreenBlendFilter;

public class BeautyFilterGroup extends FilterGroupBase {

    public BeautyFilterGroup(int radius, float smoothPower, int width, int height) {
        AdjustFilterGroup adjustFilter = new AdjustFilterGroup();
        // These are set before the group is added, so it starts at brightness 0.0 and saturation
        // 1.0.
        adjustFilter.setBrightness(0.0f);
        adjustFilter.setSaturation(1.0f);
        addFilter(adjustFilter);
        addFilter(new FaceSmoothFilter(radius, smoothPower, width, height));
        addFilter(new SimpleSmoothFilter());
        addFilter(new GPUImageContrastFilter(1.1f));

        // The last two stages match MaskFilterGroup's pair: a MaskBlendFilterGroup followed by a
        // GPUImageScreenBlendFilter.
        addFilter(new MaskBlendFilterGroup());
        addFilter(new GPUImageScreenBlendFilter());
    }

}
