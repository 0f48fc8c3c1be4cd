/*
 * Mutable width-by-height pair with value equality. Two Size objects are equal when both
 * dimensions match, and hashCode is built from the same two ints. Because the setters change those
 * fields, a Size used as a hash key must not be modified while it is stored.
 */
package com.seltavio.beautycamera.util;

import java.util.Arrays;

public class Size {
    private int width;
    private int height;

    public Size(int w, int h) {
        this.width = w;
        this.height = h;
    }

    public int getWidth() {
        return this.width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return this.height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * getWidthValue and getHeightValue read the same fields as getWidth and getHeight.
     */
    public int getWidthValue() {
        return width;
    }

    public int getHeightValue() {
        return height;
    }

    /**
     * Formats as width then height, e.g. new Size(640, 480) gives "640x480".
     */
    public String toString() {
        return width + "x" + height;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Size)) {
            return false;
        }
        Size s = (Size) obj;
        return (s.width == this.width) && (s.height == this.height);
    }

    public int hashCode() {
        return Arrays.hashCode(new int[] {width, height});
    }
}
