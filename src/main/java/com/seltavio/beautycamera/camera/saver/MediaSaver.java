package com.seltavio.beautycamera.camera.saver;

import com.seltavio.beautycamera.camera.model.ImageData;

/**
 * Saves images asynchronously through a queue bounded by total byte size.
 */
public interface MediaSaver {

    public interface QueueListener {
        /**
         * Queue status has changed. Check isQueueFull to get the new state.
         */
        public void onQueueChanged(boolean isFull);
    }

    public interface PathCallback {
        /**
         * Receives the saved path, or null when saving failed.
         */
        public void onSaved(String pathName);
    }

    public void save(final ImageData data, PathCallback callback);

}
