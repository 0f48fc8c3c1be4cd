package com.seltavio.beautycamera.filter2;

import jp.co.cyberagent.android.gpuimage.e;
import jp.co.cyberagent.android.gpuimage.q;

public class BeautyFilterGroup extends FilterGroupBase {

    public BeautyFilterGroup(int radius, float smoothPower, int width, int height) {
        AdjustFilterGroup adjustFilter = new AdjustFilterGroup();
        // These are set before the group is added, so it starts at brightness 0.0 and saturation
        // 1.0.
        adjustFilter.setBrightness(0.0f);
        adjustFilter.setSaturation(1.0f);
        b(adjustFilter);
        b(new FaceSmoothFilter(radius, smoothPower, width, height));
        b(new SimpleSmoothFilter());
        b(new e(1.1f));

        // The last two stages match MaskFilterGroup's pair: a MaskBlendFilterGroup followed by q.
        b(new MaskBlendFilterGroup());
        b(new q());
    }

}
