// Stand-in for the rate-us library's com.rateus.lib.RateUsManager: its rate dialog is not part of
// this build, so show shows nothing and the listener is never called.
package com.rateus.lib;

import android.app.Activity;

import com.rateus.lib.listener.RateUsListener;

public class RateUsManager {

    /** trackingId was the library's analytics id. */
    public RateUsManager(String trackingId) {
    }

    public void show(Activity activity, RateUsListener listener) {
    }
}
