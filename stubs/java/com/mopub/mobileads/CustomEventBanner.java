// Stand-in for MoPub's com.mopub.mobileads.CustomEventBanner: the base of a banner adapter that
// MoPub mediation asks to load a banner and that reports back through its listener.
package com.mopub.mobileads;

import android.content.Context;
import android.view.View;

import java.util.Map;

public abstract class CustomEventBanner {

    protected abstract void loadBanner(Context context, CustomEventBannerListener customEventBannerListener,
                                       Map<String, Object> localExtras, Map<String, String> serverExtras);

    /** Releases the banner's views and resources. */
    protected abstract void onInvalidate();

    public interface CustomEventBannerListener {

        void onBannerLoaded(View bannerView);

        void onBannerFailed(MoPubErrorCode errorCode);

        void onBannerClicked();
    }
}
