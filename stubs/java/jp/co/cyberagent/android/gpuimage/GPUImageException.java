// Stands in for the GPU renderer (a modified fork of GPUImage for Android, not available):
// the renderer's checked exception.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageException extends Exception {

    public GPUImageException(String message) {
        super(message);
    }
}
