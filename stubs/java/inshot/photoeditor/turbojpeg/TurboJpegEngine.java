// Stand-in for the native libjpeg-turbo encoder inshot.photoeditor.turbojpeg.TurboJpegEngine:
// JPEG encoding with the platform's Bitmap.compress.
package inshot.photoeditor.turbojpeg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class TurboJpegEngine {

    /**
     * Writes bitmap to path as a JPEG of quality 100. The flag was an option of the native
     * encoder that Bitmap.compress does not have.
     */
    public static void compressBitmapToFile(Bitmap bitmap, String path, boolean flag) throws IOException {
        OutputStream out = new FileOutputStream(path);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new IOException("JPEG encoding failed: " + path);
            }
        } finally {
            out.close();
        }
    }

    /**
     * The bitmap as JPEG bytes of the given quality, or null when it cannot be encoded. The flag
     * is as in compressBitmapToFile.
     */
    public static byte[] compressBitmap(Bitmap bitmap, int quality, boolean flag) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                return null;
            }
            return out.toByteArray();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
