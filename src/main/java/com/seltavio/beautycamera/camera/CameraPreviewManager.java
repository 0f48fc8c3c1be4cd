/*
 * Drives one camera whose preview GPUImage renders. openCamera gets a CameraProxy handle from
 * CameraHolder and caches its Parameters and supported sizes. findBestPreviewSize and
 * findBestPictureSize pick sizes by aspect ratio, and layoutPreview resizes the preview view to
 * match. applyParameters then pushes orientation, sizes and focus mode to the camera before
 * handing it to GPUImage. All camera setters edit the single cached parameters object and send it
 * back through the handle, so each send carries earlier edits too. Sizes are remembered per facing
 * and written to Preferences once; release clears the handle so openCamera can run again.
 */
package com.seltavio.beautycamera.camera;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.seltavio.beautycamera.settings.Preferences;
import com.seltavio.beautycamera.util.OrientationManager;
import com.seltavio.beautycamera.util.Size;
import com.seltavio.util.DensityUtil;
import com.seltavio.util.ErrorReporter2;
import com.seltavio.util.ErrorLogger;
import com.seltavio.util.StorageUtils;
import com.seltavio.util.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class CameraPreviewManager {
    /**
     * When true, size lists are logged and the applied sizes go to the error reporters. It starts
     * true and nothing here changes it.
     */
    private static boolean debugLogging = true;

    protected Activity activity;
    private Context context;
    protected GPUImage gpuImage;
    
    protected int viewWidth;
    protected int viewHeight;
    protected boolean started = false;
    /**
     * Null until openCamera succeeds and again after release. Many public methods check it first
     * and return early.
     */
    protected CameraProxy.CameraHandle cameraHandle;
    /**
     * The one Parameters object read at open time. setZoom, setFlashMode, takePicture and
     * applyParameters all edit it and send it back, so a change made by one is also in every later
     * send.
     */
    protected Camera.Parameters parameters;
    
    /**
     * Supported sizes of the open camera. findBestPreviewSize sorts this list in place, and
     * clearState nulls both lists.
     */
    protected List<Camera.Size> previewSizes;
    protected List<Camera.Size> pictureSizes;
    /**
     * Applied to the camera by applyParameters only when non-null.
     */
    protected Camera.Size selectedPreviewSize;
    protected Camera.Size selectedPictureSize;

    /**
     * Per-facing memory of sizes. loadSavedSizes fills it from Preferences, applyParameters fills
     * it from the selected sizes, and saveSizes writes it back.
     */
    protected Camera.Size frontPreviewSize;
    protected Camera.Size backPreviewSize;
    protected Camera.Size frontPictureSize;
    protected Camera.Size backPictureSize;
    
    private ScaleMode scaleMode;
    /**
     * Index given to Camera.getCameraInfo by isCameraFacing and applyParameters, and to
     * CameraUtils.getPreviewRotation in takePicture.
     */
    private int cameraId;
    private int zoomLevel;
    private boolean zoomSupported;
    /**
     * Set by updateMaxZoom. It stays 0 until that runs, so before applyParameters has been called
     * setZoom clamps every level to 0.
     */
    private int maxZoom;
    PreviewListener listener = null;
    
    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
    	@Override
    	public void onShutter() {
    	}
    };
    
    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			
		}
	};
    
    private int lastAngle = 0;
    private int pictureOrientation = -1;
    private boolean cameraIdOverridden = false;
    private ErrorReporter2 logger;
    protected Handler handler;

    /**
     * Each value maps to one Camera.Parameters flash constant in setFlashMode.
     */
    public enum FlashMode {
        OFF, AUTO, ON, REDEYE
    }
    
    public static interface PreviewListener {
    	
    }

    /**
     * Read by layoutPreview. FitToParent keeps the whole preview inside the view, while NoBlank
     * fills the view and lets the preview extend past it.
     */
    public enum ScaleMode {
        FitToParent, NoBlank
    }

    /**
     * The activity doubles as the context for screen metrics, preferences and the error reporter.
     */
    public CameraPreviewManager(Activity activity, ScaleMode scaleMode, GPUImage gpuImage) {
        this.activity = activity;
        this.context = this.activity;
        this.scaleMode = scaleMode;
        this.gpuImage = gpuImage;
        logger = new ErrorReporter2(context);
    }

    /**
     * Does nothing while a handle is already open. An index the holder cannot serve falls back to
     * the back-facing id, and only an accepted index sets cameraIdOverridden. With two cameras, id
     * 1 is used as given, while id 2 opens CAMERA_FACING_BACK.
     */
    public void openCamera(int cameraId) throws CameraException {
        CameraHolder cameraHolder = CameraHolder.getInstance();
        if (cameraHandle == null) {
        	if (cameraHolder.getNumberOfCameras() > cameraId){
        		this.cameraId = cameraId;
        		cameraIdOverridden = true;
        	}
        	else{
        		this.cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
        	}
            // Parameters and size lists are fetched once here and reused until release.
            // loadSavedSizes needs the handle, because a Camera.Size is built from the live
            // Camera.
            cameraHandle = cameraHolder.open(this.cameraId);
            parameters = cameraHandle.getParameters();
            previewSizes = parameters.getSupportedPreviewSizes();
            pictureSizes = parameters.getSupportedPictureSizes();
            loadSavedSizes();
        }
    }

    /**
     * Picks front or back storage from CameraHolder's current id, not from this.cameraId. It only
     * fills fields whose Preferences entry exists; a missing entry leaves the field as it was.
     */
    private void loadSavedSizes() {
    	if (isCameraIndexMatched()){
    		Size size = Preferences.getFrontCameraPreviewSize(activity);
    		if (size != null){
    			// Camera.Size is an inner class of Camera, so creating one needs the open Camera
    			// as its enclosing instance.
    			frontPreviewSize = cameraHandle.getCamera().new Size(size.getWidthValue(), size.getHeightValue());
    		}
    		size = Preferences.getFrontCameraPictureSize(activity);
    		if (size != null){
    			frontPictureSize = cameraHandle.getCamera().new Size(size.getWidthValue(), size.getHeightValue());
    		}
    	}
    	else{
    		Size size = Preferences.getBackCameraPreviewSize(activity);
    		if (size != null){
    			backPreviewSize = cameraHandle.getCamera().new Size(size.getWidthValue(), size.getHeightValue());
    		}
    		size = Preferences.getBackCameraPictureSize(activity);
    		if (size != null){
    			backPictureSize = cameraHandle.getCamera().new Size(size.getWidthValue(), size.getHeightValue());
    		}
    	}
	}

	public GPUImage getGpuImage() {
        return gpuImage;
    }

    public boolean isCameraIdOverridden() {
        return cameraIdOverridden;
    }

    /**
     * Decided only by whether CameraHolder reports a back camera.
     */
    public boolean canSwitchCamera() {
        return CameraHolder.getInstance().hasBackCamera();
    }

    /**
     * True when any supported mode string contains "on": "on" counts, while "off", "auto" and
     * "red-eye" do not. A null list gives false, and so does any exception, such as the one raised
     * when parameters is still null before openCamera.
     */
    public boolean isFlashAvailable() {
        try {
            List<String> flashModes = parameters.getSupportedFlashModes();

            if (flashModes == null) {
                return false;
            }

            for (String flashMode : flashModes) {
                if (flashMode.contains("on")) {
                    return true;
                }
            }

            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public int getMaxZoom() {
        return maxZoom;
    }

    /**
     * Without a camera the limit is 1. If reading the parameters fails, the previous value is
     * kept.
     */
    public void updateMaxZoom() {
        if (cameraHandle == null) {
            maxZoom = 1;
            return;
        }

        try {
            maxZoom = parameters.getMaxZoom();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clamps into 0..maxZoom before sending: with maxZoom 30, a request of 45 becomes 30 and -2
     * becomes 0. The clamped value is stored even if setParameters then throws, since the
     * exception is only printed.
     */
    public void setZoom(int zoomLevel) {
        if (cameraHandle == null) {
            return;
        }

        try {
            this.zoomLevel = zoomLevel;

            if (this.zoomLevel > maxZoom) {
                this.zoomLevel = maxZoom;
            }

            if (this.zoomLevel < 0) {
                this.zoomLevel = 0;
            }

            parameters.setZoom(this.zoomLevel);
            cameraHandle.setParameters(parameters);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Also refreshes maxZoom. Zoom counts as supported only when the camera reports it and its
     * maximum is above 0.
     */
    private void updateZoomSupport() {
        zoomSupported = false;

        if (cameraHandle == null) {
            return;
        }

        try {
            updateMaxZoom();
            if (parameters.isZoomSupported() && parameters.getMaxZoom() > 0) {
                zoomSupported = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean isZoomSupported() {
        return zoomSupported;
    }

    /**
     * Returns false for the front camera and when no camera is open. Otherwise it edits the shared
     * parameters and returns true once they have been sent without error.
     */
    public boolean setFlashMode(FlashMode flashMode) {
        if (cameraHandle == null) {
            return false;
        }
        if (isFrontCamera()){
        	return false;
        }

        try {
            switch (flashMode) {
                case ON:
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    break;

                case OFF:
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    break;

                case AUTO:
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                    break;

                case REDEYE:
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_RED_EYE);
                    break;
            }

            cameraHandle.setParameters(parameters);

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();

            return false;
        }
    }
    
    public boolean isFrontCamera(){
    	return isCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * Queries the static camera info for the current cameraId on every call instead of caching it.
     */
    private boolean isCameraFacing(int facing) {
    	Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
	    Camera.getCameraInfo(cameraId, cameraInfo);
	    return cameraInfo.facing == facing;
    }
    
    public Camera getCamera(){
    	if (cameraHandle == null){
    		return null;
    	}
    	return cameraHandle.getCamera();
    }

    /**
     * In portrait, the view's width and height are swapped before the ratio is taken. The size
     * with the closest ratio wins. Equal ratios go to the height nearest the screen's short side,
     * and a further tie goes to the smaller height. Example: a 1080x1920 portrait view becomes
     * 1920x1080 (ratio 1.78). With a 1080-pixel short side, 1280x720 is taken first, then
     * 1920x1080 replaces it because its height differs by 0 instead of 360.
     */
    protected Camera.Size findBestPreviewSize(boolean isPortrait, int viewWidth, int viewHeight) {
        if (previewSizes == null) {
            return null;
        }
        
        if (isPortrait) {
            int temp = viewWidth;
            viewWidth = viewHeight;
            viewHeight = temp;
        }
        
        if (debugLogging) {
            logPreviewSizes();
        }
        
        // Sorts the shared previewSizes list in place, ascending by width then height, so the new
        // order remains for later callers. The order also decides which of several fully tied
        // candidates is kept: the first one met.
        Collections.sort(this.previewSizes, new Comparator() {
			public int compare(Object first, Object second) {
				return compareSizes((Camera.Size) first, (Camera.Size) second);
			}

			public int compareSizes(Camera.Size first, Camera.Size second) {
				if (first.width > second.width) {
					return 1;
				} else if (first.width < second.width) {
					return -1;
				} else if (first.height > second.height) {
					return 1;
				} else if (first.height < second.height) {
					return -1;
				} else {
					return 0;
				}
			}
		});
        
        float previewDiff = Float.MAX_VALUE;
        double bestHeightDiff = Double.MAX_VALUE;
        float ratio = viewWidth / (float) viewHeight;

        Camera.Size bestPreviewSize = null;

        // The screen's short side, used as the target height when ratios tie.
        int screenHeight = Math.min(DensityUtil.getScreenWidth(context),
                DensityUtil.getScreenHeight(context));

        for (Camera.Size previewSize : previewSizes) {
            float ratioPreview = previewSize.width / (float) previewSize.height;
            float diff = Math.abs(ratio - ratioPreview);

            if (diff < previewDiff) {
                bestPreviewSize = previewSize;
                previewDiff = diff;
                bestHeightDiff = Math.abs(previewSize.height - screenHeight);
            } else if (diff == previewDiff) {
                // Same ratio: prefer the height closest to the screen's short side
                double heightDiff = Math.abs(previewSize.height - screenHeight);
                if (heightDiff < bestHeightDiff) {
                    bestHeightDiff = heightDiff;
                    bestPreviewSize = previewSize;
                } else if ((heightDiff == bestHeightDiff)
                        && (previewSize.height < bestPreviewSize.height)) {
                    bestHeightDiff = heightDiff;
                    bestPreviewSize = previewSize;
                }
            }
        }

        return bestPreviewSize;
    }

    /**
     * Returns null for a null preview size, a null list, or when every size exceeds the cap. It
     * matches the preview's width/height ratio directly, with no portrait swap. Example: on a
     * 1080x1920 screen with a 1920x1080 preview, the back-camera cap is 3840, so 4000x3000 is
     * skipped and 3840x2160 can win. The front-camera cap is 2160 on the short side, which
     * 3840x2160 still meets.
     */
    protected Camera.Size findBestPictureSize(Camera.Size previewSize) {
        if (previewSize == null) {
            return null;
        }
        if (pictureSizes == null) {
            return null;
        }
        
        if (debugLogging) {
            logPictureSizes();
        }
        
        Camera.Size bestPictureSize = null;

        float ratio = previewSize.width / (float) previewSize.height;
        float pictureDiff = Float.MAX_VALUE;
        int bestWidth = 0;
        int bestHeight = 0;
        // Facing comes from CameraHolder's current and front ids, not from this.cameraId.
        CameraHolder cameraHolder = CameraHolder.getInstance();
		int currentCameraId = cameraHolder.getCurrentCameraId();
		int frontCameraId = cameraHolder.getFrontCameraId();
		boolean isFront = false;
		if (currentCameraId == frontCameraId){
			isFront = true;
		}

        int screenW = DensityUtil.getScreenWidth(context);
        int screenH = DensityUtil.getScreenHeight(context);
        // for performance and memory consideration, limit the picture to twice the screen: short side for front camera, long side for back camera
        int maxL = isFront? Math.min(screenW, screenH) * 2 : Math.max(screenW, screenH) * 2;

        for (Camera.Size pictureSize : pictureSizes) {
        	if ((isFront? Math.min(pictureSize.width, pictureSize.height) : Math.max(pictureSize.width, pictureSize.height)) > maxL){
        		// for front camera, expect short side less than maxL; for back camera, long side.
        		continue;
        	}
            float ratioPicture = pictureSize.width
                    / (float) pictureSize.height;

            float diff = Math.abs(ratio - ratioPicture);
            if (diff < pictureDiff) {
                pictureDiff = diff;
                bestPictureSize = pictureSize;
                bestWidth = pictureSize.width;
                bestHeight = pictureSize.height;
            } else if (diff == pictureDiff) {
                // Handle very closed call: use bigger size;
                if (pictureSize.width >= bestWidth
                        || pictureSize.height >= bestHeight) {
                    // Either side being at least as large is enough, so among equal ratios a later
                    // size can replace an earlier one even when its other side is smaller.
                    pictureDiff = diff;
                    bestPictureSize = pictureSize;
                    bestWidth = pictureSize.width;
                    bestHeight = pictureSize.height;
                }
            }
        }
        
        if (bestPictureSize != null){
        	Log.v("CameraPreviewSample", "Find picture size:(" + bestPictureSize.width + "," + bestPictureSize.height + ")");
        }

        return bestPictureSize;
    }

    private void logPictureSizes() {
        if (pictureSizes == null) {
            Log.v("CameraPreviewSample", "No picture sizes");
            return;
        }
        Log.v("CameraPreviewSample", "Listing all supported picture sizes");
        for (Camera.Size size : pictureSizes) {
            Log.v("CameraPreviewSample", "  w: " + size.width + ", h: " + size.height);
        }
    }

    private void logPreviewSizes() {
        if (previewSizes == null) {
            Log.v("CameraPreviewSample", "No preview sizes");
            return;
        }

        Log.v("CameraPreviewSample", "Listing all supported preview sizes");
        for (Camera.Size size : previewSizes) {
            Log.v("CameraPreviewSample", "  w: " + size.width + ", h: " + size.height);
        }
    }

    /**
     * Scales the preview (sides swapped in portrait) by the width or height scale that ScaleMode
     * selects. It returns true only when that size differs from the view's current size and new
     * layout params were set. Example: a 1280x720 preview in portrait becomes 720x1280. In a
     * 1080x1800 view the scales are 1.40625 (height) and 1.5 (width), so FitToParent gives
     * 1012x1800 and NoBlank gives 1080x1920.
     */
    protected boolean layoutPreview(Camera.Size previewSize,
            boolean isPortrait, int viewWidth, int viewHeight, View textureView) {
        float sourceHeight;
        float sourceWidth;

        if (isPortrait) {
            sourceHeight = previewSize.width;
            sourceWidth = previewSize.height;
        } else {
            sourceHeight = previewSize.height;
            sourceWidth = previewSize.width;
        }

        float heightScale = viewHeight / sourceHeight;
        float scaleFactor = viewWidth / sourceWidth;

        // FitToParent takes the smaller scale, NoBlank the larger one
        if (scaleMode == ScaleMode.FitToParent) {
            if (heightScale < scaleFactor) {
                scaleFactor = heightScale;
            }
        } else {
            if (!(heightScale < scaleFactor)) {
                scaleFactor = heightScale;
            }
        }

        ViewGroup.LayoutParams layoutParams = textureView.getLayoutParams();
        int measuredHeight = (int) (sourceHeight * scaleFactor);
        int measuredWidth = (int) (sourceWidth * scaleFactor);

        if (debugLogging) {
            Log.v("CameraPreviewSample", "Preview Layout Size - w: " + measuredWidth + ", h: " + measuredHeight);
            Log.v("CameraPreviewSample", "Scale factor: " + scaleFactor);
        }

        boolean layoutChanged;

        // Comparing with the view's current size skips setLayoutParams, and the layout request it
        // causes, when nothing would change.
        if ((measuredWidth != textureView.getWidth()) || (measuredHeight != textureView.getHeight())) {
            layoutParams.height = measuredHeight;
            layoutParams.width = measuredWidth;

            textureView.setLayoutParams(layoutParams);

            layoutChanged = true;
        } else {
            layoutChanged = false;
        }

        return layoutChanged;
    }
    
    /**
     * Re-applies everything using the current configuration's orientation. It needs an open
     * handle, because applyParameters dereferences it.
     */
    public void refreshParameters() {
    	applyParameters(parameters, isPortrait());
    }

    /**
     * Edits and sends the shared parameters field. It must run with an open handle, and it throws
     * RuntimeException when the handle has no camera, checked both before and after sending. The
     * steps run in this order: display orientation and sizes are set, zoom support is read from
     * the edited parameters, the parameters are sent, and only once the camera is still present
     * are the sizes saved and the camera handed to GPUImage.
     */
    protected void applyParameters(Camera.Parameters params, boolean isPortrait) {
    	if (cameraHandle.getCamera() == null){
    		throw new RuntimeException("Get Camera parameter failed");
    	}
    	CameraHolder cameraHolder = CameraHolder.getInstance();
    	cameraHolder.getCurrentCameraId();
		cameraHolder.getFrontCameraId();
        
        // Degrees of the current display rotation, combined below with the camera's mounting
        // orientation from CameraInfo.
        int angle = getDisplayRotationDegrees();
        Log.v("CameraPreviewSample", "angle: " + angle);
        android.hardware.Camera.CameraInfo cameraInfo =
   		     new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraId, cameraInfo);
        Log.d("CameraPreviewSample", "Camera orientation:" + cameraInfo.orientation);
        int displayOrientation;
        int rotation;
        // For the back camera, displayOrientation works out to the display angle itself, e.g.
        // orientation 90 at angle 90 gives rotation 0 and displayOrientation 90. For the front
        // camera, orientation 270 at angle 90 gives rotation 0 and displayOrientation 90. GPUImage
        // receives rotation at the end.
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
        	rotation = (cameraInfo.orientation + angle) % 360;
            displayOrientation = (360 - (cameraInfo.orientation + rotation) % 360) % 360;  // compensate the mirror
        } else {  // back-facing
        	rotation = (cameraInfo.orientation - angle + 360) % 360;
            displayOrientation = (cameraInfo.orientation - rotation + 360) % 360;
        }     
        
        Log.d("CameraPreviewSample", "Display orientation:" + displayOrientation);
        cameraHandle.setDisplayOrientation(displayOrientation);
        
        // The preview size is recorded for its facing on every call. A picture size, below, is
        // recorded only when that facing has none yet.
        if (selectedPreviewSize != null) {
            if (!selectedPreviewSize.equals(parameters.getPreviewSize())) {
                parameters.setPreviewSize(selectedPreviewSize.width, selectedPreviewSize.height);
            }
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
            	frontPreviewSize = selectedPreviewSize;
            }
            else{
            	backPreviewSize = selectedPreviewSize;
            }
            if (debugLogging) {
                logger.log("Preview size - w: " + selectedPreviewSize.width + ", h: " + selectedPreviewSize.height);
                ErrorLogger.log("Preview size - w: " + selectedPreviewSize.width + ", h: " + selectedPreviewSize.height);
                Log.v("CameraPreviewSample", "Preview Actual Size - w: " + selectedPreviewSize.width + ", h: " + selectedPreviewSize.height);
            }
        }

        if (selectedPictureSize != null) {
            if (!selectedPictureSize.equals(parameters.getPictureSize())) {
                parameters.setPictureSize(selectedPictureSize.width, selectedPictureSize.height);
            }
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
            	if (frontPictureSize == null){
            		frontPictureSize = selectedPictureSize;
            	}
            }
            else{
            	if (backPictureSize == null){
            		backPictureSize = selectedPictureSize;
            	}
            }
            if (debugLogging) {
                logger.log("Picture size - w: " + selectedPictureSize.width + ", h: " + selectedPictureSize.height);
                ErrorLogger.log("Picture size - w: " + selectedPictureSize.width + ", h: " + selectedPictureSize.height);
                Log.v("CameraPreviewSample", "Picture Actual Size - w: " + selectedPictureSize.width + ", h: " + selectedPictureSize.height);
            }
        }
        
        // Continuous-video focus is preferred over auto. When neither is listed, the existing
        // focus mode stays.
        List<String> modes = parameters.getSupportedFocusModes();

        if ((modes != null) && (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        } else if ((modes != null) && (modes.contains(Camera.Parameters.FOCUS_MODE_AUTO))) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        
        // Runs before sending, so maxZoom and zoomSupported reflect the parameters as configured.
        updateZoomSupport();
        cameraHandle.setParameters(parameters);
        
        // A setParameters that failed on the handler thread has already thrown. A camera that
        // CameraProxy released on another failure meanwhile leaves getCamera() null.
        if (cameraHandle.getCamera() == null){
   		throw new RuntimeException("set Camera parameter failed");
        }
        // Persists only the sizes that have no stored value yet.
        saveSizes();
        // GPUImage gets rotation, not displayOrientation, for turning the frames it renders.
        gpuImage.setUpCamera(cameraHandle.getCamera(), rotation, true, false);
    }
    
    /**
     * A size is written only when its Preferences entry is empty, so the first value stored for
     * each facing is never overwritten here.
     */
    private void saveSizes(){
    	if (isCameraIndexMatched()){
    		if (frontPreviewSize != null && Preferences.getFrontCameraPreviewSize(activity) == null){
    			Preferences.setFrontCameraPreviewSize(activity, new Size(frontPreviewSize.width, frontPreviewSize.height));
    		}
    		if (frontPictureSize != null && Preferences.getFrontCameraPictureSize(activity) == null){
    			Preferences.setFrontCameraPictureSize(activity, new Size(frontPictureSize.width, frontPictureSize.height));
    		}
    	}
    	else{
    		if (backPreviewSize != null && Preferences.getBackCameraPreviewSize(activity) == null){
    			Preferences.setBackCameraPreviewSize(activity, new Size(backPreviewSize.width, backPreviewSize.height));
    		}
    		if (backPictureSize != null && Preferences.getBackCameraPictureSize(activity) == null){
    			Preferences.setBackCameraPictureSize(activity, new Size(backPictureSize.width, backPictureSize.height));
    		}
    	}
    }

    /**
     * Maps Surface rotation constants to degrees; any other value leaves 0.
     */
    private int getDisplayRotationDegrees() {
        int angle = 0;
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

        switch (rotation) {
            case Surface.ROTATION_0:
                angle = 0;
                break;

            case Surface.ROTATION_90:
                angle = 90;
                break;

            case Surface.ROTATION_180:
                angle = 180;
                break;

            case Surface.ROTATION_270:
                angle = 270;
                break;
        }

        return angle;
    }
    
    /**
     * Stops only GPUImage's preview; the camera handle stays open.
     */
    public void stopPreview(){
    	if (cameraHandle == null){
    		return;
    	}
    	gpuImage.stopCameraPreview();
    }

    /**
     * Prepares GPUImage, then calls autoFocus on the Camera object itself rather than through a
     * CameraHandle message. On any failure the camera is released and a RuntimeException reaches
     * the caller.
     */
    public void autoFocus() {
        if (cameraHandle == null) {
            return;
        }

        gpuImage.prepareAutoFocus();
        
        try {
            cameraHandle.getCamera().autoFocus(null);
        } catch (Exception ex) {
            release();

            throw new RuntimeException("Auto focus failed");
        }
    }

    /**
     * Errors from CameraHolder.release are printed and ignored, so that clearState always runs.
     */
    public void release() {
    	try{
    		CameraHolder.getInstance().release();
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
        clearState();
    }

    /**
     * Leaves parameters, the selected and per-facing sizes, maxZoom and zoomSupported as they are.
     * openCamera fetches fresh parameters and size lists on the next open.
     */
    private void clearState() {
    	gpuImage.releaseCamera();
        previewSizes = null;
        pictureSizes = null;
        cameraHandle = null;
        zoomLevel = 0;
    }

    /**
     * Storage is checked before the camera, so without a mounted SD card the toast shows even when
     * no camera is open. The GPUImage preview is stopped, the JPEG rotation is set from the device
     * orientation, and takePicture is called with only a JPEG callback.
     */
    public void takePicture(final PictureListener pictureListener) {
    	if (!StorageUtils.isSdCardMounted()){
    		ToastUtils.showMessage(new WeakReference<Context>(activity), "Your SD card is unmounted, please check it then restart the app.");
    		return;
    	}
        if (cameraHandle == null) {
            return;
        }

        gpuImage.stopCameraPreview();
        
        int orientation = OrientationManager.getInstance().getDeviceOrientation();
        pictureOrientation = orientation;
        // Rotation for the saved JPEG, from the camera's mounting orientation and the device
        // orientation, as computed in getPreviewRotation.
        int previewRotation = CameraUtils.getPreviewRotation(cameraId, orientation);
        parameters.setRotation(previewRotation);
        cameraHandle.setParameters(parameters);
        cameraHandle.getCamera().takePicture(null, null, null, new Camera.PictureCallback() {            
        	@Override
            public void onPictureTaken(byte[] bytes, Camera camera) {
        		// cameraHandle is read when the callback fires, so it is null if release ran in
        		// between.
        		pictureListener.onPictureTaken(bytes, cameraHandle);
            }
        });
    }

    /**
     * Any other orientation value, such as landscape or undefined, counts as not portrait.
     */
    public boolean isPortrait() {
        return this.activity.getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

	/**
	 * True when CameraHolder's current camera id equals its front camera id. loadSavedSizes and
	 * saveSizes use it to pick front or back storage.
	 */
	public boolean isCameraIndexMatched() {
		CameraHolder cameraHolder = CameraHolder.getInstance();
		int currentCameraId = cameraHolder.getCurrentCameraId();
		int frontCameraId = cameraHolder.getFrontCameraId();
		if (currentCameraId == frontCameraId){
			return true;
		}
		return false;
	}
}
