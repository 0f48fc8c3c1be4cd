/*
 * Saves the activity's current image in the background. After storage checks, it tries each export
 * size in turn: it decodes, probes spare memory, renders and writes, then stops at the first size
 * that gets through. A caught failure records error and moves on to the next size. A null decode
 * or a cancellation ends the task with no Uri. onPostExecute passes error to the listener only
 * when no Uri came back and an error was recorded.
 */
package com.seltavio.beautycamera.beautify.task;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.seltavio.beautycamera.BeautyCameraActivity;
import com.seltavio.beautycamera.config.ErrorCodes;
import com.seltavio.beautycamera.errors.CodedException;
import com.seltavio.beautycamera.util.BitmapUtil;
import com.seltavio.util.ErrorReporter2;
import com.seltavio.util.StorageUtils;

import java.util.List;

public class SaveImageTask extends ActivityTask<Void, Void, Uri> {
    public SaveImageTask(BeautyCameraActivity activity, TaskListener listener) {
        super(activity, listener);
    }

    @Override
    protected Uri doInBackground(Void... params) {
        BeautyCameraActivity activity = activityRef.get();
        // If the activity is already gone, the task returns null with no error, so the listener's
        // onResult gets null.
        if (activity == null) return null;

        Log.d("BeautyCameraActivity", "begain save image...");

        ErrorReporter2 report = new ErrorReporter2(activity);
        Uri savedUri = null;
        Bitmap bitmap = null;

        long startTime = System.currentTimeMillis();

        Uri uri = activity.getImageUri();

        if (uri == null) return null;

        // Storage problems are recorded as coded errors before any decoding starts.
        if (!StorageUtils.isSdCardMounted()) {
            error = new CodedException(100);
            return savedUri;
        }

        if (!StorageUtils.hasEnoughSpace(10)) {
            error = new CodedException(101);
            return savedUri;
        }

        // Sizes are tried in list order. An empty list leaves both savedUri and error null.
        List<Integer> sizes = activity.getExportSizes(uri, false);

        // now marks where the current load began, so its duration can be logged.
        long now = startTime;
        for (Integer size : sizes) {
            int minLength = size.intValue();
            Bitmap probe = null;

            try {
                bitmap = activity.decodeBitmapAt(minLength);
                long loadEnd = System.currentTimeMillis();
                Log.d("BeautyCameraActivity", "load file used:" + (loadEnd - now) + "ms");
                report.log("load file used:" + (loadEnd - now) + "ms");

                // A failed decode ends the whole task instead of trying the next size.
                if (bitmap == null) {
                    error = new CodedException(ErrorCodes.DECODE_FAILED);
                    return null;
                }

                // Cancellation is checked between each heavy step, and the decoded bitmap is freed
                // before returning.
                if (isCancelled()) {
                    BitmapUtil.recycleBitmap(bitmap);
                    return null;
                }

                // Allocate and free a bitmap 1.2 times the decoded size; an OutOfMemoryError here moves on to the next size
                probe = Bitmap.createBitmap((int)(bitmap.getWidth() * 1.2), (int)(bitmap.getHeight() * 1.2), Bitmap.Config.RGB_565);

                // For a 1000x800 decode the probe is 1200x960 at 2 bytes per pixel, about 2.3 MB.
                // It is freed at once, so it only tests headroom.
                BitmapUtil.recycleBitmap(probe);
                if (isCancelled()) {
                    BitmapUtil.recycleBitmap(bitmap);
                    return null;
                }

                // The rendered bitmap replaces the decoded one, so later recycling acts on the
                // rendered result.
                bitmap = activity.renderBitmap(bitmap, false, this);

                Log.d("BeautyCameraActivity", "saved bitmap size:" + bitmap.getWidth() + "*" + bitmap.getHeight());
                report.log("saved bitmap size:" + bitmap.getWidth() + "*" + bitmap.getHeight());

                if (isCancelled()) {
                    BitmapUtil.recycleBitmap(bitmap);
                    return null;
                }

                long saveStart = System.currentTimeMillis();
                if (bitmap != null) {
                    savedUri = activity.writeResultBitmap(bitmap);
                    BitmapUtil.recycleBitmap(bitmap);
                }
                now = saveStart;
                long saveEnd = System.currentTimeMillis();
                Log.d("BeautyCameraActivity", "save bitmap to file used:" + (saveEnd - saveStart) + "ms");
                report.log("save bitmap to file used:" + (saveEnd - saveStart) + "ms");

                // Stop after the first size that reaches this point.
                break;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                error = new CodedException(205, e);
                BitmapUtil.recycleBitmap(bitmap);
                bitmap = null;
                BitmapUtil.recycleBitmap(probe);
                probe = null;
                System.gc();
            } catch (CodedException e) {
                error = e;
            } catch (Exception e) {
                e.printStackTrace();
                error = new CodedException(500, e);
            } finally {
                BitmapUtil.recycleBitmap(bitmap);
                BitmapUtil.recycleBitmap(probe);
                System.gc();
            }
        }

        long endTime = System.currentTimeMillis();
        Log.d("BeautyCameraActivity", "Save total time used:" + (endTime - startTime) + "ms");
        report.log("Save total time used:" + (endTime - startTime) + "ms");

        return savedUri;
    }

    @Override
    protected void onPostExecute(Uri uri) {
        super.onPostExecute(uri);
        if (listener != null) {
            // A Uri from a later size outweighs an earlier recorded error, and a null Uri with no
            // error goes to onResult.
            if (uri == null && error != null) {
                listener.onError(error);
            } else {
                listener.onResult(uri);
            }
        }
    }
}
