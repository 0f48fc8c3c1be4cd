// Stand-in for Facebook Audience Network's com.facebook.ads.NativeBannerAd: the native banner ad
// of one placement; like every ad here it never fills (see NativeAdBase).
package com.facebook.ads;

import android.content.Context;

public class NativeBannerAd extends NativeAdBase {

    public NativeBannerAd(Context context, String placementId) {
        super(placementId);
    }
}
