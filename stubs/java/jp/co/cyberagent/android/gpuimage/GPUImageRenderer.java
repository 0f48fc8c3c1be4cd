// Stands in for the GPU renderer (a modified fork of GPUImage for Android, not available):
// the renderer's listener interfaces. Nothing is drawn here, so GPUImage calls them where the
// renderer would have drawn.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageRenderer {

    /**
     * Told when the camera preview starts drawing.
     */
    public interface OnPreviewStartedListener {
        void onPreviewStarted();
    }

    /**
     * Told before a frame is drawn and after it has been drawn.
     */
    public interface OnDrawListener {
        void onPreDraw();

        void onDrawFinished();
    }
}
