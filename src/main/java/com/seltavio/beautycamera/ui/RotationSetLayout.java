/*
 * LinearLayout that stores a RotationSetListener. Its init step is empty and the listener
 * interface declares no methods, so it holds the reference without calling it.
 */
package com.seltavio.beautycamera.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RotationSetLayout extends LinearLayout {

    private RotationSetListener rotationListener;
    /**
     * The three-argument LinearLayout constructor exists from API 11.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public RotationSetLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public RotationSetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setRotationSetListener(RotationSetListener rotationListener) {
        this.rotationListener = rotationListener;
    }

    private void init(Context context) {
    }

    public interface RotationSetListener {
    }
}
