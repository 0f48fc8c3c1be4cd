/*
 * Error consumer for one background save: it passes a null path to the caller's PathCallback and
 * removes the image's bytes from the owning MediaSaverImpl's queued total.
 */
package com.seltavio.beautycamera.camera.saver;

import com.seltavio.beautycamera.camera.model.ImageData;

final class SaveErrorHandler implements io.reactivex.functions.Consumer {

    private final MediaSaverImpl owner;
    private final MediaSaver.PathCallback callback;
    private final ImageData data;

    private SaveErrorHandler(MediaSaverImpl owner, MediaSaver.PathCallback callback, ImageData data) {
        this.owner = owner;
        this.callback = callback;
        this.data = data;
    }

    public static io.reactivex.functions.Consumer create(MediaSaverImpl owner, MediaSaver.PathCallback callback, ImageData data) {
        return new SaveErrorHandler(owner, callback, data);
    }

    @Override
    public void accept(Object throwable) {
        ((Throwable) throwable).printStackTrace();
        callback.onSaved(null);
        // Subtracts the same length that save added on submission, so the total returns to its
        // value before this image.
        owner.queuedBytes -= data.getData().length;
    }

}
