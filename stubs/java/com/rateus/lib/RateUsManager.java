// Stand-in for the rate-us library's com.rateus.lib.RateUsManager: a plain dialog with one choice
// for each outcome of RateUsListener. Rating opens the app's store page.
package com.rateus.lib;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.rateus.lib.listener.RateUsListener;

public class RateUsManager {

    /** trackingId was the library's analytics id. */
    public RateUsManager(String trackingId) {
    }

    /** The choices, in order: rate, dislike, feedback, later. */
    public void show(final Activity activity, final RateUsListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rateus_title)
                .setItems(R.array.rateus_prompt_choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            RateDialogHelper.openStorePage(activity);
                            listener.onRate();
                        } else if (which == 1) {
                            listener.onDislike();
                        } else if (which == 2) {
                            listener.onFeedback();
                        } else {
                            listener.onLater();
                        }
                    }
                })
                .show();
    }
}
