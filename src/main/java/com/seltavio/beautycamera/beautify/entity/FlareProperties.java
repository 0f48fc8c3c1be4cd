/*
 * Holds a chosen flare index, its rotation and an opacity level. The flare counts as active only
 * when both the index and the opacity are non-zero.
 */
package com.seltavio.beautycamera.beautify.entity;

public class FlareProperties extends BeautifyEntity {

    private int flareIndex = 0;

    private int rotation = 0;

    private int opacity = 10;

    public boolean isActive() {
        return (flareIndex != 0 && opacity != 0);
    }

    public int getFlareIndex() {
        return flareIndex;
    }

    public void setFlareIndex(int flareIndex) {
        this.flareIndex = flareIndex;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getOpacity() {
        return opacity;
    }

    // Maps the opacity range 0..10 to an alpha value 0..255
    public int getOpacityAlpha() {
        // Opacity 5 gives 0.5 * 255 = 127.5, which the cast truncates to 127.
        return (int)(opacity * 1.0f / 10 * 255);
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }
}
