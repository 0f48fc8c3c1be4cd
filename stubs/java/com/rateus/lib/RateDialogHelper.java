// Stand-in for the rate-us library's com.rateus.lib.RateDialogHelper: its rate dialog is not part
// of this build, so showRateDialog shows nothing and the listener is never called.
package com.rateus.lib;

import android.app.Activity;

import com.rateus.lib.listener.RateListener;

public class RateDialogHelper {

    /** trackingId was the library's analytics id. */
    public RateDialogHelper(String trackingId) {
    }

    public void showRateDialog(Activity activity, RateListener listener) {
    }
}
