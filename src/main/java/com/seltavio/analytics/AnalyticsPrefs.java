/*
 * Static helpers that read and write booleans and strings in one private SharedPreferences file;
 * getters fall back to the caller's default, and setters write with apply(), which returns before
 * the change reaches disk.
 */
package com.seltavio.analytics;

import android.content.Context;
import android.content.SharedPreferences;

public class AnalyticsPrefs {
	public static SharedPreferences getPrefs(Context context){
		return context.getSharedPreferences("GA_PREFER", Context.MODE_PRIVATE);
	}
	
	public static void setBoolean(Context context, String key, boolean value){
		getPrefs(context).edit().putBoolean(key, value).apply();
	}
	
	public static boolean getBoolean(Context context, String key, boolean defaultvalue){
		return getPrefs(context).getBoolean(key, defaultvalue);
	}
	
	public static void setString(Context context, String key, String value){
		getPrefs(context).edit().putString(key, value).apply();
	}
	
	public static String getString(Context context, String key, String defaultvalue){
		return getPrefs(context).getString(key, defaultvalue);
	}
	
	/**
	 * Reads as true until something stores false under this key.
	 */
	public static boolean isShowGiftBox(Context context){
		return getBoolean(context, "ShowGiftBox", true);
	}
	
	public static void setShowGiftBox(Context context, boolean value){
		setBoolean(context, "ShowGiftBox", value);
	}
}
