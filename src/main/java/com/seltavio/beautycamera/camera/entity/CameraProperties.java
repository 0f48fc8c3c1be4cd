/*
 * Holds per-capture camera settings (filter, smoothing, corner darkening, exposure, facing,
 * timing, offset and scale, orientation, filter strength) so they can be passed between components
 * as a Parcelable or copied with clone. burstCount, frameCount, the offsets and the scales keep
 * their defaults unless restored from a parcel, and travel through writeToParcel and create
 * unchanged. The count-down time is refreshed from preferences on every getCountDownTime call.
 */
package com.seltavio.beautycamera.camera.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.seltavio.beautycamera.camera.CameraFacing;
import com.seltavio.beautycamera.settings.Preferences;
import com.seltavio.beautycamera.util.AppContext;

public class CameraProperties implements Parcelable, Cloneable {

	private boolean darkCorner = false;
	private boolean smooth = true;
	private byte filterIndex = 0;
	/**
	 * Defaults of 3 and 4; no method in this class changes them.
	 */
	private int burstCount = 3;
	private int frameCount = 4;
	private float exposure = 0;
	private int countDownTime = 0;
    private float offsetX = 0;
    private float offsetY = 0;
    private float scaleX = 1;
    private float scaleY = 1;
    private int captureOrientation;
    private int filterAlpha;

	/**
	 * Starts as UNKNOWN; only its code goes into a parcel, and CameraFacing.fromCode maps it back.
	 */
	private CameraFacing cameraFacing = CameraFacing.UNKNOWN;

	public boolean isDarkCorner() {
		return darkCorner;
	}

	public void setDarkCorner(boolean darkCorner) {
		this.darkCorner = darkCorner;
	}

	public boolean isSmooth() {
		return smooth;
	}

	public void setSmooth(boolean smooth) {
		this.smooth = smooth;
	}

	public byte getFilterIndex() {
		return filterIndex;
	}

	public void setFilterIndex(byte filterIndex) {
		this.filterIndex = filterIndex;
	}

	public float getExposure() {
		return exposure;
	}

	public void setExposure(float exposure) {
		this.exposure = exposure;
	}

	public CameraFacing getCameraFacing() {
		return cameraFacing;
	}

	public void setCameraFacing(CameraFacing cameraFacing) {
		this.cameraFacing = cameraFacing;
	}

	/**
	 * Each call reads the count-down-time preference into countDownTime, replacing any value passed
	 * to setCountDownTime.
	 */
	public int getCountDownTime() {
		countDownTime = Preferences.getCountDownTime(AppContext.getInstance().getContext());
		return countDownTime;
	}

	public void setCountDownTime(int countDownTime) {
		this.countDownTime = countDownTime;
	}

	public void setCaptureOrientation(int captureOrientation) {
		this.captureOrientation = captureOrientation;
	}

	public int getFilterAlpha() {
		return filterAlpha;
	}

	public void setFilterAlpha(int filterAlpha) {
		this.filterAlpha = filterAlpha;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeByte((byte) (darkCorner ? 1 : 0));
		parcel.writeByte((byte) (smooth ? 1 : 0));
		parcel.writeByte(filterIndex);
		parcel.writeInt(burstCount);
		parcel.writeInt(frameCount);
		parcel.writeFloat(exposure);
		parcel.writeInt(cameraFacing.getCode());
		parcel.writeInt(countDownTime);
        parcel.writeFloat(offsetX);
        parcel.writeFloat(offsetY);
        parcel.writeFloat(scaleX);
        parcel.writeFloat(scaleY);
        parcel.writeInt(captureOrientation);
        parcel.writeInt(filterAlpha);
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
			props.darkCorner = (parcel.readByte() == 1);
			props.smooth = (parcel.readByte() == 1);
			props.filterIndex = parcel.readByte();
			props.burstCount = parcel.readInt();
			props.frameCount = parcel.readInt();
			props.exposure = parcel.readFloat();
			props.cameraFacing = CameraFacing.fromCode(parcel.readInt());
			props.countDownTime = parcel.readInt();
            props.offsetX = parcel.readFloat();
            props.offsetY = parcel.readFloat();
            props.scaleX = parcel.readFloat();
            props.scaleY = parcel.readFloat();
            props.captureOrientation = parcel.readInt();
            props.filterAlpha = parcel.readInt();
			return props;
		}
		
		public CameraProperties[] createArray(int size) {
			return new CameraProperties[size];
		}
	};

	/**
	 * Object.clone copies field by field; every field is a primitive except cameraFacing, whose
	 * reference the copy shares.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
