package com.seltavio.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {
    // Free MB on external storage as last measured; -1 until the first measure.
    private static long freeSpaceMb = -1;

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Compares with the free space measured by the last updateStorageInfo, measuring it first
     * when it has not been measured yet.
     */
    public static boolean hasEnoughSpace(int mb) {
        if (freeSpaceMb < 0) {
            updateStorageInfo(null);
        }
        return freeSpaceMb >= mb;
    }

    /**
     * Measures the free space again, after a save has used some.
     */
    public static void updateStorageInfo(Context context) {
        freeSpaceMb = Environment.getExternalStorageDirectory().getUsableSpace() / 1024 / 1024;
    }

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
