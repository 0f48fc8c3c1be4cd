package com.seltavio.beautycamera.camera.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.seltavio.beautycamera.camera.CameraFacing;
import com.seltavio.beautycamera.settings.Preferences;
import com.seltavio.beautycamera.util.AppContext;

/**
 * Parcelable camera settings. writeToParcel and create must keep the same field order and types.
 */
public class CameraProperties implements Parcelable, Cloneable {

	private boolean mirror = false;
	private boolean shutterSound = true;
	private byte quality = 0;
	private int burstCount = 3;
	private int frameCount = 4;
	private float exposure = 0;
	private int rotation = 0;
    private float offsetX = 0;
    private float offsetY = 0;
    private float scaleX = 1;
    private float scaleY = 1;
    private int width;
    private int height;

	private CameraFacing sizeMode = CameraFacing.UNKNOWN;

	public boolean isMirror() {
		return mirror;
	}

	public void setMirror(boolean useMirror) {
		this.mirror = useMirror;
	}

	public boolean isShutterSound() {
		return shutterSound;
	}

	public void setShutterSound(boolean shutterSound) {
		this.shutterSound = shutterSound;
	}

	public byte getQuality() {
		return quality;
	}

	public void setQuality(byte quality) {
		this.quality = quality;
	}

	public float getExposure() {
		return exposure;
	}

	public void setExposure(float exposure) {
		this.exposure = exposure;
	}

	public CameraFacing getSizeMode() {
		return sizeMode;
	}

	public void setSizeMode(CameraFacing sizeMode) {
		this.sizeMode = sizeMode;
	}

	/**
	 * Each call reads the count-down-time preference into rotation, replacing any value passed to
	 * setRotation.
	 */
	public int getRotation() {
		rotation = Preferences.getCountDownTime(AppContext.getInstance().getContext());
		return rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeByte((byte) (mirror ? 1 : 0));
		parcel.writeByte((byte) (shutterSound ? 1 : 0));
		parcel.writeByte(quality);
		parcel.writeInt(burstCount);
		parcel.writeInt(frameCount);
		parcel.writeFloat(exposure);
		// Written as its code and rebuilt through CameraFacing.fromCode.
		parcel.writeInt(sizeMode.getCode());
		parcel.writeInt(rotation);
        parcel.writeFloat(offsetX);
        parcel.writeFloat(offsetY);
        parcel.writeFloat(scaleX);
        parcel.writeFloat(scaleY);
        parcel.writeInt(width);
        parcel.writeInt(height);
	}

	public static final Creator<CameraProperties> CREATOR = new Creator<CameraProperties>() {
		@Override
		public CameraProperties createFromParcel(Parcel parcel) {
			return create(parcel);
		}

		@Override
		public CameraProperties[] newArray(int size) {
			return createArray(size);
		}

		public CameraProperties create(Parcel parcel) {
			CameraProperties props = new CameraProperties();
			// Any byte other than 1 reads back as false.
			props.mirror = (parcel.readByte() == 1);
			props.shutterSound = (parcel.readByte() == 1);
			props.quality = parcel.readByte();
			props.burstCount = parcel.readInt();
			props.frameCount = parcel.readInt();
			props.exposure = parcel.readFloat();
			props.sizeMode = CameraFacing.fromCode(parcel.readInt());
			props.rotation = parcel.readInt();
            props.offsetX = parcel.readFloat();
            props.offsetY = parcel.readFloat();
            props.scaleX = parcel.readFloat();
            props.scaleY = parcel.readFloat();
            props.width = parcel.readInt();
            props.height = parcel.readInt();
			return props;
		}
		
		public CameraProperties[] createArray(int size) {
			return new CameraProperties[size];
		}
	};

	public Object clone() throws CloneNotSupportedException {
		Object klon = super.clone();
		return klon;
	}

}
