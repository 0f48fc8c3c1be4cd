package com.seltavio.util;

import android.graphics.Color;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class TouchAlphaListener implements View.OnTouchListener {

    private void applyTouchAlpha(View v, MotionEvent paramMotionEvent) {
        int i = 0;
        if ((v instanceof ViewGroup)) {
            while (true) {
                if (i >= ((ViewGroup) v).getChildCount()) {
                    break;
                }
                View localView = ((ViewGroup) v).getChildAt(i);
                applyTouchAlpha(localView, paramMotionEvent);
                i += 1;
            }
        }
        switch (MotionEventCompat.getActionMasked(paramMotionEvent)) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if ((v instanceof TextView)) {
                    int k = ((TextView) v).getCurrentTextColor();
                    ((TextView) v).setTextColor(Color.argb(255, Color.red(k), Color.green(k), Color.blue(k)));
                } else if ((v instanceof ImageView)) {
                    ((ImageView) v).setAlpha(255);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                if ((v instanceof TextView)) {
                    int j = ((TextView) v).getCurrentTextColor();
                    ((TextView) v).setTextColor(Color.argb(51, Color.red(j), Color.green(j), Color.blue(j)));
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
        return false;
    }
}
