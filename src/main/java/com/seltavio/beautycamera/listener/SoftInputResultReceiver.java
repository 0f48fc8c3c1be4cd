/*
 * ResultReceiver that hands each result it receives to a single replaceable callback, with the
 * code and bundle unchanged; a result that arrives while no callback is set is dropped.
 */
package com.seltavio.beautycamera.listener;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

@SuppressLint("ParcelCreator")
public class SoftInputResultReceiver extends ResultReceiver {

    private ResultCallback resultListener;

    /**
     * With a non-null handler, ResultReceiver delivers onReceiveResult on that handler's thread.
     */
    public SoftInputResultReceiver(Handler handler) {
        super(handler);
    }

    public void setResultListener(ResultCallback listener) {
        resultListener = listener;
    }

    @Override
    protected void onReceiveResult(int result, Bundle bundle) {
        if (resultListener != null)
            resultListener.onResult(result, bundle);
    }

    public interface ResultCallback {
        void onResult(int result, Bundle bundle);
    }

}
