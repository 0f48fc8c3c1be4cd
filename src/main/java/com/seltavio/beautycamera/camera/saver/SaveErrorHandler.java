package com.seltavio.beautycamera.camera.saver;

final class SaveErrorHandler implements b.b.d.d {

    private final MediaSaver.PathCallback callback;

    private SaveErrorHandler(MediaSaver.PathCallback callback) {
        this.callback = callback;
    }

    public static b.b.d.d create(MediaSaver.PathCallback callback) {
        return new SaveErrorHandler(callback);
    }

    @Override
    public void a(Object throwable) {
        Throwable throwable1 = (Throwable) throwable;
        throwable1.printStackTrace();
        callback.onSaved(null);
    }

}
