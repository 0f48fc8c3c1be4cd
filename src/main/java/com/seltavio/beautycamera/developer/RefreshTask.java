/*
 * Runs on the UI thread after the render test: it closes the progress dialog, then rebinds the
 * console list so row 0 shows the newly stored time.
 */
package com.seltavio.beautycamera.developer;

/**
 * Hides the progress dialog and refreshes the list.
 */
final class RefreshTask implements Runnable {

    private final DeveloperConsoleActivity activity;

    private RefreshTask(DeveloperConsoleActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(DeveloperConsoleActivity activity) {
        return new com.seltavio.beautycamera.developer.RefreshTask(activity);
    }

    @Override
    public void run() {
        activity.dismissProgress();
        activity.refreshAdapter();
    }
}
