// Stand-in for the promotion library's com.cc.promote.helper.PromoteHelper: the app's remote
// promotion settings, read from the stored configuration (see config.GlobalConfigManager).
package com.cc.promote.helper;

import android.content.Context;

import com.cc.promote.config.GlobalConfigManager;

public class PromoteHelper {

    /** The whole configuration JSON, or "" when none is stored. */
    public static String getPromoteConfig(Context context) {
        return GlobalConfigManager.getGlobalConfig(context);
    }

    /** One setting of the configuration, or "" when it is absent. */
    public static String getPromoteString(Context context, String key) {
        return GlobalConfigManager.getString(context, key);
    }
}
