package com.seltavio.ads;

import android.view.View;

import com.cc.promote.ad.AdType;
import com.cc.promote.banner.BannerAdListener;

/**
 * Handles banners loaded directly by checkAd. On load it shows the container if it is not shown,
 * and for FAN_NATIVE ads it posts RetryAdTask after 100 ms to adjust the call button margin.
 */
class ReloadAdListener implements BannerAdListener {
    final AdBannerManager manager;
    ReloadAdListener(AdBannerManager manager) {
        this.manager=manager;
    }
    @Override
    public void onAdLoaded(AdType platform) {
        if (manager.adContainer != null && !manager.adContainer.isShown()) {
            manager.adContainer.setVisibility(View.VISIBLE);
        }
        if (platform == AdType.FAN_NATIVE)
            manager.handler.postDelayed(RetryAdTask.create(this), 100);
    }

    @Override
    public void onAdFailed(AdType platform) {

    }
}
