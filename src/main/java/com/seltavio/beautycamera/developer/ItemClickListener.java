/*
 * Handles taps on the console's two rows by position: row 0 starts the render test, row 1 toggles
 * the strategy, and any other position does nothing.
 */
package com.seltavio.beautycamera.developer;

import android.view.View;
import android.widget.AdapterView;

import com.seltavio.beautycamera.settings.Preferences;

/**
 * Item click listener
 */
final class ItemClickListener implements AdapterView.OnItemClickListener {

    private final DeveloperConsoleActivity activity;

    private ItemClickListener(DeveloperConsoleActivity activity) {
        this.activity = activity;
    }

    public static AdapterView.OnItemClickListener create(DeveloperConsoleActivity activity) {
        return new com.seltavio.beautycamera.developer.ItemClickListener(activity);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (position) {
            case 0:
                activity.runRenderTest();
                break;
            case 1:
                // (s + 1) % 2 cycles 0 to 1 and back to 0, and a stored 3 becomes 0; the new value
                // is saved and the list rebound so row 1 shows it.
                activity.adStrategy = (activity.adStrategy + 1) % 2;
                Preferences.setInterstitialStrategy(activity, activity.adStrategy);
                activity.refreshAdapter();
                break;
            default:
                break;
        }
    }
}
