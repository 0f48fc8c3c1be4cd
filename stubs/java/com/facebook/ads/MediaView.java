// Stand-in for Facebook Audience Network's com.facebook.ads.MediaView: the view that shows an ad's
// icon or media; empty, as no ad loads.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }
}
