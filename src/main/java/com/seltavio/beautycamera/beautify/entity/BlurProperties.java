/*
 * Holds a blur level and a preview size, and turns the level into a radius factor for the blur.
 */
package com.seltavio.beautycamera.beautify.entity;

public class BlurProperties extends BeautifyEntity {

    private int radius;

    private int previewWidth;

    private int previewHeight;

    public boolean isEnabled() {
        // Only the radius decides. previewWidth and previewHeight are not checked.
        return radius != 0;
    }

    // Grows slowly up to level 5, faster above it
    public float getRadiusFactor() {
        // Radius 5 gives 0.008 * 5 / 10 = 0.004, which matches the start of the upper branch, and
        // radius 10 gives 0.004 + 0.012 = 0.016. A negative radius gives a negative factor.
        return (radius <= 5 ? 0.008f * radius / 10 : 0.004f + 0.012f * (radius - 5) / 5);
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public void setPreviewWidth(int previewWidth) {
        this.previewWidth = previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public void setPreviewHeight(int previewHeight) {
        this.previewHeight = previewHeight;
    }

}
