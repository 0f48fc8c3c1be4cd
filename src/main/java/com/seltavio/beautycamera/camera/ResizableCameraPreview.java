/*
 * Chooses the camera preview and picture sizes for a given view size and lays out the preview to
 * match, building on CameraPreviewManager's stored presets, best-size searches and camera
 * parameters. chooseSize records the view dimensions and prefers a stored size for the current
 * camera. It then falls back to computed best sizes and after that to the camera's current
 * parameters, and finally lays the preview out in the parent view. onPause releases the camera.
 */
package com.seltavio.beautycamera.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class ResizableCameraPreview extends CameraPreviewManager {

    /**
     * Gates only the desired and chosen size logs; the front and back camera logs in chooseSize
     * print regardless.
     */
    private static boolean debugLogging = true;

    @SuppressWarnings("deprecation")
	public ResizableCameraPreview(Activity activity, CameraPreviewManager.ScaleMode scale, Handler handler, GPUImage gpuImage) {
        super(activity, scale, gpuImage);
        // handler is an inherited field that the super constructor does not receive, so it is
        // assigned here.
        this.handler = handler;
    }

    /**
     * Releases the camera while the screen is paused, so that another app can open it.
     */
    public void onPause() {
        release();
    }

    /**
     * Returns the chosen preview size and also leaves it and the picture size in
     * selectedPreviewSize and selectedPictureSize. Example: on the back camera with
     * backPreviewSize set but backPictureSize null, the preset preview is used, then
     * findBestPictureSize for that preview, and parameters.getPictureSize() only if that still
     * gives null.
     */
    public Camera.Size chooseSize(View parent, int width, int height) {
        if (debugLogging)
            Log.v("ResizableCameraPreview", "Desired Preview Size - w: " + width + ", h: " + height);
        viewWidth = width;
        viewHeight = height;
        
        // Cleared first so that sizes chosen on an earlier call or for the other camera cannot
        // carry over.
        selectedPreviewSize = null;
        selectedPictureSize = null;

        if (isCameraIndexMatched()) {
        	Log.v("ResizableCameraPreview", "Front camera");
        	if (frontPreviewSize != null) {
        		selectedPreviewSize = frontPreviewSize;
        	}
        	if (frontPictureSize != null) {
        		selectedPictureSize = frontPictureSize;
        	}
        } else {
        	Log.v("ResizableCameraPreview", "Back camera");
        	if (backPreviewSize != null) {
        		selectedPreviewSize = backPreviewSize;
        	}
        	
        	if (backPictureSize != null) {
        		selectedPictureSize = backPictureSize;
        	}
        }
        
        if (selectedPreviewSize == null) {
        	selectedPreviewSize = findBestPreviewSize(isPortrait(), width, height);
        }

        // The picture size is derived from the chosen preview size, so the preview size must be
        // settled first.
        if (selectedPreviewSize != null) {
            if (selectedPictureSize == null) {
            	selectedPictureSize = findBestPictureSize(selectedPreviewSize);
            }
            if (selectedPictureSize == null) {
            	selectedPictureSize = parameters.getPictureSize();
            }
        } else {
        	// Something is wrong if this happens
        	selectedPreviewSize = parameters.getPreviewSize();
        	selectedPictureSize = parameters.getPictureSize();
        }
        
        if (selectedPreviewSize != null && debugLogging) {
            Log.v("ResizableCameraPreview", "Preview Size - w: " + selectedPreviewSize.width
                    + ", h: " + selectedPreviewSize.height);
        }
        if (selectedPictureSize != null && debugLogging) {
            Log.v("ResizableCameraPreview", "Picture Size - w: " + selectedPictureSize.width
                    + ", h: " + selectedPictureSize.height);
        }

        // Layout is skipped when no preview size was found, and that null is returned to the
        // caller.
        if (selectedPreviewSize != null) {
        	layoutPreview(selectedPreviewSize, isPortrait(), width, height, parent);
        }
        return selectedPreviewSize;
    }

}
