/*
 * Holds one process-wide interstitial for the activity given through setActivity. loadAd creates
 * and loads an ad only when an activity is set and none is held. Closing or failing destroys the
 * ad and clears the field so that a later loadAd can start over. showInterstitial shows a loaded
 * ad and records autoLoad, and a true value makes onAdClosed load the next ad. After release,
 * loadAd does nothing until setActivity is called again.
 */
package com.seltavio.ads;

import android.app.Activity;
import android.util.Log;

import com.cc.promote.InterstitialAd;
import com.cc.promote.listener.InterstitialListener;

public class InterstitialAdManager {
    private static final String TAG = "InterstitialAdManager";
    private Activity activity;
    private InterstitialAd interstitial;
    private boolean pendingShow;

    private InterstitialAdManager() {
    }

    public static InterstitialAdManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void loadAd() {
        loadInterstitial("YOUR_MOPUB_INTERSTITIAL_AD_UNIT_ID");
    }

    public boolean hasActivity() {
        return activity != null;
    }

    private void loadInterstitial(String placementId) {
        if (activity == null)
            return;
        // A held ad, whether loaded or still loading, blocks a new load, so repeated loadAd calls
        // start at most one request.
        if (interstitial == null) {
            Log.e(TAG, "load interstitial ads");
            interstitial = new InterstitialAd();
            interstitial.load(activity, placementId, new InterstitialListener() {
                @Override
                public void onAdClosed(InterstitialAd.AdInfo mbAd) {
                    interstitial.destroy();
                    interstitial = null;
                    if (pendingShow) {

                        // The field was cleared just above, so the null check does not block this
                        // reload.
                        InterstitialAdManager.this.loadInterstitial("YOUR_MOPUB_INTERSTITIAL_AD_UNIT_ID");
                        pendingShow = false;
                    }
                }

                @Override
                public void onAdFailed(InterstitialAd.AdInfo mbAd) {
                    interstitial.destroy();
                    interstitial = null;
                }

                @Override
                public void onAdLoaded(InterstitialAd.AdInfo mbAd) {

                }

                @Override
                public void onAdClicked(InterstitialAd.AdInfo mbAd) {

                }
            });
        }
    }

    public boolean showInterstitial(boolean autoLoad) {
        if (interstitial != null && interstitial.isLoaded()) {
            Log.e(TAG, "show Interstitial ads");
            interstitial.show(activity);
            // The flag is set after show and read later when onAdClosed fires.
            pendingShow = autoLoad;
            return true;
        }
        return false;
    }


    public void release() {
        if (interstitial != null) {
            interstitial.destroy();
            interstitial = null;
        }
        activity = null;
    }

    /**
     * The instance is created on the first getInstance call, through class initialization.
     */
    private static final class InstanceHolder {
        private static final InterstitialAdManager INSTANCE = new InterstitialAdManager();
    }

}
