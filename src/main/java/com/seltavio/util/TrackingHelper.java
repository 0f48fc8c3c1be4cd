package com.seltavio.util;

import android.content.Context;

/**
 * Called as apply(forContext(activity)) before the editor opens. Nothing in the code tells what
 * it tracked, so it does nothing.
 */
public class TrackingHelper {

    public static Context forContext(Context context) {
        return context;
    }

    public static void apply(Context context) {
    }
}
