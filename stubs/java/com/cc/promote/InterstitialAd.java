// Stand-in for the promotion library's com.cc.promote.InterstitialAd: a MoPub interstitial that
// never fills. Each load reports a failure to the listener on the main thread; nothing is
// requested over the network.
package com.cc.promote;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.cc.promote.listener.InterstitialListener;

public class InterstitialAd {

    /** The ad an event is about. */
    public static class AdInfo {
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void load(Activity activity, String adUnitId, final InterstitialListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailed(new AdInfo());
                }
            }
        });
    }

    /** Never: no interstitial fills. */
    public boolean isLoaded() {
        return false;
    }

    /** Shows the ad if one has loaded, which never happens. */
    public void show(Activity activity) {
    }

    /** Drops any pending report. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
