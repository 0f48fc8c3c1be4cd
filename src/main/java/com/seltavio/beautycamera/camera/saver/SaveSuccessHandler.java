package com.seltavio.beautycamera.camera.saver;

import com.seltavio.beautycamera.camera.model.ImageData;

/**
 * Passes the saved path on and releases this image's bytes from the owner's queue count.
 */
final class SaveSuccessHandler implements io.reactivex.functions.Consumer {

    private final MediaSaverImpl owner;
    private final MediaSaver.PathCallback callback;
    private final ImageData data;

    private SaveSuccessHandler(MediaSaverImpl owner, MediaSaver.PathCallback callback, ImageData data) {
        this.owner = owner;
        this.callback = callback;
        this.data = data;
    }

    public static io.reactivex.functions.Consumer create(MediaSaverImpl owner, MediaSaver.PathCallback callback, ImageData data ) {
        return new SaveSuccessHandler(owner, callback, data);
    }

    @Override
    public void accept(Object pathName) {
        // The callback runs before the bytes are released, so isQueueFull inside onSaved still
        // counts this image.
        callback.onSaved((String) pathName);
        boolean previouslyFull = owner.isQueueFull();
        owner.queuedBytes -= data.getData().length;

        // We need to check if the queue was previously full. If it was, then there was a change
        // in queue state and this will trigger notifyQueueAvailable. Otherwise, we can skip
        // this call.
        if (owner.isQueueFull() != previouslyFull) {
            owner.notifyQueueAvailable();
        }
    }

}
