package com.seltavio.beautycamera.filter2;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImageScreenBlendFilter;

/**
 * Lays the flare texture over the photo with a screen blend, by the texture's alpha.
 */
public class FlareGpuFilter extends GPUImageScreenBlendFilter {

    public void setFlareBitmap(Bitmap bitmap) {
        setBitmap(bitmap);
    }
}
