/*
 * Reads and writes the private "Global" SharedPreferences; recordAdError stores error code 1 with
 * the current time in milliseconds.
 */
package com.seltavio.ads;

import android.content.Context;
import android.content.SharedPreferences;

public class AdPrefs {
    private static int lastErrorCode = -1;

    public static String adUnitIdOne = "YOUR_ADMOB_AD_UNIT_ID_ONE";
    public static String adUnitIdTwo = "YOUR_ADMOB_AD_UNIT_ID_TWO";
    public static String adUnitIdThree = "YOUR_ADMOB_AD_UNIT_ID_THREE";

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("Global", Context.MODE_PRIVATE);
    }


    public static void recordAdError(Context context) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt("ad_error_code", 1);
        editor.putLong("ad_error_time", System.currentTimeMillis());
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        editor.commit();
    }


}
