// Stand-in for the promotion library's com.cc.promote.config.PromoteHelper: the update notice and
// the self-promotion offers, read from the stored configuration (see GlobalConfigManager).
// Keys: "update" (a JSON object), "self_ads" (a JSON array of offers) and "exclude" (a JSON
// object mapping a placement type to an array of package names not to promote there).
package com.cc.promote.config;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoteHelper {

    /** The update notice JSON, or "" when none is stored. */
    public static String getUpdateInfo(Context context) {
        return GlobalConfigManager.getString(context, "update");
    }

    /** The JSON array of self-promotion offers, or "" when none is stored. */
    public static String getRecommendAdsJson(Context context) {
        return GlobalConfigManager.getString(context, "self_ads");
    }

    /** Whether packageName must not be promoted in placements of the given type. */
    public static boolean isExcluded(Context context, String packageName, int type) {
        String exclude = GlobalConfigManager.getString(context, "exclude");
        if (TextUtils.isEmpty(exclude)) {
            return false;
        }
        try {
            JSONArray packages = new JSONObject(exclude).optJSONArray(String.valueOf(type));
            if (packages != null) {
                for (int i = 0; i < packages.length(); i++) {
                    if (packages.optString(i).equals(packageName)) {
                        return true;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
