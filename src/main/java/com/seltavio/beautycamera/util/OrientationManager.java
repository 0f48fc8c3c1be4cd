/*
 * Lazily created singleton that tracks device rotation snapped to 0, 90, 180 or 270, fed by an
 * OrientationEventListener. Construction reads AppContext, so AppContext.init must run before the
 * first getInstance. Readings arrive only after updateListening enables the listener.
 * getDeviceOrientation returns the last snapped value, which is 0 until a change is seen.
 */
package com.seltavio.beautycamera.util;

import android.hardware.SensorManager;
import android.util.Log;
import android.view.OrientationEventListener;

public class OrientationManager {

    private final String tag = "OrientationManager";

    private int deviceOrientation = 0;

    private OrientationEventListener listener;

    private OrientationManager(){
        listener = new OrientationEventListener(AppContext.getInstance().getContext(), SensorManager.SENSOR_DELAY_UI) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Unknown readings, such as when the device lies flat, are treated as 0 degrees.
                if (orientation == ORIENTATION_UNKNOWN) {
                    orientation = 0;
                }
                int newOrientation = computeOrientation(orientation, deviceOrientation);
                if (deviceOrientation == newOrientation) {
                    return;
                }
                deviceOrientation = newOrientation;
                Log.e(tag, "mDeviceOrientation=" + deviceOrientation);
            }
        };
    }

    public static int computeOrientation(int currentOrientation, 
                                         int deviceOrientation) 
    {
        boolean isOrientationChanged = false;
        // A device orientation of -1 forces a snap; this class never passes it, since
        // deviceOrientation starts at 0.
        if (deviceOrientation == -1) {
            isOrientationChanged = true;
        } else {
            int dist = Math.abs(currentOrientation - deviceOrientation);
            // Distance is measured around the circle, so readings of 350 and 10 are 20 apart, not
            // 340.
            dist = Math.min(dist, 360 - dist);
            // The threshold of 50 exceeds the 45 degrees to the snap boundary, so readings near a
            // boundary do not flip back and forth. From 90, a reading of 135 keeps 90, while 140
            // snaps to (185 / 90) * 90 = 180.
            isOrientationChanged = (dist >= 50);
        }
        if (isOrientationChanged) {
            // Rounds to the nearest multiple of 90, wrapping 360 to 0: 330 gives 375 / 90 * 90 =
            // 360, and % 360 makes it 0.
            return (((currentOrientation + 45) / 90 * 90) % 360);
        }
        return deviceOrientation;
    }

    /**
     * The holder class is initialized on the first getInstance, which creates the single instance
     * lazily, with class loading ensuring it is built only once.
     */
    private static class InstanceHolder {
        private static OrientationManager INSTANCE = new OrientationManager();
    }

    public static OrientationManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Enables sensor delivery only when the device can detect orientation, and disables it
     * otherwise.
     */
    public void updateListening() {
        if (listener.canDetectOrientation()) {
            listener.enable();
        } else {
            listener.disable();
        }
    }

    public int getDeviceOrientation() {
        return deviceOrientation;
    }
    
}
