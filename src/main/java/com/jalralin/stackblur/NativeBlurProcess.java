package com.jalralin.stackblur;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Blurs a mutable ARGB_8888 copy of the bitmap in native code, in two passes. The last argument of
 * functionToBlur selects the pass (1, then 2).
 */
class NativeBlurProcess implements BlurFilter {
    private static boolean nativeLoaded;

    static {
        try {
            System.loadLibrary("blur");
            nativeLoaded = true;
        } catch (Throwable localThrowable) {
            nativeLoaded = false;
        }
    }

    @Override
    public Bitmap blur(Bitmap bitmap, float radius) {
        // The blur writes into this copy, so the caller's bitmap is left unchanged.
        Bitmap bitmap1 = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int threadCount = 1;
        ArrayList arrayList = new ArrayList(threadCount);
        ArrayList arrayList2 = new ArrayList(threadCount);
        for (int k = 0; k < 1; k++) {
            // The radius is truncated, for example 2.9f becomes 2.
            arrayList.add(new BlurTask(bitmap1, (int) radius, 1, k, 1));
            arrayList2.add(new BlurTask(bitmap1, (int) radius, 1, k, 2));
        }
        try {
            // invokeAll blocks until every task finishes, so the pass 2 tasks start only after
            // pass 1 has completed on the whole bitmap.
            BlurExecutors.executor.invokeAll(arrayList);
            BlurExecutors.executor.invokeAll(arrayList2);
        } catch (InterruptedException localInterruptedException) {
        }
        return bitmap1;
    }

    public static boolean isNativeLoaded() {
        return nativeLoaded;
    }

    private static native void functionToBlur(Bitmap param, int i, int i2, int i3, int i4);

    private static class BlurTask implements Callable<Void> {
        private final Bitmap bitmap;
        private final int radius;
        private final int stride;
        private final int threadCount;
        private final int threadIndex;

        public BlurTask(Bitmap source, int radius, int threadCount, int startRow, int stride) {
            this.bitmap = source;
            this.radius = radius;
            this.threadCount = threadCount;
            this.threadIndex = startRow;
            this.stride = stride;
        }

        @Override
        public Void call() {
            NativeBlurProcess.functionToBlur(this.bitmap, this.radius, this.threadCount, this.threadIndex, this.stride);
            return null;
        }
    }
}
