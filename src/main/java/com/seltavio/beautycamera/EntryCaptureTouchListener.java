/*
 * Touch listener that delegates every event to EntryActivity.onCaptureTouch with the activity
 * given to create and returns that method's result, so the static method decides whether the event
 * is consumed.
 */
package com.seltavio.beautycamera;

import android.view.MotionEvent;
import android.view.View;

final class EntryCaptureTouchListener implements View.OnTouchListener {
    private final EntryActivity activity;

    private EntryCaptureTouchListener(EntryActivity activity) {
        this.activity = activity;
    }

    public static View.OnTouchListener create(EntryActivity activity) {
        return new EntryCaptureTouchListener(activity);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return EntryActivity.onCaptureTouch(activity, view, event);
    }
}
