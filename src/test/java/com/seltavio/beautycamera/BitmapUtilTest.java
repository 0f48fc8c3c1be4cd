/*
 * Robolectric tests for the bitmap helpers: decoding a file Uri at a reduced size, reading the
 * EXIF orientation and turning a bitmap to match it, and the rounding and angle maths in
 * GeometryUtil. The first two tests build their input files with the jpeg helper, which writes
 * into the application's cache directory.
 */
package com.seltavio.beautycamera;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.ExifInterface;
import android.net.Uri;

import com.seltavio.beautycamera.util.BitmapUtil;
import com.seltavio.beautycamera.util.BitmapUtils;
import com.seltavio.beautycamera.util.GeometryUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes a width by height image, filled with one opaque colour, into the cache directory as a
     * quality-90 JPEG named name, and replaces any file of that name. The colour only makes the
     * image non-empty.
     */
    static File jpeg(Context context, String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void scaledDecodeBringsTheShortSideToTheAskedLength() throws Exception {
        // The source is 1600 by 1200 and 300 is asked for, so the short side (the height) becomes
        // 300 and the width keeps the 4:3 ratio: 300 × 1600 / 1200 = 400.
        Bitmap bitmap = BitmapUtil.loadScaledBitmap(context, Uri.fromFile(jpeg(context, "big.jpg", 1600, 1200)), 300, -1, true);
        assertEquals(300, bitmap.getHeight());
        assertEquals(400, bitmap.getWidth());
        // A Uri that names no readable file makes loadScaledBitmap return null instead of
        // throwing.
        assertEquals(null, BitmapUtil.loadScaledBitmap(context, Uri.fromFile(new File("/nonexistent.jpg")), 300, -1, true));
    }

    @Test
    public void exifOrientationTurnsThePicture() throws Exception {
        File file = jpeg(context, "turned.jpg", 400, 300);
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        // The standard EXIF orientation value 6 marks a picture to be turned a quarter turn, so
        // getExifRotation reports 90.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        assertEquals(90, BitmapUtils.getExifRotation(file.getAbsolutePath()));
        // A quarter turn swaps the sides, so the 400 by 300 bitmap comes back 300 by 400.
        Bitmap turned = BitmapUtils.correctOrientation(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888), file.getAbsolutePath());
        assertEquals(300, turned.getWidth());
        assertEquals(400, turned.getHeight());
        // No EXIF orientation leaves the picture as it is.
        assertEquals(0, BitmapUtils.getExifRotation(jpeg(context, "plain.jpg", 40, 30).getAbsolutePath()));
    }

    @Test
    public void geometry() {
        // These expected values fix the rounding: 2.4 gives 2, while 2.6 gives 4 and -2.6 gives
        // -4. Results are even, and mirror about zero.
        assertEquals(2, GeometryUtil.roundEven(2.4));
        assertEquals(4, GeometryUtil.roundEven(2.6));
        assertEquals(-4, GeometryUtil.roundEven(-2.6));
        // These values fix the angle convention in degrees: towards +x is 90, towards -x is 270,
        // and (1, -1) gives 45. The 0.01 tolerance absorbs float error.
        assertEquals(270f, GeometryUtil.angleBetween(new PointF(0, 0), new PointF(-1, 0)), 0.01f);
        assertEquals(90f, GeometryUtil.angleBetween(new PointF(0, 0), new PointF(1, 0)), 0.01f);
        assertEquals(45f, GeometryUtil.angleOf(new PointF(1, -1)), 0.01f);
    }
}
