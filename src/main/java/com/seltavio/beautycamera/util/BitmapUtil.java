/*
 * Decodes images from content URIs and raw resources at a reduced sample size, and turns bitmaps
 * into scaled, rotated, mirrored, cropped, masked, faded or blurred copies, all through static
 * helpers whose only shared state is the failure code written to AppState.cameraId. Decoding opens
 * the source twice: a bounds-only pass fills outWidth and outHeight, calculateInSampleSize or
 * calculatePowerOfTwoSampleSize turns those into inSampleSize, and a second pass decodes the
 * pixels. Most transforms return a new bitmap and leave the source alive, so the caller owns both;
 * cropRect recycles its input, and loadScaledBitmap recycles its own intermediate. The retry
 * helpers double the sample size after OutOfMemoryError, and createBitmapSafe retries after
 * garbage collection.
 */
package com.seltavio.beautycamera.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import com.beautycamera.stackblur.StackBlurner;
import com.seltavio.beautycamera.settings.AppState;
import com.seltavio.util.ErrorReporter2;

import inshot.photoeditor.turbojpeg.TurboJpegEngine;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BitmapUtil {
    private static final String TAG = "BitmapUtil";

    /**
     * calculate image sample size, rounded up to a power of two (or a multiple of 8 above 8)
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // reqWidth and reqHeight go in as minSideLength and maxNumOfPixels, so callers pass a side
        // length and a pixel count, with -1 meaning no limit on that axis.
        int initialSize = computeSampleCandidate(options, reqWidth, reqHeight);
        int roundedSize;
        // Candidates up to 8 round up to the next power of two, so 3 becomes 4 and 5 becomes 8;
        // larger ones round up to a multiple of 8, so 9 and 16 both give 16 and 17 gives 24.
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * lowerBound is the smallest sample that keeps the decoded pixel count at or under
     * maxNumOfPixels; upperBound is the largest that keeps both sides at least minSideLength. For
     * 4000x3000 with 1000 and 1,000,000: lowerBound is ceil(sqrt(12)) = 4, upperBound is min(4, 3)
     * = 3.
     */
    private static int computeSampleCandidate(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = (maxNumOfPixels == -1) ? 1 :
                (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 :
                (int) Math.min(Math.floor(w / minSideLength),
                        Math.floor(h / minSideLength));

        // In the 4000x3000 example, 3 < 4, so 4 is returned and the pixel cap wins over the side
        // length.
        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        // With both limits off the answer is 1, and with only the pixel cap it is lowerBound;
        // otherwise upperBound is used even when a pixel cap was also given and is met.
        if ((maxNumOfPixels == -1) &&
                (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * load image uri to a sampled bitmap; when isImage is set the result is scaled to minSideLength
     */
    public static Bitmap loadScaledBitmap(Context context, Uri imageUri, int minSideLength, int maxNumOfPixels, boolean isImage) {
        if (imageUri == null) {
            return null;
        }

        // The first pass only reads the header; inJustDecodeBounds makes decodeStream fill
        // outWidth and outHeight without allocating pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        ErrorReporter2 mErrorReporter = new ErrorReporter2(context);

        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(imageUri);
            BitmapFactory.decodeStream(in, null, options);
        } catch (FileNotFoundException e) {
            // Each failure kind stores its own code in AppState.cameraId (200, 203 or 204), logs
            // through ErrorReporter2 and returns null; the same codes are used again in the second
            // pass.
            AppState.cameraId = 200;
            mErrorReporter.logException(e, false);
            e.printStackTrace();
            return null;
        } catch (NullPointerException e) {
            AppState.cameraId = 203;
            mErrorReporter.logException(e, false);
            e.printStackTrace();
            return null;
        } catch (SecurityException e) {
            AppState.cameraId = 204;
            mErrorReporter.logException(e, false);
            e.printStackTrace();
            return null;
        } finally {
            if (in !=null){
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        Log.d(TAG, "source with:" + options.outWidth + " height:" + options.outHeight);
        options.inJustDecodeBounds = false;
        // Trace 4000x3000 with minSideLength 1000 and maxNumOfPixels -1: the candidate is 3,
        // rounded up to 4, which would shrink the short side to 750.
        options.inSampleSize = calculateInSampleSize(options, minSideLength, maxNumOfPixels);
        // When the rounded sample would drop the short side below minSideLength, the sample is
        // lowered by one, so the 4 from the trace above becomes 3. BitmapFactory rounds a sample
        // down to a power of two, so 3 decodes at 2, giving 2000x1500.
        if (isImage && Math.min(options.outHeight, options.outWidth) > minSideLength && Math.min(options.outHeight, options.outWidth) / options.inSampleSize < minSideLength && minSideLength!=-1 && options.inSampleSize > 1){
            --options.inSampleSize;
        }

        Log.d(TAG, "inSampleSize:" + options.inSampleSize);
        InputStream in1 = null;
        try {
            // A new stream is opened because the bounds pass has already read the first one.
            in1 = context.getContentResolver().openInputStream(imageUri);
            Bitmap bitmap = BitmapFactory.decodeStream(in1, null, options);
            if (in1 != null) {
                try {
                    in1.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The sampled bitmap is then scaled exactly: 2000x1500 at ratio 1000/1500 gives
            // 1333x1000. The intermediate is recycled only when scaling produced a result. If
            // decodeStream returned null, scaleToMinSide also returns null and that null bitmap is
            // returned.
            if (minSideLength != -1 && isImage) {
                Bitmap scaledBitmap = scaleToMinSide(bitmap, minSideLength);
                if (scaledBitmap != null) {
                    recycleBitmap(bitmap);
                    return scaledBitmap;
                }
            }
            return bitmap;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            mErrorReporter.logException(e, false);
            AppState.cameraId = 200;
            return null;
        } catch (NullPointerException e) {
            e.printStackTrace();
            mErrorReporter.logException(e, false);
            AppState.cameraId = 203;
            return null;
        } catch (SecurityException e) {
            e.printStackTrace();
            mErrorReporter.logException(e, false);
            AppState.cameraId = 204;
            return null;
        } finally {
            if (in1 != null) {
                try {
                    in1.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * load raw resource to a sampled bitmap
     */
    public static Bitmap decodeRawResource(Context mContext, int resId, int minSideLength, int maxNumOfPixels) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // There is no catch here, so an invalid resId makes openRawResource throw straight to the
        // caller.
        options.inJustDecodeBounds = true;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        InputStream is = mContext.getResources().openRawResource(resId);
        BitmapFactory.decodeStream(is, null, options);

        try {
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        is = mContext.getResources().openRawResource(resId);

        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateInSampleSize(options, minSideLength, maxNumOfPixels);
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
        try {
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * rotate bitmap by the given degrees
     */
    public static Bitmap rotateBitmap(Bitmap bm, float degree) {
        Matrix m = new Matrix();
        // Bitmap.createBitmap sizes the result to the bounding box of the rotated image, so 90
        // degrees swaps width and height; the true argument turns on filtering for angles that are
        // not multiples of 90.
        m.postRotate(degree);
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);

    }

    /**
     * scale bitmap by separate ratios for width and height
     */
    public static Bitmap scaleBitmap(Bitmap image, float ratioW, float ratioH) {
        if (image == null || image.isRecycled())
            return null;

        // Sizes are truncated, so 101 pixels at 0.5 gives 50; a ratio that truncates a side to 0
        // makes Bitmap.createBitmap throw.
        int w = (int) (image.getWidth() * ratioW);
        int h = (int) (image.getHeight() * ratioH);
        Bitmap target = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(target);
        // Filtering is switched on both through the canvas draw filter and through the paint, so
        // the scaled draw is smoothed either way.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Matrix matrix = new Matrix();
        matrix.postScale(ratioW, ratioH);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        canvas.drawBitmap(image, matrix, paint);
        return target;
    }

    /**
     * scale bitmap with same ratio for width and height
     */
    public static Bitmap scaleBitmapUniform(Bitmap bm, float ratio) {

        return scaleBitmap(bm, ratio, ratio);
    }

    /**
     * scale bitmap so that its shorter side equals minsideLength
     */
    public static Bitmap scaleToMinSide(Bitmap image, int minsideLength) {
        if (image == null || image.isRecycled())
            return null;

        // The ratio can exceed 1, so a short side smaller than minsideLength is upscaled;
        // 2000x1500 to 1000 gives a ratio of about 0.667 and 1333x1000.
        float ratio = 1.0f * minsideLength / Math.min(image.getWidth(), image.getHeight());

        return scaleBitmapUniform(image, ratio);
    }

    /**
     * mode: 0 horizontal mirror, 1 vertical mirror
     */
    public static Bitmap flipBitmap(Bitmap image, int mode) {
        // Any other mode returns the same instance rather than a copy, so the caller must not
        // recycle both.
        if (mode != 0 && mode != 1)
            return image;
        int w = image.getWidth();
        int h = image.getHeight();

        Matrix matrix = new Matrix();
        switch (mode) {
            case 0:
                // Mirroring around x = 0 moves the image to negative x, and translating by w
                // brings it back: for w = 100, column 0 lands at 100 and column 100 at 0.
                matrix.postScale(-1, 1);   //horizontal mirror
                matrix.postTranslate(w, 0);
                break;
            case 1:
                matrix.postScale(1, -1);   //vertical mirror
                matrix.postTranslate(0, h);
                break;
            default:
                break;
        }

        Bitmap target = Bitmap.createBitmap(w, h, Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        canvas.drawBitmap(image, matrix, paint);

        return target;

    }

    /**
     * crop center rect of bitmap
     */
    public static Bitmap cropCenter(Bitmap src, int dst_w, int dst_h) {

        // Each target side is clamped to the source, so the crop can never be larger than the
        // source.
        int dst_width = Math.min(dst_w, src.getWidth());
        int dst_height = Math.min(dst_h, src.getHeight());
        Bitmap cropBM = Bitmap.createBitmap(dst_width, dst_height, src.getConfig());

        Canvas canvas = new Canvas(cropBM);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Negative offsets shift the source so its centre meets the crop centre: a 400x300 source
        // cropped to 200x200 is drawn at (-100, -50). Integer division drops half a pixel on odd
        // differences.
        canvas.drawBitmap(src, (dst_width - src.getWidth()) / 2, (dst_height - src.getHeight()) / 2, paint);

        return cropBM;

    }

    /**
     * crop img to circle shape
     *
     * @param border color used to draw the circle mask
     */
    public static Bitmap toCircle(Bitmap src, int border) {
        int width = src.getWidth();
        int height = src.getHeight();
        int min = ((width > height) ? height : width);
        Log.e(TAG, "circleBitmap:(" + width + "," + height + ")");
        Bitmap circleBitmap = Bitmap.createBitmap(min, min, Config.ARGB_8888);

        Canvas canvas = new Canvas(circleBitmap);
        Paint paint = new Paint();
        paint.setColor(border);
        paint.setAntiAlias(true);
        // The circle is the mask: with SRC_IN the source keeps only the pixels where the circle is
        // drawn, scaled by the circle's alpha, so only the alpha of border shows in the result,
        // not its RGB.
        canvas.drawCircle(min / 2, min / 2, min / 2, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The source is centred on the square: 400x300 gives min 300, left -50 and top 0.
        int left = (min == width) ? 0 : -(width - min) / 2;
        int top = (min == height) ? 0 : -(height - min) / 2;
        canvas.drawBitmap(src, left, top, paint);
        return circleBitmap;
    }

    /**
     * crop img to round rectangle shape
     */
    public static Bitmap toRoundRectangle(Bitmap src, int width, int height, float roundSize, int borderColor) {
        int bmpwidth = src.getWidth();
        int bmpheight = src.getHeight();

        Log.e(TAG, "RoundRectangleBitmap:(" + bmpwidth + "," + bmpheight + ")");
        Bitmap RoundRectBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);

        Canvas canvas = new Canvas(RoundRectBitmap);
        Paint paint = new Paint();
        paint.setColor(borderColor);
        paint.setAntiAlias(true);
        RectF rect = new RectF(0, 0, width, height);
        canvas.drawRoundRect(rect, roundSize, roundSize, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // These offsets centre the source on the output; a source smaller than the target gives
        // positive offsets and leaves transparent edges outside it.
        int left = -(bmpwidth - width) / 2;
        int top = -(bmpheight - height) / 2;
        canvas.drawBitmap(src, left, top, paint);
        return RoundRectBitmap;
    }

    /**
     * get bitmap size
     */
    public static Size decodeImageSize(Context context, Uri imgUri) {
        if (imgUri == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(imgUri);
            BitmapFactory.decodeStream(in, null, options);
            // The size is returned even when the header could not be read, in which case
            // BitmapFactory reports -1 for both sides.
            return new Size(options.outWidth, options.outHeight);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        } catch (SecurityException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * The checks let this be called on null or on a bitmap that was already recycled.
     */
    public static void recycleBitmap(Bitmap originImage) {
        if (originImage != null && !originImage.isRecycled()) {
            originImage.recycle();
        }
    }

    public static boolean isBitmapAlive(Bitmap image) {
        if (image != null && !image.isRecycled()) {
            return true;
        }
        return false;
    }

    /**
     * Returns the largest power of two that keeps both halved sides above reqWidth and reqHeight:
     * 4000x3000 against 1000x1000 passes at 1 (1500, 2000), then stops at 2 (750), giving 2.
     */
    public static int calculatePowerOfTwoSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // The loop needs both halved sides to stay larger, so a 4000x800 image against 1000x1000
        // stays at 1 because half of 800 is 400.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Each OutOfMemoryError doubles options.inSampleSize and tries again. This changes the
     * caller's options object, so the larger value stays after return. With maxTry 2, attempts run
     * at counts 0, 1 and 2, so there are maxTry + 1 tries in all.
     */
    public static Bitmap decodeWithRetry(Context context, Uri imageUri, BitmapFactory.Options options, int maxTry) {
        Bitmap bitmap = null;
        int count = 0;
        do {
            try {
                bitmap = decodeUri(context, imageUri, options);
                // A null decode or an exception other than OutOfMemoryError ends the method at
                // once with null, without retrying.
                if (bitmap == null) {
                    return null;
                }
                break;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                options.inSampleSize = options.inSampleSize << 1;
                bitmap = null;
                ++count;
            } catch (NullPointerException e) {
                e.printStackTrace();
                return null;
            } catch (SecurityException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } while (bitmap == null && maxTry >= count);

        if (bitmap == null) {
            // When every attempt ran out of memory, the failure is handed back to the caller as a
            // new OutOfMemoryError.
            throw new OutOfMemoryError();
        }

        return bitmap;
    }

    /**
     * OutOfMemoryError is an Error and is not caught here, so it reaches the retry helpers; the
     * listed exceptions return null instead.
     */
    public static Bitmap decodeUri(Context context, Uri imageUri,
                                   BitmapFactory.Options options) {
        Log.e("ImageUtils", "LoadBitmap");
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(imageUri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        } catch (SecurityException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same loop as decodeWithRetry, except that it asks for garbage collection before each retry
     * at the doubled sample size.
     */
    public static Bitmap decodeWithRetryAndGc(Context context, Uri imageUri, BitmapFactory.Options options, int maxTry) {
        Bitmap bitmap = null;
        int count = 0;
        do {
            try {
                bitmap = decodeUri(context, imageUri, options);
                if (bitmap == null) {
                    return null;
                }
                break;
            } catch (OutOfMemoryError e) {
                System.gc();
                e.printStackTrace();
                options.inSampleSize = options.inSampleSize << 1;
                bitmap = null;
                ++count;
            } catch (NullPointerException e) {
                e.printStackTrace();
                return null;
            } catch (SecurityException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } while (bitmap == null && maxTry >= count);

        if (bitmap == null) {
            throw new OutOfMemoryError();
        }

        return bitmap;
    }

    /**
     * load resource to bitmap, returning null on any failure
     */
    public static Bitmap decodeResourceSafe(Resources res, int resId) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeResource(res, resId);
            return bitmap;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * The blur itself comes from StackBlurner; any Exception it throws is printed and the method
     * returns null.
     */
    public static Bitmap blurBitmap(Context context, Bitmap image, int blurRadius) {
        Bitmap outputBitmap = null;
        StackBlurner stackBlurManager = new StackBlurner(image);
        try {
            outputBitmap = stackBlurManager.blur(blurRadius);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outputBitmap;
    }

    /**
     * Creation is tried up to three times, with two System.gc requests before each retry. The flag
     * is cleared after a good second attempt so that the check after it passes. The third result
     * is returned as is, and it is null if that attempt also threw.
     */
    public static Bitmap createBitmapSafe(int width, int height, Config config) {
        Bitmap bitmap = null;
        boolean isOutOfMemory = false;
        try {
            bitmap = Bitmap.createBitmap(width, height, config);
        } catch (Throwable e) {
            e.printStackTrace();
            isOutOfMemory = true;
        }

        if (bitmap != null && !isOutOfMemory) {
            return bitmap;
        } else {
            System.gc();
            System.gc();
        }

        try {
            bitmap = Bitmap.createBitmap(width, height, config);
            isOutOfMemory = false;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (bitmap != null && !isOutOfMemory) {
            return bitmap;
        } else {
            System.gc();
            System.gc();
        }

        try {
            bitmap = Bitmap.createBitmap(width, height, config);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * A 64x64 tile filled with one colour, or null when even createBitmapSafe could not allocate
     * it.
     */
    public static Bitmap createColorBitmap(int color) {
        int width = 64;
        int height = 64;
        Bitmap colorBitmap = createBitmapSafe(width, height, Config.ARGB_8888);
        if (!isBitmapAlive(colorBitmap)) {
            return null;
        }
        Canvas canvas = new Canvas(colorBitmap);
        canvas.drawColor(color);
        return colorBitmap;
    }

    public static void copyExifAttributes(final String inputFile, final String outputFile) {
        try {
            ExifInterface inputEi = new ExifInterface(inputFile);
            ExifInterface outputEi = new ExifInterface(outputFile);
            // DateTime is set to the time of the copy, not taken from the input, in the EXIF
            // "yyyy:MM:dd HH:mm:ss" form.
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");

            outputEi.setAttribute(ExifInterface.TAG_DATETIME, dateFormatter.format(new Date()));
            // Only flash, GPS position and reference, make, model and white balance are copied,
            // and each one only when the input has it.
            if (inputEi.getAttribute(ExifInterface.TAG_FLASH) != null)
                outputEi.setAttribute(ExifInterface.TAG_FLASH, inputEi.getAttribute(ExifInterface.TAG_FLASH));
            if (inputEi.getAttribute(ExifInterface.TAG_GPS_LATITUDE) != null)
                outputEi.setAttribute(ExifInterface.TAG_GPS_LATITUDE, inputEi.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
            if (inputEi.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF) != null)
                outputEi.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, inputEi.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
            if (inputEi.getAttribute(ExifInterface.TAG_GPS_LONGITUDE) != null)
                outputEi.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, inputEi.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
            if (inputEi.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF) != null)
                outputEi.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, inputEi.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
            if (inputEi.getAttribute(ExifInterface.TAG_MAKE) != null)
                outputEi.setAttribute(ExifInterface.TAG_MAKE, inputEi.getAttribute(ExifInterface.TAG_MAKE));
            if (inputEi.getAttribute(ExifInterface.TAG_MODEL) != null)
                outputEi.setAttribute(ExifInterface.TAG_MODEL, inputEi.getAttribute(ExifInterface.TAG_MODEL));
            if (inputEi.getAttribute(ExifInterface.TAG_WHITE_BALANCE) != null)
                outputEi.setAttribute(ExifInterface.TAG_WHITE_BALANCE, inputEi.getAttribute(ExifInterface.TAG_WHITE_BALANCE));

            // The attributes are written back into outputFile; an IOException from reading either
            // file or from saving is printed and ignored.
            outputEi.saveAttributes();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static Uri saveBitmapToFile(Bitmap bitmap, File file) {
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            long start = System.currentTimeMillis();
            // The JPEG is written to the file's absolute path; any Exception from creating the
            // file or compressing leads to a null Uri.
            TurboJpegEngine.compressBitmapToFile(bitmap, file.getAbsolutePath(), true);
            Log.d(TAG, "save file " + file.getAbsolutePath() + " used:" + (System.currentTimeMillis() - start) + "ms");
            return Uri.fromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Bitmap scaleToFit(final Bitmap image, int targetWidth, int targetHeight) {
        // The smaller of the two ratios keeps the whole image inside the target: 4000x3000 into
        // 1000x1000 uses 0.25 and gives 1000x750. A ratio above 1 returns the same instance, so
        // the image is never enlarged, while a ratio of exactly 1 still makes a copy.
        float ratio = Math.min(1.0f * targetWidth / image.getWidth(), 1.0f * targetHeight / image.getHeight());
        if (ratio > 1) {
            return image;
        }
        return scaleBitmapUniform(image, ratio);
    }

    public static Bitmap cropRect(Bitmap bitmap, final RectF rectf) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // rectf holds fractions of the bitmap size, so 0.5 on a 1000-pixel-wide image gives a
        // 500-pixel crop.
        int cropWidth = (int) (w * rectf.width());
        int cropHeight = (int) (h * rectf.height());
        // Sizes within 2 pixels of each other are made square: 500 by 498 becomes 498x498. The
        // source rect keeps its own size, so drawing it into the square stretches it slightly.
        if (Math.abs(cropWidth - cropHeight) < 3) {
            cropWidth = Math.min(cropWidth, cropHeight);
            cropHeight = cropWidth;
        }
        Rect srcRect = new Rect((int) (w * rectf.left),
                (int) (h * rectf.top), (int) (w * rectf.right),
                (int) (h * rectf.bottom));
        Bitmap cropped = Bitmap.createBitmap(cropWidth, cropHeight,
                Config.ARGB_8888);
        Canvas canvas = new Canvas(cropped);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        Rect dstRect = new Rect(0, 0, cropWidth, cropHeight);
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
        // The input bitmap is recycled here, so the caller must not draw or recycle it again.
        bitmap.recycle();
        return cropped;

    }

    public static Bitmap applyAlpha(Bitmap src, int alpha) {
        Bitmap target = Bitmap.createBitmap(src.getWidth(),
                src.getHeight(), Config.ARGB_8888);
        Canvas tmpCanvas = new Canvas(target);
        // The new bitmap is cleared to fully transparent, then the source is drawn with the paint
        // alpha (0 to 255), so 128 gives about half opacity.
        tmpCanvas.drawARGB(0, 0, 0, 0);
        Paint mPaint = new Paint();
        mPaint.setAlpha(alpha);
        tmpCanvas.drawBitmap(src, 0f, 0f, mPaint);
        return target;
    }
}
