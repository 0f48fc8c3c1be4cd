// Stand-in for the promotion library's com.cc.promote.BannerAdLoader: loads a MoPub banner into a
// container. No banner fills: each load reports a failure to the listener on the main thread, and
// nothing is requested over the network.
package com.cc.promote;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.cc.promote.ad.AdTypeRegistry;
import com.cc.promote.banner.BannerAdListener;

import java.util.Map;

public class BannerAdLoader {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void load(Activity activity, final String adUnitId, Map<String, Object> localExtras,
                     ViewGroup container, final BannerAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailed(AdTypeRegistry.getInstance().get(adUnitId));
                }
            }
        });
    }

    /** Drops any pending report. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
