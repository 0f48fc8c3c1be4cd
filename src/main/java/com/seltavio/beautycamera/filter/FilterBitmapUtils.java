package com.seltavio.beautycamera.filter;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.f;
import jp.co.cyberagent.android.gpuimage.h;

public class FilterBitmapUtils {

    /**
     * Renders filter over bitmap with a fresh renderer on each call. Failures surface to the
     * caller as f.
     */
    public static Bitmap applyFilter(final Context context,
                                   final Bitmap bitmap,
                                   final h filter,
                                   final boolean addInputAsFrame) throws f {
        GPUImage renderer = new GPUImage(context);
        renderer.a(bitmap);
        renderer.a(filter);
        return renderer.f();
    }

}
