package com.seltavio.beautycamera.beautify.entity;

public class SoftenProperties extends BeautifyEntity {

    private int level = 0;

    private int radius = 10;

    private int initialRadius = radius;

    public boolean isEnabled() {
        // Only level decides whether the effect is on. The radius alone does not.
        return (level != 0);
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public float getRadiusFactor() {
        // The factor is inverted: radius 10 gives 0, radius 4 gives 0.6 and radius 0 gives 1.0.
        return 1.0f - radius * 1.0f / 10;
    }

    public int getInitialRadius() {
        return initialRadius;
    }
}
