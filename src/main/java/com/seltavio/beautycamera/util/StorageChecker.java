package com.seltavio.beautycamera.util;

import android.os.Build;

public class StorageChecker {
    /**
     * Whether the camera preview offers live smoothing. Nothing in the app turns it off.
     */
    public static boolean smoothSupported = true;

    /**
     * True when storage access is a runtime permission (Android 6.0 and later).
     */
    public static boolean check() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
