package com.seltavio.beautycamera.camera.saver;

final class SaveErrorHandler implements io.reactivex.functions.Consumer {

    private final MediaSaver.PathCallback callback;

    private SaveErrorHandler(MediaSaver.PathCallback callback) {
        this.callback = callback;
    }

    public static io.reactivex.functions.Consumer create(MediaSaver.PathCallback callback) {
        return new SaveErrorHandler(callback);
    }

    @Override
    public void accept(Object throwable) {
        Throwable throwable1 = (Throwable) throwable;
        throwable1.printStackTrace();
        callback.onSaved(null);
    }

}
