/*
 * Dialog with the transparent_dialog style that shows a progress indicator image and starts its
 * looping-style animation from indicator_animation as soon as the dialog is created.
 */
package com.seltavio.beautycamera.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.seltavio.beautycamera.R;

public class BeautyIndicatorDialog extends AlertDialog {

    public BeautyIndicatorDialog(Context context) {
        super(context, R.style.transparent_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be installed here, after super.onCreate and before the lookup below, so
        // that progress_indicator can be found in this dialog's content.
        setContentView(R.layout.beauty_indicator);
        ImageView progressIndicatorImageView = (ImageView) this.findViewById(R.id.progress_indicator);
        Animation animation = AnimationUtils.loadAnimation(this.getContext(), R.anim.indicator_animation);
        progressIndicatorImageView.startAnimation(animation);
    }
}
