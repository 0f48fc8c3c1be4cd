package com.seltavio.beautycamera.camera.saver;

import b.b.d_2;
import b.b.e_2;

import com.seltavio.beautycamera.camera.model.ImageData;
import com.seltavio.beautycamera.util.AppContext;

final class SaveTask implements e_2 {

    private final ImageData data;

    private SaveTask(ImageData data) {
        this.data = data;
    }

    public static e_2 create(ImageData data) {
        return new SaveTask(data);
    }

    /**
     * Emits the absolute path and then completes, or reports an error instead.
     */
    @Override
    public void a(d_2 emitter) {
        String path;
        // An empty image name makes getFile return null, so getAbsolutePath throws and the error
        // path below is taken.
        try {
            path = ImagesManager.getInstance().save(AppContext.getInstance().getContext(), data).getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            emitter.a(e);
            return;
        }

        if (path != null) {
            emitter.a(path);
            emitter.v_();
        } else {
            emitter.a(new NullPointerException("File save failed."));
        }
    }

}
