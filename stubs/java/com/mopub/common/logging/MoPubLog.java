// Stand-in for MoPub's com.mopub.common.logging.MoPubLog: SDK logging, to logcat.
package com.mopub.common.logging;

import android.util.Log;

public class MoPubLog {

    public enum AdLogEvent {
        CUSTOM
    }

    public static void log(AdLogEvent event, String message) {
        Log.d("MoPub", event + ": " + message);
    }
}
