/*
 * Groups one instance of each adjustment property object with an int mode value. Each property
 * object is created along with the settings and held in a final field. The getters therefore
 * return the same live instance every time, and callers change a setting by mutating that instance
 * rather than replacing it.
 */
package com.seltavio.beautycamera.beautify.entity;

public class BeautifySettings {

    /**
     * Starts at 0; setBeautifyMode stores any int without a range check.
     */
    private int beautifyMode;

    private final ColorAdjustProperties colorAdjust = new ColorAdjustProperties();

    private final BlurProperties blur = new BlurProperties();

    private final SoftenProperties soften = new SoftenProperties();

    private final FlareProperties flare = new FlareProperties();

    private final RotateFlipProperties rotateFlip = new RotateFlipProperties();

    private final CropProperties crop = new CropProperties();

    private final DarkCornerProperties darkCorner = new DarkCornerProperties();

    private final ContrastProperties contrast = new ContrastProperties();

    public int getBeautifyMode() {
        return beautifyMode;
    }

    public void setBeautifyMode(int beautifyMode) {
        this.beautifyMode = beautifyMode;
    }

    public ColorAdjustProperties getColorAdjust() {
        return colorAdjust;
    }

    public BlurProperties getBlur() {
        return blur;
    }

    public SoftenProperties getSoften() {
        return soften;
    }

    public FlareProperties getFlare() {
        return flare;
    }

    public RotateFlipProperties getRotateFlip() {
        return rotateFlip;
    }

    public CropProperties getCrop() {
        return crop;
    }

    public DarkCornerProperties getDarkCorner() {
        return darkCorner;
    }

    public ContrastProperties getContrast() {
        return contrast;
    }
}
