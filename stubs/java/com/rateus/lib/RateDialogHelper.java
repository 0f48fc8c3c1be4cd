// Stand-in for the rate-us library's com.rateus.lib.RateDialogHelper: a plain dialog with one
// choice for each outcome of RateListener. Rating opens the app's store page.
package com.rateus.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.rateus.lib.listener.RateListener;

public class RateDialogHelper {

    /** trackingId was the library's analytics id. */
    public RateDialogHelper(String trackingId) {
    }

    /** The choices, in order: rate, rate and give feedback, feedback. Cancelling is onDismiss. */
    public void showRateDialog(final Activity activity, final RateListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rateus_title)
                .setItems(R.array.rateus_rate_choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            openStorePage(activity);
                            listener.onRated();
                        } else if (which == 1) {
                            openStorePage(activity);
                            listener.onRatedWithFeedback();
                        } else {
                            listener.onFeedback();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onDismiss();
                    }
                })
                .show();
    }

    /** The store app's page of this app, or the store's web page where no store app is installed. */
    static void openStorePage(Activity activity) {
        String id = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }
}
