/*
 * Forwards a click on the console's back view to DeveloperConsoleActivity.onBackButtonClick, which
 * opens SettingActivity and finishes the console; instances come from the static create factory.
 */
package com.seltavio.beautycamera.developer;

import android.view.View;

/**
 * Return click listener
 */
final class BackClickListener implements View.OnClickListener {

    private final DeveloperConsoleActivity activity;

    private BackClickListener(DeveloperConsoleActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(DeveloperConsoleActivity activity) {
        return new com.seltavio.beautycamera.developer.BackClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onBackButtonClick();
    }
}
