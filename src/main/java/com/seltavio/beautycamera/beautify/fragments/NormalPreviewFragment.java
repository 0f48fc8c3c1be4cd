/*
 * Displays a bitmap in a plain ImageView and reports presses and releases on the compare view to a
 * PreviewTouchListener, which decides what to show. The bitmap can be set before or after the view
 * exists. onViewCreated shows a stored bitmap unless it is null or recycled. onDetach clears the
 * image from the view and drops the bitmap, the listener and the views.
 */
package com.seltavio.beautycamera.beautify.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.seltavio.beautycamera.R;
import com.seltavio.beautycamera.fragments.BaseFragment;

public class NormalPreviewFragment extends BaseFragment {

    private ImageView previewView;
    private Bitmap bitmap;
    private ImageView compareView;
    /**
     * Receives compare press and release; without it, touches are consumed and ignored.
     */
    private PreviewTouchListener touchListener;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_normal_preview;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        previewView = (ImageView) view.findViewById(R.id.normal_image_view);
        compareView = (ImageView) view.findViewById(R.id.compare);
        if (!isBitmapEmpty()) {
            previewView.setImageBitmap(bitmap);
        }
        initCompareTouch();
    }

    private void initCompareTouch() {
        compareView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                view.performClick();
                // The event is still reported as handled with no listener, so no press or release
                // reaches anything.
                if (touchListener == null) {
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchListener.onPressed();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    touchListener.onReleased();
                } else {
                    // Only down and up are forwarded; moves and cancels return false and call
                    // neither onPressed nor onReleased.
                    return false;
                }
                return true;
            }
        });
    }


    /**
     * The bitmap is displayed at once if the view already exists. Before that it is stored, and
     * onViewCreated displays it.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (previewView != null) {
            previewView.setImageBitmap(bitmap);
        }
    }

    /**
     * A recycled bitmap counts as empty because it can no longer be drawn.
     */
    public boolean isBitmapEmpty() {
        return bitmap == null || bitmap.isRecycled();
    }

    public void setTouchListener(PreviewTouchListener listener) {
        this.touchListener = listener;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The image is removed from the view before the references are dropped.
        previewView.setImageBitmap(null);
        bitmap = null;
        touchListener = null;
        previewView = null;
        compareView = null;
    }

    public interface PreviewTouchListener {
        void onPressed();
        void onReleased();
    }
}
