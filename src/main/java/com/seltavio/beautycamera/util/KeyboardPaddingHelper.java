/*
 * Keeps a content view's bottom padding equal to the strip of screen below the window's visible
 * frame, such as one covered by a soft keyboard, so the content stays above it. The constructor
 * registers a global layout listener on the activity's decor view, and each layout pass recomputes
 * the gap.
 */
package com.seltavio.beautycamera.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardPaddingHelper {

    private View decorView;
    private View contentView;

    public KeyboardPaddingHelper(Activity activity, View contentView) {
        decorView = activity.getWindow().getDecorView();
        this.contentView = contentView;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor registers it.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect visibleFrame = new Rect();
            decorView.getWindowVisibleDisplayFrame(visibleFrame);
            int visible = visibleFrame.bottom;
            int screenHeight = decorView.getContext().getResources().getDisplayMetrics().heightPixels;
            // Worked example: with a screen height of 1920 and a visible bottom of 1100, the
            // padding becomes 820. When the frame reaches the screen bottom the gap is 0 and the
            // padding is cleared.
            int deltaKeyboardHeight = screenHeight - visible;

            if (deltaKeyboardHeight != 0) {
                // Padding is set only when it changes, which avoids requesting another layout that
                // would call this listener again; left, top and right padding are set to 0 as
                // well.
                if (contentView.getPaddingBottom() != deltaKeyboardHeight) {
                    contentView.setPadding(0, 0, 0, deltaKeyboardHeight);
                }
            } else {
                if (contentView.getPaddingBottom() != 0) {
                    contentView.setPadding(0, 0, 0, 0);
                }
            }
        }
    };
}
