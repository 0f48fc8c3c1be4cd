package com.seltavio.beautycamera.beautify.task;

import android.graphics.Bitmap;
import android.util.Log;

import com.seltavio.beautycamera.BeautyCameraActivity;
import com.seltavio.beautycamera.beautify.entity.BeautifySettings;
import com.seltavio.beautycamera.errors.CodedException;
import com.seltavio.beautycamera.settings.AppState;
import com.seltavio.beautycamera.util.BitmapUtil;
import com.seltavio.util.ErrorReporter2;
import com.seltavio.util.FileUtils;

import java.io.File;

/**
 * Builds the preview bitmap off the UI thread. It loads the bitmap, then crops and scales it
 * unless a "preview" file exists in the work dir, then applies orientation. Every early exit
 * recycles the bitmap it currently holds.
 */
public class PreviewTask
  extends ActivityTask<BeautifySettings, Void, Bitmap>
{
  public PreviewTask(BeautyCameraActivity paramBeautyCameraActivity, TaskListener paramTaskListener)
  {
    super(paramBeautyCameraActivity, paramTaskListener);
  }

  //预览图片压缩
  @Override
  protected Bitmap doInBackground(BeautifySettings... paramArrayOfBeautifySettings)
  {
    Bitmap localBitmap = null;
    try
    {
      long l1;
      // If the activity is gone this returns null with no error set, so onPostExecute reports code
      // 500.
      final BeautyCameraActivity mActivity = this.activityRef.get();
      if (mActivity == null)
      {
        return null;
      }
      // Only the first settings object is read. An empty argument array throws here and ends in
      // the Throwable handler as code 500.
      final BeautifySettings mBeautifySettings = paramArrayOfBeautifySettings[0];
      if (mBeautifySettings == null)
      {
        return null;
      }
      final ErrorReporter2 mReporter = new ErrorReporter2(mActivity);
      final long l2 = System.currentTimeMillis();

      localBitmap = mActivity.loadSourceBitmap();
      long l3 = System.currentTimeMillis();
      long l4 = l3 - l2;
      Log.d("BeautyCameraActivity", "load file used:" + l4 + "ms");
      mReporter.log("load file used:" + l4 + "ms");
      if (localBitmap == null)
      {
        // The error for a missing bitmap uses the current camera id as its code.
        this.error = new CodedException(AppState.cameraId);
        return null;
      }
      if (isCancelled())
      {
        BitmapUtil.recycleBitmap(localBitmap);
        return null;
      }
      File mfile = FileUtils.getWorkDir(mActivity);
      // An existing "preview" file skips cropping and scaling
      boolean hasPreviewFile = new File(mfile, "preview").exists();
      if (!hasPreviewFile)
      {
        if (mBeautifySettings.getCrop().hasCropRect()) {
          try
          {
            Log.d("BeautyCameraActivity", "Do crop");
            mReporter.log("Do crop");
            localBitmap = mActivity.applyCrop(localBitmap);
            l1 = System.currentTimeMillis();
            l4 = l1 - l3;
            Log.d("BeautyCameraActivity", "Do crop used:" + l4 + "ms");
            mReporter.log("Do crop used:" + l4 + "ms");
          }
          catch (Exception localException1)
          {
            // applyCrop threw before the assignment, so localBitmap still refers to the loaded
            // bitmap.
            BitmapUtil.recycleBitmap(localBitmap);
            this.error = new CodedException(301);
            return null;
          }
        }
        else
        {
          // Without a crop, the scale timing starts from the end of the load.
          l1 = l3;
        }
        if (isCancelled())
        {
          BitmapUtil.recycleBitmap(localBitmap);
          return null;
        }
        //压缩比
        try
        {
          Log.d("BeautyCameraActivity", "Do scale to preview");
          mReporter.log("Do scale to preview");
          localBitmap = mActivity.scaleForPreview(localBitmap);
          l3 = System.currentTimeMillis();
          l4 = l3 - l1;
          Log.d("BeautyCameraActivity", "Do scale to preview used:" + l4 + "ms");
          mReporter.log("Do scale to preview used:" + l4 + "ms");
        }
        catch (Exception localException2)
        {
          BitmapUtil.recycleBitmap(localBitmap);
          this.error = new CodedException(301);
          return null;
        }
      }
      if (isCancelled())
      {
        BitmapUtil.recycleBitmap(localBitmap);
        return null;
      }
      if (mBeautifySettings.getRotateFlip().hasTransform()) {
        try
        {
          Log.d("BeautyCameraActivity", "Do orientation");
          mReporter.log("Do orientation");
          localBitmap = mActivity.applyOrientation(localBitmap);
          long l6 = System.currentTimeMillis();
          // l3 is the end of scaling, or the end of loading when an existing preview file skipped
          // crop and scale.
          l4 = l6 - l3;
          Log.d("BeautyCameraActivity", "Do orientation used:" + l4 + "ms");
          mReporter.log("Do orientation used:" + l4 + "ms");
        }
        catch (Exception localException3)
        {
          BitmapUtil.recycleBitmap(localBitmap);
          this.error = new CodedException(301);
        }
      }
      if (isCancelled())
      {
        BitmapUtil.recycleBitmap(localBitmap);
        return null;
      }
      l4 = System.currentTimeMillis();
      long l5 = l4 - l2;
      Log.d("BeautyCameraActivity", "Preview origin total time used:" + l5 + "ms");
      mReporter.log("Preview origin total time used:" + l5 + "ms" + '\n');
      return localBitmap;
    }
    catch (Throwable localThrowable)
    {
      localThrowable.printStackTrace();
      BitmapUtil.recycleBitmap(localBitmap);
      this.error = new CodedException(500, localThrowable);
      return localBitmap;
    }
  }

  @Override
  protected void onPostExecute(Bitmap paramBitmap)
  {
    super.onPostExecute(paramBitmap);
    // Without a listener nothing is delivered, and the bitmap is not recycled here.
    if (this.listener != null)
    {
      // An error takes precedence over any bitmap, which is recycled before onError.
      if (this.error != null)
      {
        BitmapUtil.recycleBitmap(paramBitmap);
        this.listener.onError(this.error);
        return;
      }
      if (paramBitmap != null)
      {
        this.listener.onResult(paramBitmap);
        return;
      }
      // A null result without an error, from a gone activity or null settings, is still reported
      // as a failure.
      this.listener.onError(new CodedException(500));
    }
  }
}
