/*
 * Retries a banner load that checkAd queued after restarting AdActivity, passing ShowAdListener as
 * the listener. It does nothing if the manager has been collected or AppState.activity is still
 * null.
 */
package com.seltavio.ads;

import java.util.Map;

import com.seltavio.beautycamera.settings.AppState;

final class AdLoadTask implements Runnable {
    private final AdBannerManager manager;
    private final Map params;

    private AdLoadTask(AdBannerManager manager,Map params) {
        this.manager = manager;
        this.params=params;
    }

    public static Runnable create(AdBannerManager manager,Map params) {
        return new AdLoadTask(manager,params);
    }

    @Override
    public void run() {
        if (manager.handler.managerRef == null || manager.handler.managerRef.get() == null)
            return;
        // No further retry is scheduled from here when the activity is still missing.
        if (AppState.activity == null)
            return;
        manager.adLoader.load(AppState.activity, "YOUR_MOPUB_BANNER_AD_UNIT_ID", params, manager.adContainer, new ShowAdListener(manager));
    }


}
