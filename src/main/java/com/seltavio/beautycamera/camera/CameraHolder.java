/*
 * Keeps one shared camera device for the process and reads the camera count and per-camera info
 * once, when the singleton is built. open hands out the device for a camera id. If a different
 * camera is open it is released first; if the same one is still held, it is reconnected and given
 * back its saved parameters. Failures surface as CameraException. release closes the device at
 * once, or, while mKeepBeforeTime lies in the future, only stops the preview and schedules the
 * close on a background handler thread. Each open and release call adds a stack-traced record to a
 * short log, which is dumped when open runs while the camera is still in use.
 */
package com.seltavio.beautycamera.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CameraHolder {
  private static final String TAG = "CameraHolder";
  private static final int RELEASE_CAMERA = 1;

  private static CameraHolder mInstance = null;

  private final int mNumberOfCameras;
  /**
   * -1 while no device is open.
   */
  private int mCurrentCameraId = -1;
  /**
   * Index of the first back-facing and the first front-facing camera, -1 when there is none.
   */
  private int mBackCameraId = -1;
  private int mFrontCameraId = -1;
  private final Camera.CameraInfo[] mInfo;
  private CameraProxy.CameraHandle mCameraDevice;

  /**
   * Runs on its own HandlerThread, so delayed releases happen off the caller's thread.
   */
  private final CameraHolder.DelayedReleaseHandler mHandler;
  /**
   * True between open and release; a second open while this is set is logged and dumped but still
   * proceeds.
   */
  private boolean mCameraInUse;
  /**
   * Captured on the first open of a device and reapplied after each reconnect.
   */
  private Camera.Parameters mParameters;

  /**
   * When TEST_CAMERA_INFOS is set before the singleton is built, these arrays replace the hardware
   * query and openCamera.
   */
  private static Camera.CameraInfo[] TEST_CAMERA_INFOS;
  private static CameraProxy.CameraHandle[] TEST_CAMERAS;

  // number of cameras.
  public int getNumberOfCameras() {
    return mNumberOfCameras;
  }
  // camera info of every camera.
  public Camera.CameraInfo[] getCameraInfos() { return mInfo; }

  private CameraHolder() {
    HandlerThread thread = new HandlerThread(TAG);
    thread.start();
    mHandler = new DelayedReleaseHandler(thread.getLooper());
    if (TEST_CAMERA_INFOS != null) {
      mNumberOfCameras = TEST_CAMERA_INFOS.length;
      mInfo = TEST_CAMERA_INFOS;
    } else {
      mNumberOfCameras = Camera.getNumberOfCameras();
      mInfo = new Camera.CameraInfo[mNumberOfCameras];
      for (int i = 0; i < mNumberOfCameras; i++) {
        mInfo[i] = new Camera.CameraInfo();
        Camera.getCameraInfo(i, mInfo[i]);
      }
    }
    // Example: facings back, front, back give back id 0 and front id 1; the second back camera is
    // ignored.
    for (int i = 0; i < mNumberOfCameras; i++) {
      if (mBackCameraId == -1 && mInfo[i].facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
        mBackCameraId = i;
      } else if (mFrontCameraId == -1 && mInfo[i].facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
        mFrontCameraId = i;
      }
    }
  }

  /**
   * Holds at most 11 records, because the oldest is removed only once the list already has more
   * than 10, just before the add.
   */
  private static ArrayList<StateRecord> stateLog = new ArrayList<StateRecord>();

  /**
   * Stores the device's toString rather than the object, plus the current call stack as strings.
   */
  private static synchronized void recordState(int cameraId, CameraProxy.CameraHandle camera) {
    StateRecord record = new StateRecord();
    record.timestamp = System.currentTimeMillis();
    record.cameraId = cameraId;
    if (camera == null) {
      record.cameraDevice = "(null)";
    } else {
      record.cameraDevice = camera.toString();
    }
    StackTraceElement [] elements = Thread.currentThread().getStackTrace();
    String[] stackTrace = new String[elements.length];
    for (int i = 0; i < stackTrace.length; i++) {
      stackTrace[i] = elements[i].toString();
    }
    record.stackTrace = stackTrace;
    if (stateLog.size() > 10) {
      stateLog.remove(0);
    }
    stateLog.add(record);
  }

  private static class StateRecord {
    long timestamp;
    int cameraId;
    String cameraDevice;
    String[] stackTrace;
  }

  /**
   * Used only inside the static synchronized dumpStates, so it never formats on two threads at
   * once.
   */
  private static SimpleDateFormat dateFormat =
          new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

  /**
   * Logs records newest first, each with time, camera id, device and stack.
   */
  private static synchronized void dumpStates() {
    for (int i = stateLog.size()-1; i >= 0; i--) {
      StateRecord record = stateLog.get(i);
      Log.d(TAG, "State " + i + " at " + dateFormat.format(new Date(record.timestamp)));
      Log.d(TAG, "mCameraId = " + record.cameraId + ", mCameraDevice = " + record.cameraDevice);
      Log.d(TAG, "Stack:");
      for (int j = 0; j < record.stackTrace.length; j++) {
        Log.d(TAG, "  " + record.stackTrace[j]);
      }
    }
  }

  // Use a singleton.
  public static synchronized CameraHolder getInstance() {
    if (mInstance == null) {
      mInstance = new CameraHolder();
    }
    return mInstance;
  }

  /**
   * A different camera already open is released first. The same camera still open is reconnected
   * and given back the parameters captured on its first open, rather than being opened again. On
   * success the camera is marked in use, any pending delayed release is cancelled and
   * mKeepBeforeTime is cleared.
   */
  public synchronized CameraProxy.CameraHandle open(int cameraId)
          throws CameraException {
    recordState(cameraId, mCameraDevice);
    if (mCameraInUse) {
      Log.e(TAG, "double open");
      dumpStates();
    }
    if (mCameraDevice != null && mCurrentCameraId != cameraId) {
      mCameraDevice.release();
      mCameraDevice = null;
      mCurrentCameraId = -1;
    }
    if (mCameraDevice == null) {
      try {
        Log.v(TAG, "open camera " + cameraId);
        if (TEST_CAMERA_INFOS == null) {
          mCameraDevice = CameraProxy.getInstance().openCamera(cameraId);
        } else {
          if (TEST_CAMERAS == null) {
            // A test setup with camera infos but no devices fails like a hardware open, and is
            // wrapped in CameraException below.
            throw new RuntimeException();
          }
          mCameraDevice = TEST_CAMERAS[cameraId];
        }
        mCurrentCameraId = cameraId;
      } catch (RuntimeException e) {
        Log.e(TAG, "fail to connect Camera", e);
        throw new CameraException(e);
      }
      mParameters = mCameraDevice.getParameters();
    } else {
      try {
        mCameraDevice.reconnect();
      } catch (IOException e) {
        Log.e(TAG, "reconnect failed.");
        throw new CameraException(e);
      }
      mCameraDevice.setParameters(mParameters);
    }
    mCameraInUse = true;
    mHandler.removeMessages(RELEASE_CAMERA);
    mKeepBeforeTime = 0;
    return mCameraDevice;
  }

  /**
   * With mKeepBeforeTime in the future, it only stops the preview and schedules RELEASE_CAMERA for
   * the time left; for example, 500 ms left schedules it 500 ms out. Otherwise it closes the
   * device and clears the id and parameters. With no device open, it does nothing beyond recording
   * state.
   */
  public synchronized void release() {
    recordState(mCurrentCameraId, mCameraDevice);
    if (mCameraDevice == null) return;

    long now = System.currentTimeMillis();
    if (now < mKeepBeforeTime) {
      if (mCameraInUse) {
        mCameraInUse = false;
        mCameraDevice.stopPreview();
      }
      mHandler.sendEmptyMessageDelayed(RELEASE_CAMERA, mKeepBeforeTime - now);
      return;
    }

    mCameraInUse = false;
    mCameraDevice.release();
    mCameraDevice = null;
    mParameters = null;
    mCurrentCameraId = -1;
  }

  private long mKeepBeforeTime;

  public int getFrontCameraId() {
    return mFrontCameraId;
  }

  public int getCurrentCameraId() {
    return mCurrentCameraId;
  }

  public boolean hasBackCamera() {
    return mBackCameraId != -1;
  }

  /**
   * Checks under the holder's lock, so a scheduled release is skipped if open has since marked the
   * camera in use again.
   */
  private class DelayedReleaseHandler extends Handler {
    DelayedReleaseHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      if (msg.what == RELEASE_CAMERA) {
        synchronized (CameraHolder.this) {
          if (!mCameraInUse) {
            release();
          }
        }
      }
    }
  }
}
