// Stand-in for the promotion library's com.cc.promote.banner.BannerAdListener: the outcome of a
// banner load.
package com.cc.promote.banner;

import com.cc.promote.ad.AdType;

public interface BannerAdListener {

    void onAdLoaded(AdType type);

    void onAdFailed(AdType type);
}
