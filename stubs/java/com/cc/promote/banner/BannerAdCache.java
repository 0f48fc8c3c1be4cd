// Stand-in for the promotion library's com.cc.promote.banner.BannerAdCache: the banner on show and
// the container it was loaded into. No banner ever loads, so the cache stays empty.
package com.cc.promote.banner;

import android.view.ViewGroup;

import com.mopub.mobileads.MoPubView;

public class BannerAdCache {

    private static final BannerAdCache instance = new BannerAdCache();

    public static BannerAdCache getInstance() {
        return instance;
    }

    /** The container of the banner on show; none. */
    public ViewGroup getContainer() {
        return null;
    }

    /** The banner on show; none. */
    public MoPubView getMoPubView() {
        return null;
    }
}
