package com.seltavio.util;

import android.os.AsyncTask;

/**
 * The app's AsyncTask. Subclasses that do no background work need not override doInBackground.
 */
public class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @Override
    protected Result doInBackground(Params... params) {
        return null;
    }
}
