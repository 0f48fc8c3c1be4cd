/*
 * Checks runtime permission grants through PermissionsDispatcher's PermissionUtils. Storage needs
 * both read and write external storage, and camera needs CAMERA.
 */
package com.seltavio.beautycamera.util;

import android.Manifest;
import android.content.Context;

import permissions.dispatcher.PermissionUtils;

public class PermissionUtil {

    private static final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * True only when every permission in the array is granted.
     */
    public static boolean hasStoragePermission(Context context) {
        return PermissionUtils.hasSelfPermissions(context, storagePermissions);
    }

    private static final String[] cameraPermissions = {
            Manifest.permission.CAMERA
    };
    
    public static boolean hasCameraPermission(Context context) {
        return PermissionUtils.hasSelfPermissions(context, cameraPermissions);
    }


}
