// Stand-in for the stack blur library's com.beautycamera.stackblur.StackBlurner: a stack blur in
// plain Java.
package com.beautycamera.stackblur;

import android.graphics.Bitmap;

public class StackBlurner {

    private final Bitmap image;

    public StackBlurner(Bitmap image) {
        this.image = image;
    }

    /**
     * A blurred copy of the image; the image itself is left as it is. Each pixel becomes the
     * average of the pixels within radius of it, weighted radius + 1 - distance along each axis
     * (a stack blur). The kernel is applied as two running box sums per axis, one over the
     * radius + 1 pixels from a pixel forwards and one over the radius + 1 pixels backwards;
     * pixels past the edges repeat the edge pixel.
     */
    public Bitmap blur(int radius) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        if (radius > 0) {
            int[] line = new int[Math.max(width, height)];
            int[] sums = new int[Math.max(width, height) + radius];
            for (int y = 0; y < height; y++) {
                blurLine(pixels, y * width, 1, width, radius, line, sums);
            }
            for (int x = 0; x < width; x++) {
                blurLine(pixels, x, width, height, radius, line, sums);
            }
        }
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * Blurs the count pixels at offset, offset + step, ... in place, one 8-bit channel at a time.
     * line and sums are work arrays of at least count and count + radius entries.
     */
    private static void blurLine(int[] pixels, int offset, int step, int count, int radius, int[] line, int[] sums) {
        int[] result = new int[count];
        int weight = (radius + 1) * (radius + 1);
        for (int shift = 0; shift <= 24; shift += 8) {
            for (int i = 0; i < count; i++) {
                line[i] = (pixels[offset + i * step] >>> shift) & 0xff;
            }
            // Forward box: sums[p + radius] = line[p] + ... + line[p + radius], for p from
            // -radius on.
            int sum = (radius + 1) * line[0];
            for (int p = -radius; p < count; p++) {
                sums[p + radius] = sum;
                sum += line[Math.min(p + radius + 1, count - 1)] - line[Math.max(p, 0)];
            }
            // Backward box over the forward sums: the sums of p = i - radius ... i.
            sum = 0;
            for (int j = 0; j <= radius; j++) {
                sum += sums[j];
            }
            for (int i = 0; i < count; i++) {
                result[i] |= (sum / weight) << shift;
                if (i + 1 < count) {
                    sum += sums[i + radius + 1] - sums[i];
                }
            }
        }
        for (int i = 0; i < count; i++) {
            pixels[offset + i * step] = result[i];
        }
    }
}
