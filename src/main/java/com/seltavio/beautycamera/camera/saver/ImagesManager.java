/*
 * Maps an image name to its destination file and writes the image bytes there, choosing between
 * the photo save path and the app cache according to preferences; it can also delete the cache
 * directory.
 */
package com.seltavio.beautycamera.camera.saver;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.seltavio.beautycamera.camera.model.ImageData;
import com.seltavio.beautycamera.settings.Preferences;
import com.seltavio.util.FileUtils;

import java.io.File;

public class ImagesManager {

    private final String TAG = "ImagesManager";

    /**
     * The nested holder creates the shared instance only when getInstance first touches it.
     */
    private static class Holder {
        private static ImagesManager INSTANCE = new ImagesManager();
    }

    public static synchronized ImagesManager getInstance(){
        return Holder.INSTANCE;
    }

    public ImagesManager() {

    }

    public File save(Context context, ImageData imageData) {
        File file = getFile(context, imageData.getName());
        FileUtils.writeBytes(imageData.getData(), file);
        return file;
    }

    /**
     * Returns null for a null or empty name. With the save-origin preference on, name a becomes
     * a.jpg under the photo save path; otherwise it stays a in the cache directory, with no
     * extension added.
     */
    public File getFile(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        } else if (Preferences.isSaveOrigin(context))
            return new File(Preferences.getPhotoSavePath(context), name + ".jpg");
        else {
            return new File(FileUtils.getCacheDir(context), name);
        }
    }

    public void clearCache(Context context) {
        FileUtils.deleteFile(FileUtils.getCacheDir(context));
        Log.e(TAG, "delete cache all files");
    }

}
