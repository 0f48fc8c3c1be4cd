/*
 * Dialog click listener that forwards the dialog and button index to EntryActivity.onNegativeClick
 * along with the EntryActivity given to create; it adds no logic of its own.
 */
package com.seltavio.beautycamera;

import android.content.DialogInterface;

final class DialogNegativeClickListener implements DialogInterface.OnClickListener {
    private final EntryActivity activity;

    private DialogNegativeClickListener(EntryActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnClickListener create(EntryActivity activity) {
        return new DialogNegativeClickListener(activity);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EntryActivity.onNegativeClick(activity, dialog, which);
    }
}
