/*
 * Row of three buttons (brightness, contrast and saturation) inflated from ui_color_sets. Each
 * click goes with its view to the matching ColorSetListener method. The listener is looked up at
 * click time, and clicks are ignored while none is set.
 */
package com.seltavio.beautycamera.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.seltavio.beautycamera.R;

public class ColorSetLayout extends LinearLayout {

    /**
     * CenterTextView keeps each label centered together with its compound icon.
     */
    private CenterTextView brightnessButton;
    private CenterTextView contrastButton;
    private CenterTextView saturationButton;

    private ColorSetListener colorSetListener;
    /**
     * The three-argument LinearLayout constructor exists from API 11.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ColorSetLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ColorSetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Children attach directly to this layout. The three ids must be CenterTextViews in it, or
        // the assignments or listener calls throw.
        inflater.inflate(R.layout.ui_color_sets, this, true);
        brightnessButton = findViewById(R.id.btn_brightness);
        contrastButton = findViewById(R.id.btn_contrast);
        saturationButton = findViewById(R.id.btn_saturation);

        brightnessButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (colorSetListener != null) {
                    colorSetListener.onBrightness(v);
                }
            }
        });
        contrastButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (colorSetListener != null) {
                    colorSetListener.onContrast(v);
                }
            }
        });
        saturationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (colorSetListener != null) {
                    colorSetListener.onSaturation(v);
                }
            }
        });
    }

    /**
     * Passing null turns the buttons into no-ops; MenuLayout forwards its own setter here.
     */
    public void setColorSetListener(ColorSetListener colorSetListener) {
        this.colorSetListener = colorSetListener;
    }

    public interface ColorSetListener {
        void onBrightness(View v);
        void onContrast(View v);
        void onSaturation(View v);
    }
}
