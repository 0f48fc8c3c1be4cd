package com.seltavio.beautycamera.camera;

/**
 * Receives the JPEG bytes from takePicture together with the handle current when the callback
 * runs.
 */
public interface  PictureListener
{
	public void onPictureTaken(byte [] data, CameraProxy.CameraHandle handle);
}
