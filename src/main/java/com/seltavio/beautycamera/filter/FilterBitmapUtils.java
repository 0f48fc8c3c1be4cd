package com.seltavio.beautycamera.filter;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageException;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class FilterBitmapUtils {

    /**
     * Renders filter over bitmap with a fresh renderer on each call. Failures surface to the
     * caller as GPUImageException.
     */
    public static Bitmap applyFilter(final Context context,
                                   final Bitmap bitmap,
                                   final GPUImageFilter filter,
                                   final boolean addInputAsFrame) throws GPUImageException {
        GPUImage renderer = new GPUImage(context);
        renderer.setImage(bitmap);
        renderer.setFilter(filter);
        return renderer.getBitmapWithFilterApplied();
    }

}
