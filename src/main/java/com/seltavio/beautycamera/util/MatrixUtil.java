package com.seltavio.beautycamera.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class MatrixUtil {

    /**
     * Reads back the text of Arrays.toString(float[]), for example "[1.0, 0.0, 0.0]".
     */
    public static float[] parseMatrix(String text) {
        String[] parts = text.substring(1, text.length() - 1).split(",");
        float[] values = new float[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Float.parseFloat(parts[i].trim());
        }
        return values;
    }

    /**
     * Asks the media scanner to add a saved photo, so the gallery shows it.
     */
    public static void notifyFileSaved(Context context, Uri uri) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }

    public static void notifyFileSaved(Context context, String path) {
        notifyFileSaved(context, Uri.fromFile(new File(path)));
    }
}
