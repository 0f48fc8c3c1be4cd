package com.seltavio.beautycamera.gesture;

import android.view.MotionEvent;

/**
 * Turns the touch events it is fed into TouchListener calls.
 */
public interface TouchDetector {
    boolean onTouchEvent(MotionEvent event);
}
