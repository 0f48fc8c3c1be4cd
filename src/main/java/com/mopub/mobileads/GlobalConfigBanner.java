/*
 * Delivers global configuration through a MoPub banner request. The server extras become a JSON
 * object, which GlobalConfigManager saves. Whenever a listener is given, it is then told NO_FILL,
 * so no banner is shown.
 */
package com.mopub.mobileads;

import android.content.Context;

import com.cc.promote.config.GlobalConfigManager;
import com.mopub.common.logging.MoPubLog;

import java.util.Map;

import org.json.JSONObject;

public class GlobalConfigBanner extends CustomEventBanner {

    private final String tag = "GlobalConfigBanner";

    @Override
    protected void loadBanner(final Context context, CustomEventBannerListener customEventBannerListener, final Map<String, Object> objectMap, Map<String, String> stringMap) {
        if (stringMap != null) {
            try {
                // Each server extra becomes a JSON key-value pair. If the save throws, the error
                // is printed and no fill is still reported.
                JSONObject cfg = new JSONObject(stringMap);
                GlobalConfigManager.saveGlobalConfig(context, cfg.toString());
                MoPubLog.log(MoPubLog.AdLogEvent.CUSTOM, "request global config: " + cfg.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // NO_FILL is reported even after a successful save, so the mediation chain moves on to the
        // next network.
        if (customEventBannerListener != null) {
            customEventBannerListener.onBannerFailed(MoPubErrorCode.NO_FILL);
        }
    }

    @Override
    protected void onInvalidate() {

    }

}
