package com.seltavio.beautycamera.developer;

import android.os.Build;

public class DeviceInfo {

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
