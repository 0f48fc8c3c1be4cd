/*
 * Shows a modal alert whose only button closes the dialog and then finishes the activity it was
 * built for.
 */
package com.seltavio.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.seltavio.beautycamera.R;

/**
 * Tells the user that the screen could not be built, and closes the activity.
 */
public class ErrorFallback {
    private final Activity activity;

    public ErrorFallback(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.alert_title);
        builder.setMessage(R.string.error_text);
        // Because it is not cancelable, back or an outside tap cannot dismiss it and leave the
        // broken screen open, so the button is the only way out.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.finish();
            }
        });
        builder.create().show();
    }
}
