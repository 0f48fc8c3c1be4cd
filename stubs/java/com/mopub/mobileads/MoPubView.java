// Stand-in for MoPub's com.mopub.mobileads.MoPubView: the frame a MoPub banner is shown in.
package com.mopub.mobileads;

import android.content.Context;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {

    public MoPubView(Context context) {
        super(context);
    }
}
