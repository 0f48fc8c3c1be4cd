/*
 * Holds brightness, contrast and saturation levels, each centred on 25, and converts them to the
 * delta and factors that a colour adjustment uses.
 */
package com.seltavio.beautycamera.beautify.entity;

public class ColorAdjustProperties extends BeautifyEntity {

    private int brightness = 25;

    private int contrast = 25;

    public int getSaturation() {
        return saturation;
    }

    public void setSaturation(int saturation) {
        this.saturation = saturation;
    }

    private int saturation = 25;

    private int darkCornerLevel = 0;

    /**
     * Field initialisers run in declaration order, so this copies the starting 25; later
     * setBrightness calls do not change it.
     */
    private int initialBrightness = brightness;

    private int initialContrast = contrast;

    private int initialSaturation = saturation;

    private int initialDarkCorner = darkCornerLevel;

    public boolean isAdjusted() {
        return (brightness != 25 || contrast != 25 || saturation != 25);
    }

    public float getBrightnessDelta() {
        // Level 25 gives 0, 50 gives +0.2 and 0 gives -0.2.
        return (brightness - 25) * 0.2f / 25;
    }

    public float getContrastFactor() {
        // Level 0 gives 0.7, 25 gives 1.0 and 50 gives 1.3.
        return (contrast - 25) * 0.3f / 25 + 1.0f;
    }

    public float getSaturationFactor() {
        // Two slopes meet at 1.0 for level 25: below it the factor falls to 0 at level 0, and
        // above it 50 gives 1.5.
        if(saturation <= 25) {
            return saturation * 1.0f / 25;
        } else {
            return (saturation - 25) * 0.5f / 25 + 1.0f;
        }
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getContrast() {
        return contrast;
    }

    public void setContrast(int contrast) {
        this.contrast = contrast;
    }

    public int getInitialContrast() {
        return initialContrast;
    }

    public void setInitialContrast(int initialContrast) {
        this.initialContrast = initialContrast;
    }

    public int getInitialSaturation() {
        return initialSaturation;
    }

    public void setInitialSaturation(int initialSaturation) {
        this.initialSaturation = initialSaturation;
    }
}
