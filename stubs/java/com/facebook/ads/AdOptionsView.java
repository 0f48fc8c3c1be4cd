// Stand-in for Facebook Audience Network's com.facebook.ads.AdOptionsView: the AdChoices corner
// of a native ad; empty, as no ad loads.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdOptionsView extends FrameLayout {

    public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout adLayout) {
        super(context);
    }
}
