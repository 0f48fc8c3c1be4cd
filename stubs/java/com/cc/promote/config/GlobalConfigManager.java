// Stand-in for the promotion library's com.cc.promote.config.GlobalConfigManager: the store of the
// library's remote configuration, a flat JSON object of strings kept in SharedPreferences. The
// promotion library's getters (PromoteHelper, PromoteManager) read it; nothing fetches it from a
// server, so it holds what was last saved (by GlobalConfigBanner, or by a run or a test).
package com.cc.promote.config;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalConfigManager {

    private static final String PREFS_NAME = "promote_global_config";
    private static final String KEY_CONFIG = "config";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Replaces the stored configuration with json. */
    public static void saveGlobalConfig(Context context, String json) {
        getPrefs(context).edit().putString(KEY_CONFIG, json).apply();
    }

    /** The stored configuration, or "" when none has been saved. */
    public static String getGlobalConfig(Context context) {
        return getPrefs(context).getString(KEY_CONFIG, "");
    }

    /** The value under key in the stored configuration, or "" when there is none. */
    public static String getString(Context context, String key) {
        String config = getGlobalConfig(context);
        if (config.isEmpty()) {
            return "";
        }
        try {
            return new JSONObject(config).optString(key, "");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
}
