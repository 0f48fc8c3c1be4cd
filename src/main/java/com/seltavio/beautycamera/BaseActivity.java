/*
 * Shared superclass for the app's screens: on creation it applies the locale, creates a dialog
 * manager and an ad banner manager, and initializes the Facebook SDK if it is not already
 * initialized. Resume and pause forward to those managers. Both steps are skipped once
 * setContentView has recorded a failed layout inflation and shown a fallback screen.
 */
package com.seltavio.beautycamera;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.facebook.FacebookSdk;
import com.seltavio.ads.AdBannerManager;
import com.seltavio.beautycamera.settings.AppState;
import com.seltavio.util.DialogManager;
import com.seltavio.util.ErrorFallback;
import com.seltavio.util.ErrorLogger;
import com.seltavio.util.LanguageUtils;

import cc.promote.mobvista.MobvistaHelper;

public abstract class BaseActivity extends AppCompatActivity {
    protected AdBannerManager adManager;
    protected DialogManager dialogManager;
    // Set when the layout could not be inflated; resume/pause work is skipped then.
    protected boolean viewError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LanguageUtils.applyLocale(this);

        dialogManager = new DialogManager();
        // When AppState.activity is null, AdActivity.restart is invoked before the managers are
        // built, and creation still continues afterwards.
        if (AppState.activity == null) {
            AdActivity.restart(this);
        }
        adManager = new AdBannerManager(this);
        // The isInitialized check keeps sdkInitialize from running again each time another
        // subclass is created.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (viewError) {
            return;
        }
        adManager.scheduleAdCheck();
        dialogManager.resume();
        MobvistaHelper.load();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (viewError) {
            return;
        }
        dialogManager.pause();
    }

    @Override
    public void setContentView(int resId) {
        // Any exception from inflation is caught rather than passed to the caller; it is logged,
        // the flag is set and an ErrorFallback is shown in place of the layout.
        try {
            super.setContentView(resId);
        } catch (Exception e) {
            ErrorLogger.log(e);
            e.printStackTrace();
            viewError = true;
            ErrorFallback errorFallback = new ErrorFallback(this);
            errorFallback.show();
        }
    }

    /**
     * Dialogs are handed to dialogManager instead of being shown directly, so they go through the
     * same pause and resume calls as the activity.
     */
    public void displayDialog(Dialog dialog) {
        dialogManager.add(dialog);
    }
}
