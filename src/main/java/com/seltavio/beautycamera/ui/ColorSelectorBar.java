/*
 * Strip of palette swatches where touching or dragging picks a color. The x position is scaled to
 * an index in ColorPalette.colors, and the listener is told only when that index changes. Only the
 * two-argument constructor inflates the swatches and registers the touch handler.
 */
package com.seltavio.beautycamera.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.seltavio.beautycamera.R;
import com.seltavio.beautycamera.settings.ColorPalette;

public class ColorSelectorBar extends LinearLayout implements View.OnTouchListener {

    /**
     * Last reported index, -1 before any report. It carries across gestures, so touching the same
     * swatch again reports nothing.
     */
    private int lastIndex = -1;
    private ColorListener colorListener;

    public ColorSelectorBar(Context context) {
        super(context);
    }

    public ColorSelectorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater  = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.color_selector_bar, this);
        setOnTouchListener(this);
    }

    public ColorListener getColorSelectionListener() {
        return colorListener;
    }

    public void setColorSelectionListener(ColorListener colorListener) {
        this.colorListener = colorListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int action = MotionEventCompat.getActionMasked(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                selectAt(event);
                break;
            default:
                break;
        }
        // The press is taken, so the moves that follow come here too.
        return true;
    }

    private void selectAt(MotionEvent event) {
        if (colorListener == null) return;

        int index = -1;
        int totalWidth = getWidth();
        float x = event.getX();
        if (totalWidth > 0) {
            // Example: width 400, 8 colors and x 130 give 2.6, cast to 2. The cast truncates
            // toward zero, so an x just left of the bar still gives 0, while an x at or past the
            // width gives 8 and is rejected below.
            index = (int)(x / totalWidth * ColorPalette.colors.length);
        }
        if (index >= 0 && index < ColorPalette.colors.length && index != lastIndex) {
            lastIndex = index;
            // parseColor throws IllegalArgumentException if the palette entry is not a color
            // string it accepts.
            int color = Color.parseColor(ColorPalette.colors[index]);
            colorListener.onColorSelected(color);
        }
    }

    public interface ColorListener {
        void onColorSelected(int color);
    }
}
