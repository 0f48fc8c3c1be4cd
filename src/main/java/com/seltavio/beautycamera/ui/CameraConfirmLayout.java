/*
 * Bar of three image buttons (reshoot, cancel and confirm) inflated from ui_camera_confirm and
 * tinted with one shared color. Each click is forwarded with its view to the matching
 * ConfirmListener method. The listener is read at click time, so it can be set or replaced at any
 * point, and clicks are ignored while it is null.
 */
package com.seltavio.beautycamera.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.seltavio.beautycamera.R;

public class CameraConfirmLayout extends LinearLayout {


    private ImageView reshotButton;
    private ImageView cancelButton;
    private ImageView confirmButton;
    private ConfirmListener confirmListener;

    /**
     * The three-argument LinearLayout constructor exists from API 11, which the annotation
     * records.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CameraConfirmLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CameraConfirmLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot true places the inflated children directly under this layout. The ids below
        // must exist in that layout, or the color filter calls throw NullPointerException.
        inflater.inflate(R.layout.ui_camera_confirm, this, true);
        reshotButton = findViewById(R.id.reshot);
        cancelButton = findViewById(R.id.cancel);
        confirmButton = findViewById(R.id.confirm);
        // MULTIPLY scales each icon pixel by the color, so white areas take on the color exactly
        // and transparent areas stay clear.
        reshotButton.setColorFilter(getResources().getColor(R.color.photo_preview_button_color),
                PorterDuff.Mode.MULTIPLY);
        cancelButton.setColorFilter(getResources().getColor(R.color.photo_preview_button_color),
                PorterDuff.Mode.MULTIPLY);
        confirmButton.setColorFilter(getResources().getColor(R.color.photo_preview_button_color),
                PorterDuff.Mode.MULTIPLY);

        reshotButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onReshot(v);
                }
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onCancel(v);
                }

            }
        });

        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onConfirm(v);
                }
            }
        });
    }

    public void setCameraConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public interface ConfirmListener {
        void onReshot(View v);
        void onCancel(View v);
        void onConfirm(View v);
    }
}
