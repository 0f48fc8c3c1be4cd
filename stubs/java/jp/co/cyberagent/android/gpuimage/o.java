// Stands in for the GPU renderer (an obfuscated fork of GPUImage for Android, not available):
// the renderer's listener interfaces. Nothing is drawn here, so GPUImage calls them where the
// renderer would have drawn.
package jp.co.cyberagent.android.gpuimage;

public class o {

    /**
     * Told when the camera preview starts drawing.
     */
    public interface a_2 {
        void a();
    }

    /**
     * Told before a frame is drawn (a) and after it has been drawn (b).
     */
    public interface b_2 {
        void a();

        void b();
    }
}
