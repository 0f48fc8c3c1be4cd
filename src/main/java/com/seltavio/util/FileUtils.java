package com.seltavio.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * Where tracker.log is kept.
     */
    public static File getStorageDir(Context context) {
        return context.getFilesDir();
    }

    /**
     * The beautify work folder (origin, preview, .share, .BC, .fake), created when missing.
     */
    public static File getWorkDir(Context context) {
        File dir = new File(context.getFilesDir(), "work");
        dir.mkdirs();
        return dir;
    }

    /**
     * The folder of camera captures that are not kept in the photo save path, created when
     * missing.
     */
    public static File getCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "capture");
        dir.mkdirs();
        return dir;
    }

    /**
     * Deletes a file, or a folder with its content. Hidden files inside a folder stay: the work
     * dir's ".share" is the copy of a shared or viewed image that is still being edited when the
     * work dir is emptied.
     */
    public static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (!child.isHidden()) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static void writeBytes(byte[] data, File file) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(data);
        } catch (IOException e) {
            // Unchecked, so that a failed write reaches the caller's error path.
            throw new RuntimeException(e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
