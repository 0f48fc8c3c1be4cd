/*
 * Builds a preview bitmap in the background. It loads the source from the activity, crops it when
 * the settings hold a crop rect, and scales it, unless a "preview" file already exists in the work
 * dir. It then rotates or flips it when the settings ask for a transform. Cancellation is checked
 * between steps, and the current bitmap is recycled whenever the task stops early. Crop and scale
 * failures become error 301, and any other Throwable becomes 500. onPostExecute sends error
 * results to onError and non-null bitmaps to onResult.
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
import com.seltavio.util.FileUtils;

import java.io.File;

public class PreviewTask
  extends ActivityTask<BeautifySettings, Void, Bitmap>
{
  public PreviewTask(BeautyCameraActivity activity, TaskListener listener)
  {
    super(activity, listener);
  }

  //预览图片压缩
  @Override
  protected Bitmap doInBackground(BeautifySettings... params)
  {
    Bitmap bitmap = null;
    try
    {
      // cropEnd is set on both crop branches, so the scale step can always measure from it.
      long cropEnd;
      final BeautyCameraActivity activity = this.activityRef.get();
      if (activity == null)
      {
        return null;
      }
      final BeautifySettings settings = params[0];
      // Returns null with no error set, which onPostExecute reports as error 500.
      if (settings == null)
      {
        return null;
      }
      final ErrorReporter2 reporter = new ErrorReporter2(activity);
      final long startTime = System.currentTimeMillis();

      bitmap = activity.loadSourceBitmap();
      // stepEnd is reused as the start of each later timing.
      long stepEnd = System.currentTimeMillis();
      long millis = stepEnd - startTime;
      Log.d("BeautyCameraActivity", "load file used:" + millis + "ms");
      reporter.log("load file used:" + millis + "ms");
      if (bitmap == null)
      {
        // A null load builds the error from the camera id.
        this.error = new CodedException(AppState.cameraId);
        return null;
      }
      if (isCancelled())
      {
        BitmapUtil.recycleBitmap(bitmap);
        return null;
      }
      File workDir = FileUtils.getWorkDir(activity);
      // An existing "preview" file skips cropping and scaling
      boolean hasPreviewFile = new File(workDir, "preview").exists();
      if (!hasPreviewFile)
      {
        if (settings.getCrop().hasCropRect()) {
          try
          {
            Log.d("BeautyCameraActivity", "Do crop");
            reporter.log("Do crop");
            bitmap = activity.applyCrop(bitmap);
            cropEnd = System.currentTimeMillis();
            millis = cropEnd - stepEnd;
            Log.d("BeautyCameraActivity", "Do crop used:" + millis + "ms");
            reporter.log("Do crop used:" + millis + "ms");
          }
          catch (Exception e)
          {
            // applyCrop threw before the assignment, so bitmap still refers to the loaded
            // bitmap.
            BitmapUtil.recycleBitmap(bitmap);
            // Stops at once with error 301 and no fallback to the uncropped bitmap.
            this.error = new CodedException(301);
            return null;
          }
        }
        else
        {
          // Without a crop, scale time runs from the end of the load: a load ending at 400ms and a
          // scale ending at 650ms log 250ms.
          cropEnd = stepEnd;
        }
        if (isCancelled())
        {
          BitmapUtil.recycleBitmap(bitmap);
          return null;
        }
        //压缩比
        try
        {
          Log.d("BeautyCameraActivity", "Do scale to preview");
          reporter.log("Do scale to preview");
          bitmap = activity.scaleForPreview(bitmap);
          stepEnd = System.currentTimeMillis();
          millis = stepEnd - cropEnd;
          Log.d("BeautyCameraActivity", "Do scale to preview used:" + millis + "ms");
          reporter.log("Do scale to preview used:" + millis + "ms");
        }
        catch (Exception e)
        {
          // scaleForPreview threw before the assignment, so this recycles the cropped or loaded
          // bitmap.
          BitmapUtil.recycleBitmap(bitmap);
          this.error = new CodedException(301);
          return null;
        }
      }
      if (isCancelled())
      {
        BitmapUtil.recycleBitmap(bitmap);
        return null;
      }
      if (settings.getRotateFlip().hasTransform()) {
        try
        {
          Log.d("BeautyCameraActivity", "Do orientation");
          reporter.log("Do orientation");
          bitmap = activity.applyOrientation(bitmap);
          long orientationEnd = System.currentTimeMillis();
          // stepEnd is the end of scaling, or the end of loading when an existing preview file
          // skipped crop and scale.
          millis = orientationEnd - stepEnd;
          Log.d("BeautyCameraActivity", "Do orientation used:" + millis + "ms");
          reporter.log("Do orientation used:" + millis + "ms");
        }
        catch (Exception e)
        {
          BitmapUtil.recycleBitmap(bitmap);
          this.error = new CodedException(301);
        }
      }
      if (isCancelled())
      {
        BitmapUtil.recycleBitmap(bitmap);
        return null;
      }
      // millis now holds a timestamp, not a duration.
      millis = System.currentTimeMillis();
      long totalTime = millis - startTime;
      Log.d("BeautyCameraActivity", "Preview origin total time used:" + totalTime + "ms");
      reporter.log("Preview origin total time used:" + totalTime + "ms" + '\n');
      return bitmap;
    }
    catch (Throwable t)
    {
      t.printStackTrace();
      // The recycled bitmap is whatever bitmap referred to when the Throwable was raised.
      BitmapUtil.recycleBitmap(bitmap);
      this.error = new CodedException(500, t);
      return bitmap;
    }
  }

  @Override
  protected void onPostExecute(Bitmap bitmap)
  {
    super.onPostExecute(bitmap);
    if (this.listener != null)
    {
      if (this.error != null)
      {
        // With an error set, the bitmap is recycled rather than passed to onResult.
        BitmapUtil.recycleBitmap(bitmap);
        this.listener.onError(this.error);
        return;
      }
      if (bitmap != null)
      {
        this.listener.onResult(bitmap);
        return;
      }
      // A null result with no error, such as a missing activity or null settings, is reported as
      // code 500.
      this.listener.onError(new CodedException(500));
    }
  }
}
