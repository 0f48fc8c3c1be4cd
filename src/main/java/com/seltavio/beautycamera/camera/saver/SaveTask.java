/*
 * Background body of one save: it writes the image through the ImagesManager singleton with the
 * app context and reports either the absolute file path or an error to the subscriber.
 */
package com.seltavio.beautycamera.camera.saver;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import com.seltavio.beautycamera.camera.model.ImageData;
import com.seltavio.beautycamera.util.AppContext;

final class SaveTask implements ObservableOnSubscribe {

    private final ImageData data;

    private SaveTask(ImageData data) {
        this.data = data;
    }

    public static ObservableOnSubscribe create(ImageData data) {
        return new SaveTask(data);
    }

    @Override
    public void subscribe(ObservableEmitter emitter) {
        String path;
        try {
            // A null file from ImagesManager (empty name) ends in an exception here, at the latest
            // on getAbsolutePath, and is reported through onError.
            path = ImagesManager.getInstance().save(AppContext.getInstance().getContext(), data).getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            emitter.onError(e);
            return;
        }

        if (path != null) {
            // onNext then onComplete delivers the path to the success consumer that MediaSaverImpl
            // subscribed.
            emitter.onNext(path);
            emitter.onComplete();
        } else {
            emitter.onError(new NullPointerException("File save failed."));
        }
    }

}
