/*
 * Dialog click listener that forwards the dialog and button index to EntryActivity.onPositiveClick
 * along with the EntryActivity given to create; it adds no logic of its own.
 */
package com.seltavio.beautycamera;

import android.content.DialogInterface;

final class DialogPositiveClickListener implements DialogInterface.OnClickListener {
    private final EntryActivity activity;

    private DialogPositiveClickListener(EntryActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnClickListener create(EntryActivity activity) {
        return new DialogPositiveClickListener(activity);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EntryActivity.onPositiveClick(activity, dialog, which);
    }
}
