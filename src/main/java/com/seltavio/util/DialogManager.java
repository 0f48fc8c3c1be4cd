package com.seltavio.util;

import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a dialog at once while the activity is resumed; otherwise keeps it until resume.
 */
public class DialogManager {
    private final List<Dialog> pendingDialogs = new ArrayList<Dialog>();
    private boolean resumed;

    public void add(Dialog dialog) {
        if (resumed) {
            dialog.show();
        } else {
            pendingDialogs.add(dialog);
        }
    }

    public void resume() {
        resumed = true;
        for (Dialog dialog : pendingDialogs) {
            dialog.show();
        }
        pendingDialogs.clear();
    }

    public void pause() {
        resumed = false;
    }
}
