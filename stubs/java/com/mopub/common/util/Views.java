// Stand-in for MoPub's com.mopub.common.util.Views: view helpers.
package com.mopub.common.util;

import android.view.View;
import android.view.ViewGroup;

public class Views {

    /** Detaches view from its parent, if it has one. */
    public static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
