package com.seltavio.beautycamera.camera.saver;

import android.util.Log;

import com.seltavio.beautycamera.camera.model.ImageData;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MediaSaverImpl implements MediaSaver {
    /**
     * The queue is limited to 30MiB in size.
     */
    private static final long QUEUE_LIMIT_SIZE = 30 * 1024 * 1024;
    // Notified when the queue becomes full or has room again.
    private MediaSaver.QueueListener listener;
    /**
     * Bytes of submitted images not yet saved; the success and error handlers lower it.
     */
    long queuedBytes = 0;

    public boolean isQueueFull() {
        return (queuedBytes >= QUEUE_LIMIT_SIZE);
    }

    @Override
    public void save(final ImageData data, final PathCallback callback) {
        // An image arriving at a full queue is dropped without calling the callback.
        if (isQueueFull()) {
            Log.e("MediaSaverImpl", "Cannot add image when the queue is full");
            return;
        }

        // Counted before the check, so one image can push the total past the limit: 29MiB queued
        // plus a 4MiB image gives 33MiB. Later saves are refused until it falls below 30MiB.
        queuedBytes += data.getData().length;
        if (isQueueFull()) {
            notifyQueueFull();
        }

        // SaveTask does the write; success and failure go to the two handlers created here.
        Observable.create(SaveTask.create(data))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SaveSuccessHandler.create(this, callback, data)
                        , SaveErrorHandler.create(this, callback, data));
    }

    private void notifyQueueFull() {
        if (listener != null) {
            listener.onQueueChanged(true);
        }
    }

    final void notifyQueueAvailable() {
        if (listener != null) {
            listener.onQueueChanged(false);
        }
    }

}
