package com.seltavio.ads;

import android.content.Context;
import android.content.SharedPreferences;

public class AdPrefs {
    private static int lastErrorCode = -1;

    public static String adUnitIdOne = "YOUR_ADMOB_AD_UNIT_ID_ONE";
    public static String adUnitIdTwo = "YOUR_ADMOB_AD_UNIT_ID_TWO";
    public static String adUnitIdThree = "YOUR_ADMOB_AD_UNIT_ID_THREE";

    public static SharedPreferences getPrefs(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences prefs = context.getSharedPreferences("Global", 0);
        return prefs;
    }


    public static void recordAdError(Context context) {
        SharedPreferences.Editor ed = getPrefs(context).edit();
        ed.putInt("ad_error_code", 1);
        ed.putLong("ad_error_time", System.currentTimeMillis());
        // commit writes synchronously, so the error flag and time are stored when this returns.
        ed.commit();
    }


}
