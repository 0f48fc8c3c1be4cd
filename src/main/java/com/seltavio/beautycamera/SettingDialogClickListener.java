/*
 * Dialog click listener that passes the dialog and clicked button index, together with the
 * SettingActivity given to create, to SettingActivity.onSettingDialogClick and does nothing else.
 */
package com.seltavio.beautycamera;

import android.content.DialogInterface;

final class SettingDialogClickListener implements DialogInterface.OnClickListener {
    private final SettingActivity activity;

    private SettingDialogClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnClickListener create(SettingActivity activity) {
        return new SettingDialogClickListener(activity);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SettingActivity.onSettingDialogClick(activity, dialog, which);
    }
}
