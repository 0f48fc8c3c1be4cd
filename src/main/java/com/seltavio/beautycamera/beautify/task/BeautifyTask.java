package com.seltavio.beautycamera.beautify.task;

import android.graphics.Bitmap;
import android.util.Log;

import com.seltavio.beautycamera.BeautyCameraActivity;
import com.seltavio.beautycamera.beautify.entity.BeautifySettings;
import com.seltavio.beautycamera.errors.CodedException;
import com.seltavio.beautycamera.settings.AppState;
import com.seltavio.beautycamera.util.BitmapUtil;
import com.seltavio.util.ErrorReporter2;

/**
 * Renders the beautified bitmap. A failed attempt, including OutOfMemoryError, is retried once.
 */
public class BeautifyTask
  extends ActivityTask<BeautifySettings, Void, Bitmap>
{
  public BeautifyTask(BeautyCameraActivity paramBeautyCameraActivity, TaskListener paramTaskListener)
  {
    super(paramBeautyCameraActivity, paramTaskListener);
  }

  @Override
  protected Bitmap doInBackground(BeautifySettings... paramArrayOfBeautifySettings)
  {
    BeautyCameraActivity localBeautifyActivity = this.activityRef.get();
    if (localBeautifyActivity == null) {
      return null;
    }
    long l1 = System.currentTimeMillis();
    BeautifySettings localBeautifySettings = paramArrayOfBeautifySettings[0];
    // Cache files are deleted on every run, even when rendering later fails.
    localBeautifyActivity.deleteCacheFiles();
    long l2 = System.currentTimeMillis();
    ErrorReporter2 localErrorReporter2 = new ErrorReporter2(localBeautifyActivity);
    long l3 = l2 - l1;
    localErrorReporter2.log("delete file used:" + l3 + "ms");
    Log.d("BeautyCameraActivity", "delete file used:" + l3 + "ms");
    Bitmap localBitmap2 = null;
    // Up to two attempts; a failed attempt leaves its error set
    for (int i = 0; i < 2; i++)
    {
      // Clearing the error at the start of each attempt means a successful retry reports nothing
      // from the failed one.
      this.error = null;
      long l4 = l2;
      try
      {
        if (isCancelled()) {
          return null;
        }
        localBitmap2 = localBeautifyActivity.loadSourceBitmap();
        l4 = System.currentTimeMillis();
        long l6 = l4 - l2;
        Log.d("BeautyCameraActivity", "load file used:" + l6 + "ms");
        localErrorReporter2.log("load file used:" + l6 + "ms");
        // A null load returns at once and is not retried.
        if (localBitmap2 == null)
        {
          this.error = new CodedException(AppState.cameraId);
          return null;
        }
        if (isCancelled())
        {
          BitmapUtil.recycleBitmap(localBitmap2);
          return null;
        }
        localBitmap2 = localBeautifyActivity.renderBitmap(localBitmap2, true, this);
        break;
      }
      catch (CodedException localCodedException)
      {
        this.error = localCodedException;
        // The recycled bitmap is whatever the failed step last assigned, which is the loaded one
        // if renderBitmap threw.
        BitmapUtil.recycleBitmap(localBitmap2);
      }
      catch (OutOfMemoryError localOutOfMemoryError)
      {
        this.error = new CodedException(307, localOutOfMemoryError);
        BitmapUtil.recycleBitmap(localBitmap2);
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
        this.error = new CodedException(500, localException);
        BitmapUtil.recycleBitmap(localBitmap2);
      }
      // The next load time counts from this attempt's load end, so it includes the failed render.
      l2 = l4;
    }
    // After two failures the returned bitmap was already recycled, and onPostExecute sees the
    // error.
    long l7 = System.currentTimeMillis();
    long l8 = l7 - l1;
    Log.d("BeautyCameraActivity", "Preview total time used:" + l8 + "ms");
    localErrorReporter2.log("Preview total time used:" + l8 + "ms" + '\n');
    return localBitmap2;
  }

  @Override
  protected void onPostExecute(Bitmap paramBitmap)
  {
    super.onPostExecute(paramBitmap);
    if (this.listener != null)
    {
      if (this.error != null)
      {
        BitmapUtil.recycleBitmap(paramBitmap);
        this.listener.onError(this.error);
        return;
      }
      // Unlike PreviewTask, a null bitmap with no error, such as from a gone activity, is passed
      // to onResult.
      this.listener.onResult(paramBitmap);
    }
  }
}
