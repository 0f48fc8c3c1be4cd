/*
 * Shows crop, rotate and flip buttons and forwards each tap to a listener. The buttons are wired
 * once the view exists. The listener is read when a tap happens, so it may be set before or after
 * that point, and taps with no listener do nothing.
 */
package com.seltavio.beautycamera.beautify.fragments;

import android.os.Bundle;
import android.view.View;

import com.seltavio.beautycamera.R;
import com.seltavio.beautycamera.fragments.BaseFragment;
import com.seltavio.beautycamera.ui.CenterTextView;

public class CropAndRotateFragment extends BaseFragment {

    private CenterTextView cropButton;

    private CenterTextView rotateButton;

    private CenterTextView flipButton;

    /**
     * Null until setListener is called; each click handler checks it.
     */
    private CropAndRotateListener listener;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindButtons();
    }

    private void bindButtons() {
        // Runs from onViewCreated, when getView already returns the inflated layout.
        View rootView = getView();
        cropButton = (CenterTextView)rootView.findViewById(R.id.btn_crop);
        rotateButton = (CenterTextView)rootView.findViewById(R.id.btn_rotate);
        flipButton = (CenterTextView)rootView.findViewById(R.id.btn_flip);

        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onCropClick(v);
                }
            }
        });

        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onRotateClick(v);
                }
            }
        });

        flipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onFlipClick(v);
                }
            }
        });
    }

    public void setListener(CropAndRotateListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        // This layout must hold btn_crop, btn_rotate and btn_flip as CenterTextView instances for
        // the casts in bindButtons to succeed.
        return R.layout.ui_rotation_sets;
    }

    /**
     * The view passed to each method is the tapped button.
     */
    public interface CropAndRotateListener {

        void onCropClick(View v);

        void onRotateClick(View v);

        void onFlipClick(View v);
    }
}
