/*
 * RelativeLayout that holds a color panel, a rotation panel, a filter panel and a smoothing seek
 * bar. It passes color and rotation listeners through to the two panels and hands out the bar and
 * the filter panel through getters.
 */
package com.seltavio.beautycamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MenuLayout extends RelativeLayout {

    private ColorSetLayout colorSetLayout;
    private RotationSetLayout rotationSetLayout;
    private FilterLayout filterLayout;
    private SeekBarWithTextView smoothBar;

    private MenuListener menuListener;

    public MenuLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public MenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setMenuListener(MenuListener listener) {
        this.menuListener = listener;
    }

    /**
     * The color panel calls this listener from its brightness, contrast and saturation buttons.
     */
    public void setColorSetListener(ColorSetLayout.ColorSetListener listener) {
        colorSetLayout.setColorSetListener(listener);
    }

    public void setRotationSetListener(RotationSetLayout.RotationSetListener listener) {
        rotationSetLayout.setRotationSetListener(listener);
    }

    public SeekBarWithTextView getSmoothBar() {
        return smoothBar;
    }

    public FilterLayout getFilterLayout() {
        return filterLayout;
    }

    /**
     * Run by both constructors once the RelativeLayout super constructor has returned.
     */
    public void init() {
    }

    public interface MenuListener {

    }
}
