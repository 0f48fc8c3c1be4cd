/*
 * Shows an image through a GPUImageView and lets a press on the compare view swap in a plain
 * GPUImageFilter, while a release puts the stored filter back. onViewCreated pushes the stored
 * image and filter into the view, hooks a renderer draw listener, and then wires the compare
 * touch. The draw listener raises drawReady before each frame and lowers it afterwards, and it
 * drops the image reference once that bitmap has been recycled. onResume and onPause forward to
 * the GPUImageView once it is bound, so its rendering follows the fragment's lifecycle.
 */
package com.seltavio.beautycamera.beautify.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.seltavio.beautycamera.R;
import com.seltavio.beautycamera.fragments.BaseFragment;
import com.seltavio.util.ErrorLogger;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;

public class GPUPreviewFragment extends BaseFragment {
    private GPUImageView gpuImageView;
    // The plain filter, so a release of compare never applies null.
    private GPUImageFilter filter = new GPUImageFilter();
    /**
     * Bitmap to show; the draw listener sets it to null once it is recycled, so later null checks
     * skip it.
     */
    private Bitmap image;
    /**
     * True between the renderer's onPreDraw and onDrawFinished callbacks, that is, while a frame
     * is being drawn.
     */
    private boolean drawReady;
    private ImageView compareView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gpu_preview;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Apply whatever image and filter were stored before the view existed; the image may
        // still be null here.
        super.onViewCreated(view, savedInstanceState);
        gpuImageView = (GPUImageView) view.findViewById(R.id.gpu_image_preview);
        if (image != null) {
            gpuImageView.setImage(image);
        }
        if (filter != null) {
            gpuImageView.setFilter(filter);
        }
        gpuImageView.getGPUImage().setOnDrawListener(new GPUImageRenderer.OnDrawListener() {
            @Override
            public void onPreDraw() {
                Log.e("BC", "preOnDraw");
                ErrorLogger.log("PreOnDraw");
                if (image != null) {
                    // A recycled bitmap can no longer be drawn, so only the reference is cleared
                    // here and the view is left as it is.
                    if (image.isRecycled()) {
                        image = null;
                    }
                }
                GPUPreviewFragment.this.drawReady = true;
            }

            @Override
            public void onDrawFinished() {
                GPUPreviewFragment.this.drawReady = false;
            }
        });
        compareView = (ImageView) view.findViewById(R.id.compare);
        initCompareTouch();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initCompareTouch() {
        compareView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // performClick keeps click and accessibility handling working for a view whose raw
                // touches are handled here.
                view.performClick();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showOriginalImage();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    showFilteredImage();
                } else {
                    // Only down and up change the filter; any other action, such as move or
                    // cancel, leaves the current filter and reports the event as unhandled.
                    return false;
                }
                return true;
            }
        });
    }

    private void showFilteredImage() {
        // Uses the field, not the local filter from showOriginalImage, and requestRender redraws
        // the frame with it.
        gpuImageView.setFilter(filter);
        gpuImageView.requestRender();
    }

    /**
     * A fresh GPUImageFilter replaces the stored filter only for this view. The field is left
     * untouched, so showFilteredImage can put it back.
     */
    private void showOriginalImage() {
        GPUImageFilter filter = new GPUImageFilter();
        gpuImageView.setFilter(filter);
        gpuImageView.requestRender();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view field stays null until onViewCreated binds it, so the forwarding is skipped
        // before that.
        if (gpuImageView != null) {
            gpuImageView.onResume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (gpuImageView != null) {
            gpuImageView.onPause();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }



}
