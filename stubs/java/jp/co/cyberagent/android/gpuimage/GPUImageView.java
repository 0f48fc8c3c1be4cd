// Stands in for the GPU renderer's view (a modified fork of GPUImage for Android, not
// available). There is no OpenGL here: the view shows the image as it is, without the filter.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class GPUImageView extends FrameLayout {

    private final GPUImage gpuImage;
    private final ImageView imageView;

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gpuImage = new GPUImage(context);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    public void setImage(Bitmap bitmap) {
        gpuImage.setImage(bitmap);
        requestRender();
    }

    public void setFilter(GPUImageFilter filter) {
        gpuImage.setFilter(filter);
        requestRender();
    }

    /**
     * Draws the current frame again.
     */
    public void requestRender() {
        imageView.setImageBitmap(gpuImage.drawFrame());
    }

    /**
     * Resumes drawing; there is no GL thread to resume.
     */
    public void onResume() {
    }

    /**
     * Pauses drawing; there is no GL thread to pause.
     */
    public void onPause() {
    }
}
