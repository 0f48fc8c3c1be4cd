// Stands in for the GPU renderer (a modified fork of GPUImage for Android, not available).
// There is no OpenGL here: the filter is kept but not applied, so a rendered bitmap is the input
// image itself (drawn into a new bitmap, scaled where a size is asked). The surface view and the
// camera are kept as given and nothing is drawn on them.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

public class GPUImage {

    private final Context context;
    private GPUImageFilter filter = new GPUImageFilter();
    private Bitmap image;
    private boolean recycleImage;
    private GLSurfaceView glSurfaceView;
    private Camera camera;
    private int cameraRotation;
    private boolean flipHorizontal;
    private boolean flipVertical;
    private GPUImageRenderer.OnPreviewStartedListener previewListener;
    private GPUImageRenderer.OnDrawListener drawListener;

    public GPUImage(Context context) {
        this.context = context;
    }

    public void setGLSurfaceView(GLSurfaceView view) {
        this.glSurfaceView = view;
    }

    /**
     * Takes the camera as the image source. The preview would start drawing from here, so the
     * preview listener is told now.
     */
    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        this.camera = camera;
        this.cameraRotation = degrees;
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
        if (previewListener != null) {
            previewListener.onPreviewStarted();
        }
    }

    public void setOnPreviewStartedListener(GPUImageRenderer.OnPreviewStartedListener listener) {
        this.previewListener = listener;
    }

    public void setOnDrawListener(GPUImageRenderer.OnDrawListener listener) {
        this.drawListener = listener;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void setImage(Bitmap bitmap) {
        setImage(bitmap, false);
    }

    /**
     * Sets the image; with recycle, the image is recycled once a bitmap has been rendered from it.
     */
    public void setImage(Bitmap bitmap, boolean recycle) {
        this.image = bitmap;
        this.recycleImage = recycle;
    }

    /**
     * Renders the image at its own size.
     */
    public Bitmap getBitmapWithFilterApplied() throws GPUImageException {
        if (image == null || image.isRecycled()) {
            throw new GPUImageException("No image to render");
        }
        return getBitmapWithFilterApplied(image.getWidth(), image.getHeight());
    }

    /**
     * Renders the image into a new width x height bitmap.
     */
    public Bitmap getBitmapWithFilterApplied(int width, int height) throws GPUImageException {
        if (image == null || image.isRecycled()) {
            throw new GPUImageException("No image to render");
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(image, null, new Rect(0, 0, width, height),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        if (recycleImage) {
            image.recycle();
            image = null;
        }
        return result;
    }

    /**
     * Called before autofocus. The camera frames are not drawn here, so there is nothing to hold.
     */
    public void prepareAutoFocus() {
    }

    /**
     * Stops drawing camera frames (before a picture is taken, or when the preview stops). None are
     * drawn here.
     */
    public void stopCameraPreview() {
    }

    /**
     * Lets go of the camera when it is released.
     */
    public void releaseCamera() {
        camera = null;
    }

    /**
     * One frame of GPUImageView: the image, between the draw listener's calls.
     */
    Bitmap drawFrame() {
        if (drawListener != null) {
            drawListener.onPreDraw();
        }
        Bitmap frame = image;
        if (drawListener != null) {
            drawListener.onDrawFinished();
        }
        return frame;
    }
}
