package com.seltavio.ads;

import android.content.Context;
import android.view.ViewGroup;

import com.seltavio.beautycamera.settings.AppState;

/**
 * Loads a banner into a container that the caller gives, through AdBannerManager.checkAd. Loads
 * run against AppState.activity, as in AdBannerManager; without it nothing is loaded.
 */
public class BannerAdManager {
    private AdBannerManager manager;

    private BannerAdManager() {
    }

    public static BannerAdManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void loadBanner(Context context, ViewGroup container) {
        if (container == null || AppState.activity == null) {
            return;
        }
        // One manager per container; checkAd skips the load when the cached banner is already in
        // this container.
        if (manager == null || manager.adContainer != container) {
            manager = new AdBannerManager(AppState.activity);
            manager.adContainer = container;
        }
        manager.checkAd();
    }

    private static final class InstanceHolder {
        private static final BannerAdManager INSTANCE = new BannerAdManager();
    }
}
