/*
 * Dims a touched view and all its descendants while a finger is down, and restores them on release
 * or cancel, without consuming the touch.
 */
package com.seltavio.util;

import android.graphics.Color;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class TouchAlphaListener implements View.OnTouchListener {

    /**
     * Recurses into children first, so a whole layout dims together. Only TextViews (through text
     * colour alpha) and ImageViews (through image alpha) change; other views are only walked.
     */
    private void applyTouchAlpha(View v, MotionEvent event) {
        int i = 0;
        if ((v instanceof ViewGroup)) {
            while (true) {
                if (i >= ((ViewGroup) v).getChildCount()) {
                    break;
                }
                View child = ((ViewGroup) v).getChildAt(i);
                applyTouchAlpha(child, event);
                i += 1;
            }
        }
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if ((v instanceof TextView)) {
                    // Release sets alpha to 255, whatever it was before the press.
                    int color = ((TextView) v).getCurrentTextColor();
                    ((TextView) v).setTextColor(Color.argb(255, Color.red(color), Color.green(color), Color.blue(color)));
                } else if ((v instanceof ImageView)) {
                    ((ImageView) v).setAlpha(255);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                if ((v instanceof TextView)) {
                    // 51 of 255 is 20% opacity, and the red, green and blue parts of the current
                    // colour are kept.
                    int color = ((TextView) v).getCurrentTextColor();
                    ((TextView) v).setTextColor(Color.argb(51, Color.red(color), Color.green(color), Color.blue(color)));
                } else if ((v instanceof ImageView)) {
                    ((ImageView) v).setAlpha(51);
                }
                break;

            default:
            case MotionEvent.ACTION_MOVE:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        applyTouchAlpha(v, event);
        // Returning false lets the view's own click and touch handling still receive the events.
        return false;
    }
}
