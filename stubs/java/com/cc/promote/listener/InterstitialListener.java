// Stand-in for the promotion library's com.cc.promote.listener.InterstitialListener: the events of
// an interstitial ad.
package com.cc.promote.listener;

import com.cc.promote.InterstitialAd;

public interface InterstitialListener {

    void onAdClosed(InterstitialAd.AdInfo adInfo);

    void onAdFailed(InterstitialAd.AdInfo adInfo);

    void onAdLoaded(InterstitialAd.AdInfo adInfo);

    void onAdClicked(InterstitialAd.AdInfo adInfo);
}
