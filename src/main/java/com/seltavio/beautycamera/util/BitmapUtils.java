/*
 * Fixes the orientation of camera bitmaps by reading the EXIF Orientation tag of the image file
 * and redrawing the pixels rotated. correctOrientation asks getExifRotation for the angle and, if
 * it is non-zero, calls rotateBitmap. rotateBitmap gets its output from createBitmapSafe and
 * recycles its input. ExifInterface is reached through reflection, so any failure there becomes a
 * rotation of 0 and the bitmap comes back unchanged. Callers must drop their reference to the
 * source once a rotation happens, since that source is recycled.
 */
package com.seltavio.beautycamera.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressLint("NewApi")
public class BitmapUtils {

    /**
     * Returns null for a null or recycled source; otherwise returns either the source itself or a
     * new rotated bitmap. If the rotated bitmap can't be allocated, rotateBitmap yields null and
     * that null is returned.
     */
    public static Bitmap correctOrientation(Bitmap source, String url) {

        Log.e("url", "" + url);
        if (source == null || source.isRecycled())
            return null;

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR) {
            // Old builds do not have the media.ExifInterface class
            return source;
        }

        try {

            int rotate = 0;

            // An empty url skips the EXIF read, leaving rotate at 0 so the source is returned as
            // is.
            if (url.length() > 0) {

                rotate = getExifRotation(url);
                Log.e("url", "" + rotate);
            }
            // Only positive angles trigger a redraw; getExifRotation returns 0, 90, 180 or 270, so
            // 0 means no work.
            if (rotate > 0) {
                source = rotateBitmap(source, rotate);
            }
        } catch (java.lang.VerifyError ex) {
            // Thrown on builds without android.media.ExifInterface.
            ex.printStackTrace();
        }

        return source;
    }

    /**
     * Builds android.media.ExifInterface for the file by reflection and reads its "Orientation"
     * attribute as a string. Any exception, or a missing object, method or value, ends in a return
     * of 0.
     */
    public static int getExifRotation(String url) {

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR) {
            // Old builds do not have the media.ExifInterface class
            return 0;
        }

        try {
            Class<?> cls = Class.forName("android.media.ExifInterface");
            Class<?>[] paramTypes = new Class[1];
            paramTypes[0] = String.class;
            Object exifInterface = cls.getConstructor(paramTypes)
                    .newInstance(url);
            if (exifInterface == null)
                return 0;

            Method getAttribute = exifInterface.getClass().getMethod(
                    "getAttribute", paramTypes);
            if (getAttribute == null)
                return 0;

            String orientation = (String) getAttribute.invoke(exifInterface,
                    "Orientation");

            if (orientation == null)
                return 0;

            // EXIF Orientation values 3, 6 and 8 map to 180, 90 and 270 degrees; any other value
            // falls through to 0.
            if (orientation.equals("3")) {
                return 180;
            } else if (orientation.equals("6")) {
                return 90;
            } else if (orientation.equals("8")) {
                return 270;
            }

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Draws bm into a new ARGB_8888 bitmap turned by rotate degrees about its centre, then
     * recycles bm. Returns null without recycling bm if the new bitmap can't be allocated.
     */
    public static Bitmap rotateBitmap(Bitmap bm, int rotate) {
        int outWidth = 0;
        int outHeight = 0;
        // A quarter-turn swaps the sides: 400x300 rotated 90 gives a 300x400 output, while 180
        // keeps 400x300.
        if (rotate % 180 != 0) {
            outWidth = bm.getHeight();
            outHeight = bm.getWidth();
        } else {
            outWidth = bm.getWidth();
            outHeight = bm.getHeight();
        }
        Matrix matrix = new Matrix();
        // Moves the source centre to the origin, rotates there, then moves it to the output
        // centre. For 400x300 at 90: corner (0,0) goes to (-200,-150), then (150,-200), then
        // (300,0); corner (400,300) ends at (0,400), so the image fills 300x400 exactly.
        matrix.postTranslate(-bm.getWidth() / 2.0f, -bm.getHeight() / 2.0f);
        matrix.postRotate(rotate);
        matrix.postTranslate(outWidth / 2.0f, outHeight / 2.0f);

        Bitmap converted = BitmapUtils.createBitmapSafe(outWidth, outHeight,
                Bitmap.Config.ARGB_8888);
        if (converted == null) {
            return null;
        }
        Canvas canvas = new Canvas(converted);

        // Anti-aliasing and bitmap filtering are turned on at both canvas and paint level so the
        // resampled pixels are smoothed.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(bm, matrix, paint);
        // bm is recycled here, so it must not be drawn or read after this call.
        bm.recycle();
        return converted;
    }

    /**
     * Tries Bitmap.createBitmap up to three times, asking for garbage collection before each
     * retry, and returns null if all attempts fail. A null config falls back to ARGB_8888.
     */
    public static Bitmap createBitmapSafe(int w, int h, Bitmap.Config config) {

        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }

        Bitmap bitmap = null;
        // error records that the last attempt threw. A zero or negative size throws
        // IllegalArgumentException on every try, so such a request costs three attempts and ends
        // in null.
        boolean error = false;
        try {
            bitmap = Bitmap.createBitmap(w, h, config);
        } catch (java.lang.NullPointerException e) {
            e.printStackTrace();
            error = true;
        } catch (java.lang.IllegalArgumentException | OutOfMemoryError e) {
            e.printStackTrace();
            error = true;
        }

        if (bitmap == null || error) {
            System.gc();
            System.gc();
            try {
                bitmap = Bitmap.createBitmap(w, h, config);
                // error is cleared only after a successful call, so a throw here leaves it true
                // and lets the third attempt run.
                error = false;
            } catch (java.lang.NullPointerException e) {
                e.printStackTrace();
            } catch (java.lang.IllegalArgumentException | OutOfMemoryError e) {
                e.printStackTrace();
            }
        }

        if (bitmap == null || error) {
            System.gc();
            System.gc();
            try {
                bitmap = Bitmap.createBitmap(w, h, config);
            } catch (java.lang.NullPointerException e) {
                e.printStackTrace();
            } catch (java.lang.IllegalArgumentException | OutOfMemoryError e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }
}
