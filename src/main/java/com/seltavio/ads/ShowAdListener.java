/*
 * Handles banners loaded through AdLoadTask. On load it shows the container if it is not shown,
 * and for FAN_NATIVE ads it posts ShowAdTask after 100 ms to adjust the call button margin.
 */
package com.seltavio.ads;

import android.view.View;

import com.cc.promote.ad.AdType;
import com.cc.promote.banner.BannerAdListener;

class ShowAdListener implements BannerAdListener {
    final AdBannerManager manager;
    ShowAdListener(AdBannerManager manager) {
        this.manager=manager;
    }
    @Override
    public void onAdLoaded(AdType platform) {
        if (manager.adContainer != null && !manager.adContainer.isShown()) {
            manager.adContainer.setVisibility(View.VISIBLE);
        }
        if (platform == AdType.FAN_NATIVE)
            manager.handler.postDelayed(ShowAdTask.create(this), 100);
    }

    @Override
    public void onAdFailed(AdType platform) {

    }
}
