/*
 * Sends screen views, events and exceptions to Google Analytics, choosing a fixed tracking ID for
 * each kind of call. Each public static method goes through one of three private senders. A sender
 * gets the lazily created singleton, checks the SDK level, builds a tracker for the ID and sends
 * one hit. Exceptions and initializer errors raised while building or sending are printed and
 * swallowed, so a failed hit does not reach the caller. Some calls send a second copy to another
 * ID while AppState.newUser is true.
 */
package com.seltavio.analytics;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.seltavio.beautycamera.settings.AppState;

import java.util.HashMap;

public class AnalyticsTracker {
    private static HashMap<String,Object> cache;

    /**
     * This field and the next are overwritten each time getTracker runs, so they only hold the
     * most recently built tracker.
     */
    private GoogleAnalytics googleAnalytics;
    private Tracker tracker;

    /**
     * Created on the first call to getInstance and kept for the life of the process.
     */
    private static AnalyticsTracker instance;

    private AnalyticsTracker(){

    }

    /**
     * Goes to a different ID than trackScreenAll and is never duplicated.
     */
    public static void trackScreen(Context context, String screenName) {
        sendScreen("UA-00000000-11", context, screenName);
    }

    public static void trackScreenAll(Context context, String screenName) {
        sendScreen("UA-00000001-1", context, screenName);
        // The second copy goes out only while AppState.newUser is true.
        if (AppState.newUser)
            sendScreen("UA-00000001-2", context, screenName);
    }

    public static void trackException(Context context, String action, Throwable throwable, boolean fatal) {
        sendException("UA-00000001-1", context, action, throwable, fatal);
    }

    /**
     * Events without an explicit value are sent with value 0.
     */
    public static void trackEvent(Context context, String category, String action, String label) {
        trackEventWithValue(context, category, action, label, 0l);
    }

    /**
     * The numeric code becomes the event action as text, for example 404 becomes "404", with an
     * empty label and value 0.
     */
    public static void trackErrorCode(Context context, int errorCode) {
        sendEvent("UA-00000001-4", context, "ErrorCode", errorCode+"", "", 0l);
    }

    /**
     * Sent as a screen view, with the action string as the screen name, not as an event.
     */
    public static void trackAction(Context context, String action) {
        sendScreen("UA-00000001-5", context, action);
    }

    public static void trackEventWithValue(Context context, String category, String action, String label, Long value) {
        sendEvent("UA-00000001-1", context, category, action, label, value);
        if (AppState.newUser)
            sendEvent("UA-00000001-2", context, category, action, label, value);
    }

    /**
     * Also written to logcat under the tag "GA", and getTracker samples this ID at 10 percent.
     */
    public static void trackDebugEvent(Context context, String category, String action, String label){
        sendEvent("UA-00000001-3", context, category, action, label, 0l);
        Log.d("GA", category+"--"+action+"--"+label);
    }

    private static void sendScreen(String id,Context context, String action){
        // Java's getClass() never returns null, so this only skips the log line when context is
        // null; the name of the caller's class is used as the log tag.
        if (context != null && context.getClass() != null ) {
            Log.i(context.getClass().getName()+"", action);
        }
        AnalyticsTracker analytics = AnalyticsTracker.getInstance();
        // getInstance never returns null, so in practice this gate is the SDK check alone.
        if (analytics != null && analytics.isEnabled()) {
            try {
                // Set screen name.
                Tracker tracker = analytics.getTracker(context, id);
                tracker.setScreenName(action);

                // Send a screen view.
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
            } catch (Exception e) {
                e.printStackTrace();
            } catch (ExceptionInInitializerError error) {
                error.printStackTrace();
            }
        }
    }

    private static void sendException(String id, Context context, String action, Throwable throwable, boolean fatal) {
        AnalyticsTracker analytics = AnalyticsTracker.getInstance();
        if (analytics != null && analytics.isEnabled()) {
            try {
                // With a null package list the parser builds its description from the action and
                // the throwable alone.
                StandardExceptionParser excHandler = new StandardExceptionParser(context, null);

                Tracker tracker = analytics.getTracker(context, id);
                tracker.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(excHandler.getDescription(action, throwable))
                        .setFatal(fatal)
                        .build());
            } catch (Exception e) {
                e.printStackTrace();
            } catch (ExceptionInInitializerError error) {
                error.printStackTrace();
            }
        }
    }

    private static void sendEvent(String id, Context context, String category, String action, String label, Long value){
        AnalyticsTracker analytics = AnalyticsTracker.getInstance();
        if (analytics != null && analytics.isEnabled()) {
            try {

                Tracker tracker = analytics.getTracker(context, id);
                // A null value makes longValue() throw; the catch below swallows it, so no hit is
                // sent.
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(label)
                        .setValue(value.longValue())
                        .build());
            } catch (Exception e) {
                e.printStackTrace();
            } catch (ExceptionInInitializerError error) {
                error.printStackTrace();
            }
        }
    }

    private static AnalyticsTracker getInstance(){
        if(instance == null){
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    /**
     * True on API level 5 and above.
     */
    private boolean isEnabled(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
    }

    /**
     * Builds a new Tracker on every hit, not once per ID; for the debug ID it sets a 10 percent
     * sample rate, so about one in ten debug events is recorded.
     */
    private Tracker getTracker(Context context, String ID){
        googleAnalytics = GoogleAnalytics.getInstance(context);
        tracker = googleAnalytics.newTracker(ID);
        if ("UA-00000001-3".equals(ID))
            tracker.setSampleRate(10.0);

        return tracker;
    }
}
