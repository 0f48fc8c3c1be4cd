/*
 * Wraps the app's default SharedPreferences with typed get and put helpers, then builds named
 * settings on top of them, each bound to a fixed key. Every write goes through its own editor and
 * apply(), so it is queued asynchronously rather than blocking the caller. The daily save counter
 * depends on a stored date string that is checked on each read and increment. Camera sizes are
 * stored as text and parsed back into Size objects. AdConfig reads the ad strategy and debug
 * settings here when it chooses an interstitial strategy.
 */
package com.seltavio.beautycamera.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.seltavio.beautycamera.util.Size;
import com.seltavio.util.StorageUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Preferences {

   /**
    * Every helper below reads and writes this one default preferences file, so keys must stay
    * unique across all settings here.
    */
   public static SharedPreferences getPreferences(Context context) {
      return PreferenceManager.getDefaultSharedPreferences(context);
   }

   public static void putInt(Context context, String key, int value) {
      // apply() updates the in-memory values at once and writes to disk in the background, so a
      // following getInt already sees the new value.
      getPreferences(context).edit().putInt(key, value).apply();
   }

   public static int getInt(Context context, String key, int defValue) {
      return getPreferences(context).getInt(key, defValue);
   }


   public static boolean getBoolean(Context context, String key, boolean defValue) {
      return getPreferences(context).getBoolean(key, defValue);
   }

   public static void putBoolean(Context context, String key, boolean value) {
      getPreferences(context).edit().putBoolean(key, value).apply();
   }

   public static void putLong(Context context, String key, long value) {
      getPreferences(context).edit().putLong(key, value).apply();
   }

   public static long getLong(Context context, String key, long defValue) {
      return getPreferences(context).getLong(key, defValue);
   }


   public static void putString(Context context, String key, String value) {
      getPreferences(context).edit().putString(key, value).apply();
   }

   public static String getString(Context context, String key, String defValue) {
      return getPreferences(context).getString(key, defValue);
   }

   public static void setLastInterstitialTime(Context context, long time) {
      Preferences.putLong(context, "lidt", time);
   }

   public static void incrementShareTimes(Context context) {
      // Starts from 0 when the key is absent, so the first call stores 1; the read and the write
      // are two separate steps.
      int count = getShareTimes(context);
      count = count + 1;
      putInt(context, "ShareTimes", count);
   }

   public static int getShareTimes(Context context) {
      return getInt(context, "ShareTimes", 0);
   }

   public static void incrementDailySaveTimes(Context context) {
      // Resetting first zeroes a count left over from an earlier day before adding to it: a stored
      // 4 from yesterday becomes 0 and then 1 today.
      resetDailyCountIfNeeded(context);
      int count = getDailySaveTimes(context);
      count = count + 1;
      putInt(context, "DailySaveTimes", count);
   }

   private static void resetDailyCountIfNeeded(Context context) {
      // Days are compared as yyyy-MM-dd strings in the default time zone, so the count rolls over
      // at local midnight.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
      Calendar calendar = Calendar.getInstance();
      String today = sdf.format(calendar.getTime());
      String lastSaveDay = getString(context, "lsd", "");
      // When nothing is stored, the default "" never matches today, so the first call ever records
      // the date and zeroes the count.
      if (!today.equals(lastSaveDay)){
         putString(context, "lsd", today);
         putInt(context, "DailySaveTimes", 0);
      }
   }

   public static int getDailySaveTimes(Context context) {
      // Reading also resets the count, so on a new day this returns 0 even before any save is
      // counted.
      resetDailyCountIfNeeded(context);
      return getInt(context, "DailySaveTimes", 0);
   }


   public static boolean isRated(Context context) {
      return getBoolean(context , "Rated" , false);
   }

   public static void setRated(Context context) {
      putBoolean(context , "Rated" , true);

   }


   public static void setBackgroundType(Context context, int type) {
      putInt(context, "backgroundType", type);
   }


   public static boolean isClickSave(Context context){
      return getBoolean(context , "IsClickSave" , false);
   }

   public static void setClickSave(Context context,boolean isClickSave){
      putBoolean(context , "IsClickSave" , isClickSave);
   }


   public static boolean isCameraAsDefault(Context context) {
      return getBoolean(context , "CameraAsDefault" , false);
   }

   public static void setCameraAsDefault(Context context, boolean cameraAsDefault) {
      putBoolean(context , "CameraAsDefault" , cameraAsDefault);
   }

   public static boolean isSaveOrigin(Context context) {
      return getBoolean(context , "SaveOrigin"  , false);
   }

   public static void setSaveOrigin(Context context ,boolean flag){
      putBoolean(context , "SaveOrigin" , flag);
   }

   public static int getCountDownTime(Context context) {
      return getInt(context, "CountDownTime", 0);
   }

   public static void setCountDownTime(Context context, int seconds) {
      putInt(context, "CountDownTime", seconds);
   }

   public static void setFrontCameraPreviewSize(Context context, Size size) {
      if (size == null) {
         return;
      }
      // Kept as "width#height" text, so a 1280 by 720 size becomes "1280#720"; a null size leaves
      // any previous value in place.
      putString(context, "FrontCameraPreviewSize", size.getWidthValue() + "#" + size.getHeightValue());
   }

   public static Size getFrontCameraPreviewSize(Context context) {
      String value = getString(context, "FrontCameraPreviewSize", "");
      if (TextUtils.isEmpty(value)){
         return null;
      }
      // Reverses the setter's format: "1280#720" splits into "1280" and "720", giving new
      // Size(1280, 720). A missing key returns null instead.
      String[] parts = value.split("#");
      int w = Integer.valueOf(parts[0]);
      int h = Integer.valueOf(parts[1]);
      return new Size(w, h);
   }

   /**
    * Uses the same "width#height" format as the other size settings, with each camera and size
    * kind under its own key.
    */
   public static void setFrontCameraPictureSize(Context context, Size size) {
      if (size == null) {
         return;
      }
      putString(context, "FrontCameraPictureSize", size.getWidthValue() + "#" + size.getHeightValue());
   }

   public static Size getFrontCameraPictureSize(Context context) {
      String value = getString(context, "FrontCameraPictureSize", "");
      if (TextUtils.isEmpty(value)){
         return null;
      }
      String[] parts = value.split("#");
      int w = Integer.valueOf(parts[0]);
      int h = Integer.valueOf(parts[1]);
      return new Size(w, h);
   }

   public static void setBackCameraPreviewSize(Context context, Size size) {
      if (size == null) {
         return;
      }
      putString(context, "BackCameraPreviewSize", size.getWidthValue() + "#" + size.getHeightValue());
   }

   public static Size getBackCameraPreviewSize(Context context) {
      String value = getString(context, "BackCameraPreviewSize", "");
      if (TextUtils.isEmpty(value)){
         return null;
      }
      String[] parts = value.split("#");
      int w = Integer.valueOf(parts[0]);
      int h = Integer.valueOf(parts[1]);
      return new Size(w, h);
   }

   public static void setBackCameraPictureSize(Context context, Size size) {
      if (size == null) {
         return;
      }
      putString(context, "BackCameraPictureSize", size.getWidthValue() + "#" + size.getHeightValue());
   }

   public static Size getBackCameraPictureSize(Context context) {
      String value = getString(context, "BackCameraPictureSize", "");
      if (TextUtils.isEmpty(value)){
         return null;
      }
      String[] parts = value.split("#");
      int w = Integer.valueOf(parts[0]);
      int h = Integer.valueOf(parts[1]);
      return new Size(w, h);
   }

   /**
    * Defaults to 0, the same strategy AdConfig falls back to; AdConfig uses this value only while
    * isDebug is true.
    */
   public static int getInterstitialStrategy(Context context) {
      return getInt(context, "InterstitialStrategy", 0);
   }

   public static void setInterstitialStrategy(Context context, int strategy) {
      putInt(context, "InterstitialStrategy", strategy);
   }


   /**
    * When set, AdConfig replaces the remotely configured interstitial strategy with the one stored
    * under "InterstitialStrategy".
    */
   public static boolean isDebug(Context context) {
      return getBoolean(context, "debug", false);
   }

   public static void setDebug(Context context, boolean debug) {
      putBoolean(context, "debug", debug);
   }

   public static String getPhotoSavePath(Context context) {
      // The key defaults to null, and StorageUtils.isValidDirectory decides whether the stored path
      // is used. Otherwise the default save directory is returned, without storing it.
      String path = getString(context, "PhotoSavePath", null);
      if (StorageUtils.isValidDirectory(path)) {
         return path;
      }
      return StorageUtils.getDefaultSaveDirectory(context).getAbsolutePath();
   }

   public static void setPhotoSavePath(Context context, String path) {
      // Stored unchecked; getPhotoSavePath validates the path only when reading it back.
      putString(context, "PhotoSavePath", path);
   }


   public static void setStartVersion(Context context, int code) {
      putInt(context, "StartVersion", code);
   }

   /**
    * Returns 0 until a click time has been stored.
    */
   public static long getAppwallClickTime(Context context) {
      return getLong(context, "AppwallClickTime", 0);
   }

   public static void setAppwallClickTime(Context context, long time) {
      putLong(context, "AppwallClickTime", time);
   }


}
