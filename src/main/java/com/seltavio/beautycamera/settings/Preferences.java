package com.seltavio.beautycamera.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.seltavio.beautycamera.util.Size;
import com.seltavio.util.StorageUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Every value lives in the default SharedPreferences. Writes use apply(), so readers see them at
 * once, but the disk write finishes later.
 */
public class Preferences {

   public static SharedPreferences getPreferences(Context context) {
      return PreferenceManager.getDefaultSharedPreferences(context);
   }

   public static void putInt2(Context context, String key, int value) {
      getPreferences(context).edit().putInt(key, value).apply();
   }

   public static int getInt2(Context context, String key, int defValue) {
      return getPreferences(context).getInt(key, defValue);
   }


   public static boolean getBoolean3(Context context, String key, boolean defValue) {
      return getPreferences(context).getBoolean(key, defValue);
   }

   public static void putBoolean2(Context context, String key, boolean value) {
      getPreferences(context).edit().putBoolean(key, value).apply();
   }

   public static void putLong2(Context context, String key, long value) {
      getPreferences(context).edit().putLong(key, value).apply();
   }

   public static long getLong2(Context context, String key, long defValue) {
      return getPreferences(context).getLong(key, defValue);
   }


   public static void putString2(Context context, String key, String value) {
      getPreferences(context).edit().putString(key, value).apply();
   }

   public static String getString3(Context context, String key, String defValue) {
      return getPreferences(context).getString(key, defValue);
   }

   public static void setLidt(Context context, long date) {
      Preferences.putLong2(context, "lidt", date);
   }

   public static void incrementShareTimes(Context context) {
      int t = getShareTimes(context);
      t = t + 1;
      putInt2(context, "ShareTimes", t);
   }

   public static int getShareTimes(Context context) {
      return getInt2(context, "ShareTimes", 0);
   }

   public static void incrementDailySaveTimes(Context context) {
      // Resets before reading so that a count left from an earlier day is never incremented.
      resetDailyCountIfNeeded(context);
      int t = getDailySaveTimes(context);
      t = t + 1;
      putInt2(context, "DailySaveTimes", t);
   }

   /**
    * Compares today's local date, formatted "yyyy-MM-dd", with the stored "lsd" day. The first
    * call finds "" and resets too. When the day changes, the save count drops to 0 before anyone
    * reads or increments it.
    */
   private static void resetDailyCountIfNeeded(Context context) {
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
      Calendar c = Calendar.getInstance();
      String d = sdf.format(c.getTime());
      String lsd = getString3(context, "lsd", "");
      if (!d.equals(lsd)){
         putString2(context, "lsd", d);
         putInt2(context, "DailySaveTimes", 0);
      }
   }

   public static int getDailySaveTimes(Context context) {
      // Resets here too, so the first read on a new day returns 0 rather than yesterday's count.
      resetDailyCountIfNeeded(context);
      return getInt2(context, "DailySaveTimes", 0);
   }


   public static boolean isRated(Context con) {
      return getBoolean3(con , "Rated" , false);
   }

   public static void setRated(Context con) {
      putBoolean2(con , "Rated" , true);

   }


   public static void setBackgroundType(Context context, int type) {
      putInt2(context, "backgroundType", type);
   }


   public static boolean isClickSave(Context context){
      return getBoolean3(context , "IsClickSave" , false);
   }

   public static void setClickSave(Context context,boolean isClickSave){
      putBoolean2(context , "IsClickSave" , isClickSave);
   }


   public static boolean isCameraAsDefault(Context context) {
      return getBoolean3(context , "CameraAsDefault" , false);
   }

   public static void setCameraAsDefault(Context context, boolean cameraAsDefault) {
      putBoolean2(context , "CameraAsDefault" , cameraAsDefault);
   }

   public static boolean isSaveOrigin(Context context) {
      return getBoolean3(context , "SaveOrigin"  , false);
   }

   public static void setSaveOrigin(Context context ,boolean flag){
      putBoolean2(context , "SaveOrigin" , flag);
   }

   public static int getCountDownTime(Context context) {
      return getInt2(context, "CountDownTime", 0);
   }

   public static void setCountDownTime(Context context, int start) {
      putInt2(context, "CountDownTime", start);
   }

   public static void setFrontCameraPreviewSize(Context context, Size size) {
      // A null size is ignored, and the previously stored value is kept.
      if (size == null) {
         return;
      }
      // Stored as "width#height"; for example, 1280 by 720 becomes "1280#720". The getters split
      // on the same "#".
      putString2(context, "FrontCameraPreviewSize", size.getWidthValue() + "#" + size.getHeightValue());
   }

   public static Size getFrontCameraPreviewSize(Context context) {
      String cp = getString3(context, "FrontCameraPreviewSize", "");
      // Returns null when nothing is stored. A value not in "int#int" form throws
      // NumberFormatException or ArrayIndexOutOfBoundsException.
      if (TextUtils.isEmpty(cp)){
         return null;
      }
      String[] ss = cp.split("#");
      int w = Integer.valueOf(ss[0]);
      int h = Integer.valueOf(ss[1]);
      return new Size(w, h);
   }

   public static void setFrontCameraPictureSize(Context context, Size size) {
      if (size == null) {
         return;
      }
      putString2(context, "FrontCameraPictureSize", size.getWidthValue() + "#" + size.getHeightValue());
   }

   public static Size getFrontCameraPictureSize(Context context) {
      String cp = getString3(context, "FrontCameraPictureSize", "");
      if (TextUtils.isEmpty(cp)){
         return null;
      }
      String[] ss = cp.split("#");
      int w = Integer.valueOf(ss[0]);
      int h = Integer.valueOf(ss[1]);
      return new Size(w, h);
   }

   public static void setBackCameraPreviewSize(Context context, Size size) {
      if (size == null) {
         return;
      }
      putString2(context, "BackCameraPreviewSize", size.getWidthValue() + "#" + size.getHeightValue());
   }

   public static Size getBackCameraPreviewSize(Context context) {
      String cp = getString3(context, "BackCameraPreviewSize", "");
      if (TextUtils.isEmpty(cp)){
         return null;
      }
      String[] ss = cp.split("#");
      int w = Integer.valueOf(ss[0]);
      int h = Integer.valueOf(ss[1]);
      return new Size(w, h);
   }

   public static void setBackCameraPictureSize(Context context, Size size) {
      if (size == null) {
         return;
      }
      putString2(context, "BackCameraPictureSize", size.getWidthValue() + "#" + size.getHeightValue());
   }

   public static Size getBackCameraPictureSize(Context context) {
      String cp = getString3(context, "BackCameraPictureSize", "");
      if (TextUtils.isEmpty(cp)){
         return null;
      }
      String[] ss = cp.split("#");
      int w = Integer.valueOf(ss[0]);
      int h = Integer.valueOf(ss[1]);
      return new Size(w, h);
   }

   public static int getInterstitialStrategy(Context context) {
      return getInt2(context, "InterstitialStrategy", 0);
   }

   public static void setInterstitialStrategy(Context context, int strategy) {
      putInt2(context, "InterstitialStrategy", strategy);
   }


   public static boolean isDebug(Context context) {
      return getBoolean3(context, "debug", false);
   }

   public static void setDebug(Context context, boolean debug) {
      putBoolean2(context, "debug", debug);
   }

   public static String getPhotoSavePath(Context context) {
      // The key defaults to null, and StorageUtil.isValidDirectory decides whether the stored path
      // is used. Otherwise the default save directory is returned, without storing it.
      String path = getString3(context, "PhotoSavePath", null);
      if (StorageUtil.isValidDirectory(path)) {
         return path;
      }
      return StorageUtil.getDefaultSaveDirectory(context).getAbsolutePath();
   }

   public static void setPhotoSavePath(Context context, String path) {
      putString2(context, "PhotoSavePath", path);
   }


   public static void setStartVersion(Context context, int code) {
      putInt2(context, "StartVersion", code);
   }

   public static long getAppwallClickTime(Context context) {
      return getLong2(context, "AppwallClickTime", 0);
   }

   public static void setAppwallClickTime(Context context, long time) {
      putLong2(context, "AppwallClickTime", time);
   }


}
