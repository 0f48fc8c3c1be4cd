/*
 * Describes a crop choice as two ints and a rectangle, compares two choices by value, and can be
 * written to and rebuilt from an Android Parcel. The ints start at -1 and the rectangle starts
 * empty, so hasCropRect stays false until a non-empty rectangle is set. CREATOR builds a fresh
 * instance with the default constructor and then reads the parcel into it.
 */
package com.seltavio.beautycamera.beautify.entity;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

public class CropProperties extends BeautifyEntity implements Parcelable {

    private int cropX = -1;
    private int cropY = -1;
    /**
     * Starts as an empty RectF rather than null, so readFromParcel has an instance to fill in
     * place.
     */
    private RectF cropRect = new RectF();

    public CropProperties() {

    }

    public CropProperties(int cropX, int cropY) {
        this.cropX = cropX;
        this.cropY = cropY;
    }

    public int getCropX() {
        return cropX;
    }

    public void setCropX(int cropX) {
        this.cropX = cropX;
    }

    public int getCropY() {
        return cropY;
    }

    public void setCropY(int cropY) {
        this.cropY = cropY;
    }

    public RectF getCropRect() {
        return cropRect;
    }

    public void setCropRect(RectF cropRect) {
        this.cropRect = cropRect;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        if(obj == null || !(obj instanceof CropProperties)) {
            return false;
        }

        boolean equal = true;
        CropProperties another = (CropProperties)obj;
        // The ints are compared first, and the rectangles are compared only when both ints match.
        if(cropX != another.getCropX() || cropY != another.getCropY()) {
            equal = false;
        }
        if(equal) {
            RectF anotherRect = another.cropRect;
            // RectF equality compares the four edges. Two null rectangles count as equal, but one
            // null and one non-null do not.
            if(cropRect != null && cropRect.equals(anotherRect) ||
                      (cropRect == null && anotherRect == null)) {
                equal = true;
            } else {
                equal = false;
            }
        }
        return equal;

    }

    public boolean hasCropRect() {
        // A rectangle with left at or past right, or top at or past bottom, counts as empty.
        return (cropRect != null && !cropRect.isEmpty());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(cropX);
        parcel.writeInt(cropY);
        // A flag tells whether the rectangle follows; it is only written when present
        parcel.writeInt(cropRect != null ? 1 : 0);
        if(cropRect != null) {
            cropRect.writeToParcel(parcel, i);
        }
    }

    /**
     * Must read in the order writeToParcel writes: cropX, cropY, the flag, then the rectangle if
     * the flag is set. The rectangle is filled in place; without one cropRect becomes null.
     */
    public void readFromParcel(Parcel parcel) {
        cropX = parcel.readInt();
        cropY = parcel.readInt();
        if (parcel.readInt() != 0) {
            cropRect.readFromParcel(parcel);
        } else {
            cropRect = null;
        }
    }

    /**
     * The two Creator methods forward to the createProperties and createArray helpers below.
     */
    public static final Creator<CropProperties> CREATOR = new Creator() {
        @Override
        public CropProperties createFromParcel(Parcel parcel) {
            return createProperties(parcel);
        }

        @Override
        public CropProperties[] newArray(int i) {
            return createArray(i);
        }

        public CropProperties createProperties(Parcel parcel) {
            CropProperties properties = new CropProperties();
            properties.readFromParcel(parcel);
            return properties;
        }

        public CropProperties[] createArray(int size) {
            return new CropProperties[size];
        }
    };
}
