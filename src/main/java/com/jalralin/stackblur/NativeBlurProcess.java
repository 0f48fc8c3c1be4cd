/*
 * Blurs a bitmap in native code loaded from the "blur" library. blur copies the input into a
 * mutable ARGB_8888 bitmap, then runs two passes over that copy as Callable tasks on the shared
 * BlurExecutors executor, each task calling functionToBlur with its pass number. The input bitmap
 * is left unchanged and the copy is returned.
 */
package com.jalralin.stackblur;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.concurrent.Callable;

class NativeBlurProcess implements BlurFilter {
    /**
     * Set once when the class loads; callers should check isNativeLoaded before blur, since
     * calling functionToBlur without the library throws UnsatisfiedLinkError.
     */
    private static boolean nativeLoaded;

    static {
        try {
            // Catching Throwable also covers the UnsatisfiedLinkError thrown for a missing
            // library, so class loading continues.
            System.loadLibrary("blur");
            nativeLoaded = true;
        } catch (Throwable e) {
            nativeLoaded = false;
        }
    }

    @Override
    public Bitmap blur(Bitmap bitmap, float radius) {
        Bitmap blurred = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int threadCount = 1;
        ArrayList<BlurTask> pass1Tasks = new ArrayList<>(threadCount);
        ArrayList<BlurTask> pass2Tasks = new ArrayList<>(threadCount);
        for (int k = 0; k < 1; k++) {
            // The radius is truncated, so 4.9 becomes 4; each pass gets one task, index 0 of a
            // count of 1.
            pass1Tasks.add(new BlurTask(blurred, (int) radius, 1, k, 1));
            pass2Tasks.add(new BlurTask(blurred, (int) radius, 1, k, 2));
        }
        try {
            // invokeAll waits for every pass-1 task before returning, so pass 2 starts only on a
            // fully processed first pass.
            BlurExecutors.executor.invokeAll(pass1Tasks);
            BlurExecutors.executor.invokeAll(pass2Tasks);
        } catch (InterruptedException e) {
        }
        return blurred;
    }

    public static boolean isNativeLoaded() {
        return nativeLoaded;
    }

    private static native void functionToBlur(Bitmap bitmap, int radius, int threadCount, int threadIndex, int pass);

    private static class BlurTask implements Callable<Void> {
        private final Bitmap bitmap;
        private final int radius;
        private final int pass;
        private final int threadCount;
        private final int threadIndex;

        public BlurTask(Bitmap source, int radius, int threadCount, int threadIndex, int pass) {
            this.bitmap = source;
            this.radius = radius;
            this.threadCount = threadCount;
            this.threadIndex = threadIndex;
            this.pass = pass;
        }

        @Override
        public Void call() {
            NativeBlurProcess.functionToBlur(this.bitmap, this.radius, this.threadCount, this.threadIndex, this.pass);
            return null;
        }
    }
}
