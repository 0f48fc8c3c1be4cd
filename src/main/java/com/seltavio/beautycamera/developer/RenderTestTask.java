/*
 * Runs on the worker thread started by runRenderTest: it stores GpuBenchmark.measureFilterTime's
 * result under "TestTime" for row 0, then posts RefreshTask, since the dialog and list are touched
 * only on the UI thread.
 */
package com.seltavio.beautycamera.developer;

import com.seltavio.beautycamera.settings.Preferences;
import com.seltavio.beautycamera.util.GpuBenchmark;

/**
 * Runs the GPU render test and stores the measured time.
 */
final class RenderTestTask implements Runnable {

    private final DeveloperConsoleActivity activity;

    private RenderTestTask(DeveloperConsoleActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(DeveloperConsoleActivity activity) {
        return new RenderTestTask(activity);
    }

    @Override
    public void run() {
        long time = GpuBenchmark.measureFilterTime(activity);
        Preferences.putLong(activity, "TestTime", time);
        activity.runOnUiThread(RefreshTask.create(activity));
    }
}
