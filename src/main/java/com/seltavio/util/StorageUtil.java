package com.seltavio.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtil {

    public static boolean isValidDirectory(String path) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() && dir.canWrite();
    }

    /**
     * The BeautyCamera folder in the shared pictures folder, created when missing.
     */
    public static File getDefaultSaveDirectory(Context context) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "BeautyCamera");
        dir.mkdirs();
        return dir;
    }
}
