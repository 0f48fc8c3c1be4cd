/*
 * Times one full GPU filter pass as a rough speed measure. measureFilterTime decodes a bundled
 * test picture, runs it through a BeautyFilterGroup with GPUImage, recycles both bitmaps and
 * returns the elapsed wall-clock milliseconds.
 */
package com.seltavio.beautycamera.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.seltavio.beautycamera.R;
import com.seltavio.beautycamera.filter2.BeautyFilterGroup;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageException;

public class GpuBenchmark {

    public static long measureFilterTime(Context context) {
        long start = System.currentTimeMillis();
        // Decoding and recycling fall inside the measured span, so the result covers more than the
        // GPU work alone.
        Bitmap bitmap = BitmapUtil.decodeRawResource(context, R.drawable.bc_testpic, 320, -1);
        applyFilter(context, bitmap);
        BitmapUtil.recycleBitmap(bitmap);
        return (System.currentTimeMillis() - start);
    }

    private static void applyFilter(Context context, Bitmap bitmap) {
        GPUImage gpuImage = new GPUImage(context);
        BeautyFilterGroup filterGroup = new BeautyFilterGroup(10, 16 / 1000.0f, bitmap.getWidth(), bitmap.getHeight());
        gpuImage.setFilter(filterGroup);
        gpuImage.setImage(bitmap);
        try {
            Bitmap filtered = gpuImage.getBitmapWithFilterApplied();
            BitmapUtil.recycleBitmap(filtered);
        } catch (GPUImageException e) {
            e.printStackTrace();
        }
    }

}
