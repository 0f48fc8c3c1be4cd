/*
 * Chains brightness, contrast and saturation filters in a FilterGroupBase and exposes one setter
 * per stage. Each setter takes its filter from getFilters() by a fixed index and forwards the
 * value, so the setters rely on the constructor having added all three.
 */
package com.seltavio.beautycamera.filter2;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;

public class AdjustFilterGroup extends FilterGroupBase {

    /**
     * The setters below fetch entries 0, 1 and 2 in this addFilter(...) order and cast them. Reordering
     * these calls makes the casts throw ClassCastException.
     */
    public AdjustFilterGroup() {
        addFilter(new GPUImageBrightnessFilter());
        addFilter(new GPUImageContrastFilter());
        addFilter(new GPUImageSaturationFilter());
    }

    public void setBrightness(float value) {
        GPUImageBrightnessFilter brightnessFilter = (GPUImageBrightnessFilter) this.getFilters().get(0);
        brightnessFilter.setBrightness(value);
    }

    public void setContrast(float value) {
        GPUImageContrastFilter contrastFilter = (GPUImageContrastFilter) getFilters().get(1);
        contrastFilter.setContrast(value);
    }

    public void setSaturation(float value) {
        GPUImageSaturationFilter saturationFilter = (GPUImageSaturationFilter) getFilters().get(2);
        saturationFilter.setSaturation(value);
    }
}
