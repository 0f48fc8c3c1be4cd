/*
 * Loads the source bitmap from the activity and renders it in the background, then hands the
 * result or the error to the listener on completion. Cache files are deleted first. Load, render
 * and total times go to both Log and the reporter. A thrown failure in load or render records a
 * CodedException, recycles the bitmap and retries, while a null load or a cancellation stops at
 * once.
 */
package com.seltavio.beautycamera.beautify.task;

import android.graphics.Bitmap;
import android.util.Log;

import com.seltavio.beautycamera.BeautyCameraActivity;
import com.seltavio.beautycamera.beautify.entity.BeautifySettings;
import com.seltavio.beautycamera.errors.CodedException;
import com.seltavio.beautycamera.settings.AppState;
import com.seltavio.beautycamera.util.BitmapUtil;
import com.seltavio.util.ErrorReporter2;

public class BeautifyTask
  extends ActivityTask<BeautifySettings, Void, Bitmap>
{
  public BeautifyTask(BeautyCameraActivity activity, TaskListener listener)
  {
    super(activity, listener);
  }

  @Override
  protected Bitmap doInBackground(BeautifySettings... params)
  {
    BeautyCameraActivity activity = this.activityRef.get();
    if (activity == null) {
      return null;
    }
    // startTime also measures the cache deletion and the total time logged after the loop.
    long startTime = System.currentTimeMillis();
    BeautifySettings settings = params[0];
    activity.deleteCacheFiles();
    long loadStart = System.currentTimeMillis();
    ErrorReporter2 reporter = new ErrorReporter2(activity);
    long deleteTime = loadStart - startTime;
    reporter.log("delete file used:" + deleteTime + "ms");
    Log.d("BeautyCameraActivity", "delete file used:" + deleteTime + "ms");
    Bitmap bitmap = null;
    // Up to two attempts; a failed attempt leaves its error set
    for (int i = 0; i < 2; i++)
    {
      // Clearing the error lets a successful second attempt reach onResult in onPostExecute even
      // though the first attempt failed.
      this.error = null;
      long loadEnd = loadStart;
      try
      {
        if (isCancelled()) {
          return null;
        }
        bitmap = activity.loadSourceBitmap();
        loadEnd = System.currentTimeMillis();
        long loadTime = loadEnd - loadStart;
        Log.d("BeautyCameraActivity", "load file used:" + loadTime + "ms");
        reporter.log("load file used:" + loadTime + "ms");
        if (bitmap == null)
        {
          // A null load builds the error from the camera id and returns without retrying.
          this.error = new CodedException(AppState.cameraId);
          return null;
        }
        if (isCancelled())
        {
          BitmapUtil.recycleBitmap(bitmap);
          return null;
        }
        bitmap = activity.renderBitmap(bitmap, true, this);
        // Leaving on success keeps error null, which onPostExecute reads as success.
        break;
      }
      catch (CodedException e)
      {
        this.error = e;
        BitmapUtil.recycleBitmap(bitmap);
      }
      catch (OutOfMemoryError e)
      {
        this.error = new CodedException(307, e);
        BitmapUtil.recycleBitmap(bitmap);
      }
      catch (Exception e)
      {
        e.printStackTrace();
        this.error = new CodedException(500, e);
        BitmapUtil.recycleBitmap(bitmap);
      }
      // If the load threw, loadEnd still equals loadStart, so the next attempt's load time also
      // counts the failed attempt: a load that fails after 120ms adds 120ms to the second reading.
      loadStart = loadEnd;
    }
    long endTime = System.currentTimeMillis();
    long totalTime = endTime - startTime;
    Log.d("BeautyCameraActivity", "Preview total time used:" + totalTime + "ms");
    reporter.log("Preview total time used:" + totalTime + "ms" + '\n');
    return bitmap;
  }

  @Override
  protected void onPostExecute(Bitmap bitmap)
  {
    super.onPostExecute(bitmap);
    if (this.listener != null)
    {
      if (this.error != null)
      {
        // With an error set, the bitmap is recycled instead of being handed to the listener.
        BitmapUtil.recycleBitmap(bitmap);
        this.listener.onError(this.error);
        return;
      }
      this.listener.onResult(bitmap);
    }
  }
}
