/*
 * Holds a rotation value and two flip flags. It reports whether any of them differs from the
 * identity state and compares two instances across all three fields.
 */
package com.seltavio.beautycamera.beautify.entity;

public class RotateFlipProperties extends BeautifyEntity {

    private int rotation;

    private boolean horizontalFlip;

    private boolean verticalFlip;

    public boolean hasTransform() {
        // Rotation is only compared with 0, so a value such as 360 still counts as a transform.
        return (rotation != 0 || horizontalFlip || verticalFlip);
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public boolean isHorizontalFlip() {
        return horizontalFlip;
    }

    public void setHorizontalFlip(boolean horizontalFlip) {
        this.horizontalFlip = horizontalFlip;
    }

    public boolean isVerticalFlip() {
        return verticalFlip;
    }

    public void setVerticalFlip(boolean verticalFlip) {
        this.verticalFlip = verticalFlip;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        if(obj == null || !(obj instanceof RotateFlipProperties)) {
            return false;
        }
        RotateFlipProperties another = (RotateFlipProperties)obj;

        // Equal only when the rotation and both flips match; the negated OR is true exactly when
        // no field differs.
        return !(another.getRotation() != rotation ||
                         another.isHorizontalFlip() != horizontalFlip ||
                         another.isVerticalFlip() != verticalFlip);

    }
}
