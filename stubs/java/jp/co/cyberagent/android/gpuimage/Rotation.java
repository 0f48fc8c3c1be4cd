// Stands in for the GPU renderer (a modified fork of GPUImage for Android, not available):
// the rotation of a texture.
package jp.co.cyberagent.android.gpuimage;

public enum Rotation {
    NORMAL
}
