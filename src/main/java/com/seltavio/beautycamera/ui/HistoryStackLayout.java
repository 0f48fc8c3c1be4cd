/*
 * LinearLayout with only the attribute-set constructors used for XML inflation; it adds no
 * behavior of its own.
 */
package com.seltavio.beautycamera.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class HistoryStackLayout extends LinearLayout {

    /**
     * The three-argument constructor exists from API 11.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public HistoryStackLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public HistoryStackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
