/*
 * Parcelable record of one captured image: its file path, whether it has been processed and saved,
 * and the CameraProperties it was taken with. The Parcel constructor reads the fields in the same
 * order that writeToParcel writes them, with the properties nested as their own Parcelable.
 */
package com.seltavio.beautycamera.camera.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageStatus implements Parcelable {

    private String path;
    private boolean processed;
    private boolean saved;
    private CameraProperties properties;

    public ImageStatus() {
    }

    public ImageStatus(Parcel parcel) {
        path = parcel.readString();
        processed = parcel.readByte() == 1;
        saved = parcel.readByte() == 1;
        // Uses CameraProperties' class loader so the nested type can be resolved when unparceling.
        properties = parcel.readParcelable(CameraProperties.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(path);
        parcel.writeByte((byte) (processed ? 1 : 0));
        parcel.writeByte((byte) (saved ? 1 : 0));
        parcel.writeParcelable(properties, flags);
    }

    public static final Creator<ImageStatus> CREATOR = new Creator<ImageStatus>() {
        @Override
        public ImageStatus createFromParcel(Parcel parcel) {
            return create(parcel);
        }

        @Override
        public ImageStatus[] newArray(int size) {
            return createArray(size);
        }

        public ImageStatus create(Parcel parcel) {
            return new ImageStatus(parcel);
        }

        public ImageStatus[] createArray(int size) {
            return new ImageStatus[size];
        }
    };
}
