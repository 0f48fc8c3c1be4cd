/*
 * Gathers camera helpers: a process-wide instance that builds image file names from timestamps,
 * the JPEG rotation for a camera and device orientation, and the check that decides whether the
 * custom camera is used. The file namer keeps the last second and a counter between calls. Names
 * within one second get distinct suffixes as long as every call goes through the synchronized
 * nextFileName.
 */
package com.seltavio.beautycamera.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;

import com.seltavio.beautycamera.R;
import com.seltavio.beautycamera.settings.Preferences;
import com.seltavio.beautycamera.util.AppContext;
import com.seltavio.util.AppHelper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class CameraUtils {

    /**
     * Compared as prefixes of Build.MODEL, so variants of a listed model match too.
     */
    public static final List<String> blacklistedModels = Arrays.asList(
            "GT-S5301");

    /**
     * The instance, with its name pattern from resources, is built on the first getInstance call.
     * JVM class initialisation makes this happen once, even across threads.
     */
    private static class InstanceHolder {
        private static final CameraUtils INSTANCE = new CameraUtils(AppContext.getInstance().getContext());
    }

    public static CameraUtils getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private final TimestampNamer fileNamer;

    private CameraUtils(Context context) {
        this.fileNamer = new TimestampNamer(context.getString(R.string.image_file_name_format));
    }

    public String nextFileName(long timestamp) {
        // SimpleDateFormat and the counter are not thread-safe, so all formatting is serialised on
        // the namer.
        synchronized (fileNamer) {
            return fileNamer.formatTimestamp(timestamp);
        }
    }

    private static class TimestampNamer {
        private long lastTime;
        private int counter;
        private final SimpleDateFormat formatter;

        public TimestampNamer(String pattern) {
            this.formatter = new SimpleDateFormat(pattern);
        }

        /**
         * Times in the same whole second as lastTime get an increasing suffix, and a new second
         * resets it. Example: 5000 ms gives the plain name, 5400 gives name_1, 5999 gives name_2,
         * and 6000 gives the plain name again with lastTime 6000.
         */
        public String formatTimestamp(long time) {
            String name = formatter.format(new Date(time));
            if (time / 1000 == lastTime / 1000) {
                counter++;
                name = name + "_" + counter;
            } else {
                lastTime = time;
                counter = 0;
            }
            return name;
        }
    }

    /**
     * A surfaceRotation of -1 yields 0, and the index must be valid for CameraHolder's info array.
     * Front cameras use orientation minus device rotation, back cameras orientation plus it, both
     * mod 360. Example: a back camera at 90 with the device at 90 gives 180; a front camera at 270
     * with the device at 90 also gives 180.
     */
    public static int getPreviewRotation(int selectedCameraIndex, int surfaceRotation) {
        int cameraRotation = 0;

        if (surfaceRotation != -1) {
            CameraHolder cameraHolder = CameraHolder.getInstance();
            Camera.CameraInfo[] cameraInfos = cameraHolder.getCameraInfos();
            Camera.CameraInfo cameraInfo = cameraInfos[selectedCameraIndex];
            boolean frontCompensation = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;

            if (frontCompensation) {
                cameraRotation = (cameraInfo.orientation - surfaceRotation + 360) % 360;
            } else {
                cameraRotation = (cameraInfo.orientation + surfaceRotation) % 360;
            }
        }

        return cameraRotation;
    }

    /**
     * All three must hold: the camera API is available, the model matches no blacklisted prefix,
     * and the "CustomCamera" preference is true, which is its default.
     */
    public static boolean isCustomCameraEnabled() {
        if (AppHelper.isCameraApiAvailable() &&
        	    !matchesAnyPrefix(blacklistedModels, Build.MODEL) &&
        	    Preferences.getBoolean(AppContext.getInstance().getContext() , "CustomCamera", true)) {
            return true;
        }
        return false;
    }

    /**
     * True when theString begins with some list entry. Entry "GT-S5301" matches "GT-S5301" and
     * "GT-S5301L", but not "GT-S53". A null list or a null string gives false.
     */
    public static boolean matchesAnyPrefix(List<String> theList,
            String theString) {
        if (theList == null || theString == null) {
            return false;
        }
        for (String entry : theList) {
            if (theString.startsWith(entry)) {
                return true;
            }
        }
        return false;
    }

}
