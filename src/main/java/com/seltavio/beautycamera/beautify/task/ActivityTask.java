/*
 * Base for background tasks that hold the camera activity only weakly. Before work starts it
 * notifies the listener and locks the activity's rendering. It unlocks rendering again on
 * completion or cancellation. Subclasses supply doInBackground and record failures in error.
 */
package com.seltavio.beautycamera.beautify.task;

import com.seltavio.beautycamera.BeautyCameraActivity;
import com.seltavio.beautycamera.errors.CodedException;
import com.seltavio.util.BackgroundTask;

import java.lang.ref.WeakReference;

public class ActivityTask<Params, Progress, Result> extends BackgroundTask<Params, Progress, Result> {
    protected TaskListener listener;
    /**
     * This is a weak reference, so a running task does not keep the activity alive, and every use
     * checks for null.
     */
    protected WeakReference<BeautyCameraActivity> activityRef;
    /**
     * Left null here; subclasses set it during background work and read it when reporting.
     */
    protected CodedException error;

    public ActivityTask(BeautyCameraActivity activity, TaskListener listener) {
        activityRef = new WeakReference<BeautyCameraActivity>(activity);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onStart();
        }

        BeautyCameraActivity activity = activityRef.get();
        if (activity != null) {
            activity.lockRender();
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        unlockActivityRender();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        unlockActivityRender();

        if (listener != null) {
            listener.onCancel();
        }
    }

    private void unlockActivityRender() {
        BeautyCameraActivity activity = activityRef.get();
        if (activity != null) {
            activity.unlockRender();
        }
    }

    @Override
    protected Result doInBackground(Params... params) {
        return null;
    }
}
