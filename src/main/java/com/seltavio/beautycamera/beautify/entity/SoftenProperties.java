package com.seltavio.beautycamera.beautify.entity;

public class SoftenProperties extends BeautifyEntity {

    private int filterIndex = 0;

    private int filterAlpha = 10;

    private int initialFilterAlpha = filterAlpha;

    public boolean isEnabled() {
        // Only the filter decides whether the effect is on. The alpha alone does not.
        return (filterIndex != 0);
    }

    public int getFilterIndex() {
        return filterIndex;
    }

    public void setFilterIndex(int filterIndex) {
        this.filterIndex = filterIndex;
    }

    public int getFilterAlpha() {
        return filterAlpha;
    }

    public void setFilterAlpha(int filterAlpha) {
        this.filterAlpha = filterAlpha;
    }

    public float getBlendIntensity() {
        // The intensity is inverted: alpha 10 gives 0, alpha 4 gives 0.6 and alpha 0 gives 1.0.
        return 1.0f - filterAlpha * 1.0f / 10;
    }

    public int getInitialFilterAlpha() {
        return initialFilterAlpha;
    }
}
