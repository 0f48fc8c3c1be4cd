// Stand-in for the promotion library's com.cc.promote.ad.CoverSizeChangeListener: told the size of
// a banner's cover image before it is shown, so the view can be resized.
package com.cc.promote.ad;

import android.widget.ImageView;

public interface CoverSizeChangeListener {

    void onCoverSizeChanged(ImageView coverView, int width, int height);
}
