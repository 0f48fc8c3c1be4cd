/*
 * Shows a panel of four buttons and forwards each tap to a listener, with one method per button.
 * The buttons are looked up and wired when the view is created, but the listener can be set at any
 * time. Each click reads the field when the tap happens, so a listener set after the view exists
 * still receives taps, and taps made while it is null are dropped.
 */
package com.seltavio.beautycamera.beautify.fragments;

import android.os.Bundle;
import android.view.View;

import com.seltavio.beautycamera.R;
import com.seltavio.beautycamera.fragments.BaseFragment;
import com.seltavio.beautycamera.ui.CenterTextView;

public class ColorAdjustFragment extends BaseFragment {

    private CenterTextView brightnessButton;

    private CenterTextView contrastButton;

    private CenterTextView saturationButton;

    private CenterTextView darkCornerButton;

    /**
     * May stay null; every click handler checks it before calling.
     */
    private ColorAdjustListener listener;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindButtons();
    }

    private void bindButtons() {
        // Called from onViewCreated, by which point getView returns the inflated layout, so the
        // lookups below find the panel's buttons.
        View rootView = getView();
        brightnessButton = (CenterTextView)rootView.findViewById(R.id.btn_brightness);
        contrastButton = (CenterTextView)rootView.findViewById(R.id.btn_contrast);
        saturationButton = (CenterTextView)rootView.findViewById(R.id.btn_saturation);
        darkCornerButton = (CenterTextView)rootView.findViewById(R.id.btn_dark_corner);

        brightnessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onBrightnessClick(v);
                }
            }
        });

        contrastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onContrastClick(v);
                }
            }
        });

        saturationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onSaturationClick(v);
                }
            }
        });

        darkCornerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onDarkCornerClick(v);
                }
            }
        });
    }

    public void setListener(ColorAdjustListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        // This layout must contain the four button ids looked up in bindButtons, each as a
        // CenterTextView, for the casts there to succeed.
        return R.layout.ui_color_sets;
    }

    /**
     * Callers implement this to react to each button; the tapped view is passed through unchanged.
     */
    public interface ColorAdjustListener {

        void onBrightnessClick(View v);

        void onContrastClick(View v);

        void onSaturationClick(View v);

        void onDarkCornerClick(View v);
    }
}
