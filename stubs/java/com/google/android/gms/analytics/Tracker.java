// Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics.Tracker): completes each
// hit with the tracker's own fields and drops it; nothing leaves the device.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final Map<String, String> fields = new HashMap<>();

    Tracker(String trackingId) {
        fields.put("&tid", trackingId);
    }

    /** Sets the screen name sent with the following hits. */
    public void setScreenName(String screenName) {
        fields.put("&cd", screenName);
    }

    public void setSampleRate(double sampleRate) {
        fields.put("&sf", Double.toString(sampleRate));
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(fields);
        hit.putAll(params);
        Log.v("Tracker", "hit not sent: " + hit);
    }
}
