package com.seltavio.beautycamera.beautify.entity;

public class BlurProperties extends BeautifyEntity {

    private int radius;

    private int passes;

    private int kernelSize;

    public boolean isEnabled() {
        // Only the radius decides. passes and kernelSize are not checked.
        return radius != 0;
    }

    // Grows slowly up to level 5, faster above it
    public float getRadiusFactor() {
        // Both branches give 0.004 at radius 5, so the curve has no jump there. Radius 2 gives
        // 0.0016 and radius 10 gives 0.016.
        return (radius <= 5 ? 0.008f * radius / 10 : 0.004f + 0.012f * (radius - 5) / 5);
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getPasses() {
        return passes;
    }

    public void setPasses(int passes) {
        this.passes = passes;
    }

    public int getKernelSize() {
        return kernelSize;
    }

    public void setKernelSize(int kernelSize) {
        this.kernelSize = kernelSize;
    }

}
