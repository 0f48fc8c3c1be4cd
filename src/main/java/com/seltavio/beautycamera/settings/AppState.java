/*
 * Holds process-wide state in mutable static fields that any code importing this class can read
 * and change. Values last only while the process lives: launched starts false, cameraType starts
 * UNKNOWN, activity starts null, and the other fields start at their Java defaults.
 */
package com.seltavio.beautycamera.settings;

import android.app.Activity;

import com.seltavio.beautycamera.camera.CameraFacing;
import com.seltavio.beautycamera.camera.entity.CameraProperties;

public class AppState {
   public static boolean launched = false;
   public static PhotoSource source;
   public static CameraFacing cameraType = CameraFacing.UNKNOWN;
   public static CameraProperties cameraProperties;
   public static int cameraId;
   public static Activity activity = null;
   public static boolean newUser;
   public static boolean resumed;

   public enum PhotoSource {
      NONE, CAMERA, GALLERY
   }
}
