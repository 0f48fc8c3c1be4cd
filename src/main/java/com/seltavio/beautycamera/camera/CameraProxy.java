/*
 * Lets the app use one Camera whose calls are made on a dedicated looper thread. openCamera opens
 * the Camera on the caller's thread and returns a new CameraHandle. The handle's methods post a
 * message, wait, then read results from shared fields of the proxy, so only one blocking call may
 * be in flight at a time. Data crosses threads through those fields: parameters carries a
 * getParameters result, pendingException a reconnect IOException, and failure any
 * RuntimeException. A failed message other than release releases the camera and clears camera and
 * handle, so later getCamera calls return null.
 */
package com.seltavio.beautycamera.camera;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import com.seltavio.beautycamera.util.AppContext;
import com.seltavio.util.ErrorReporter2;

import java.io.IOException;

/**
 * Singleton that owns the single Camera and runs every call on it on one handler thread. Blocking
 * CameraHandle calls post a message and wait on operationDone until the handler opens it; a
 * RuntimeException that the message met on the handler thread is then thrown again to the caller.
 */
public class CameraProxy {
  // Each call posts a message to the camera handler thread and blocks until it has been handled.
  public class CameraHandle {
    private CameraHandle() {
    }

    /**
     * Returns the proxy's current camera field rather than one captured at creation, so it turns
     * null after a release or a failed message.
     */
    public Camera getCamera() {
      return camera;
    }

    /**
     * Waits for the release to finish but throws nothing, and the handler leaves failure null when
     * a release fails.
     */
    public void release() {
      // Closing before posting makes block() wait for this message, instead of passing straight
      // through on the open left by an earlier one.
      operationDone.close();
      handler.sendEmptyMessage(CAMERA_RELEASE);
      operationDone.block();
    }

    /**
     * A RuntimeException from the handler thread is thrown first, by awaitDone. An IOException
     * from Camera.reconnect comes back through pendingException.
     */
    public void reconnect() throws IOException {
      operationDone.close();
      handler.sendEmptyMessage(CAMERA_RECONNECT);
      awaitDone();
      if (pendingException != null) {
        throw pendingException;
      }
    }

    public void stopPreview() {
      operationDone.close();
      handler.sendEmptyMessage(CAMERA_STOP_PREVIEW);
      awaitDone();
    }

    public void setDisplayOrientation(int degrees) {
      operationDone.close();
      // The degrees travel in arg1.
      handler.obtainMessage(CAMERA_SET_DISPLAY_ORIENTATION, degrees, 0).sendToTarget();
      awaitDone();
    }

    public Camera.Parameters getParameters() {
      operationDone.close();
      handler.sendEmptyMessage(CAMERA_GET_PARAMETERS);
      awaitDone();
      // Read only after awaitDone() returns. Clearing the field means no later call can return a
      // stale Parameters object.
      Camera.Parameters result = parameters;
      parameters = null;
      return result;
    }

    public void setParameters(Camera.Parameters params) {
      operationDone.close();
      // The caller's Parameters object itself goes to the handler thread. Because this blocks
      // until the message is handled, the caller may edit it again afterwards.
      handler.obtainMessage(CAMERA_SET_PARAMETERS, params).sendToTarget();
      awaitDone();
    }

    // Waits for the message posted last, and throws here the RuntimeException it met on the
    // handler thread, if any.
    private void awaitDone() {
      operationDone.block();
      if (failure != null) {
        throw failure;
      }
    }

  }

  /**
   * Runs on the proxy's HandlerThread; every camera call made for a message happens here.
   */
  private class CameraHandler extends Handler {
    CameraHandler(Looper looper) {
      super(looper);
    }

    @TargetApi(14)
    private void startFaceDetection() {
      camera.startFaceDetection();
    }

    @TargetApi(14)
    private void stopFaceDetection() {
      camera.stopFaceDetection();
    }

    @TargetApi(14)
    private void setFaceDetectionListener(Camera.FaceDetectionListener listener) {
      camera.setFaceDetectionListener(listener);
    }

    /**
     * Wraps the IOException as a RuntimeException so the shared catch releases the camera and
     * reports it.
     */
    @TargetApi(11)
    private void setPreviewTexture(Object surfaceTexture) {
      try {
        camera.setPreviewTexture((SurfaceTexture) surfaceTexture);
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }

    @TargetApi(17)
    private void enableShutterSound(boolean enable) {
      camera.enableShutterSound(enable);
    }

    /**
     * Cases that return skip operationDone.open(), so those messages must not be posted by a
     * caller that then blocks. Any RuntimeException releases the camera (except on release
     * itself), is kept in failure for the blocked caller, is reported, and still opens
     * operationDone.
     */
    @Override
    public void handleMessage(Message msg) {
      // Cleared first, so a blocked caller sees only this message's failure.
      failure = null;
      try{
        switch (msg.what) {
        case CAMERA_RECONNECT:
          // Reset for each reconnect so an older IOException is not thrown again.
          pendingException = null;
          try {
            camera.reconnect();
          } catch (IOException e) {
            pendingException = e;
          }
          break;

        case CAMERA_RELEASE:
          // Null-checked, so releasing twice only clears the fields again.
          if (camera != null) {
            camera.release();
          }
          camera = null;
          handle = null;
          break;

        case CAMERA_UNLOCK:
          camera.unlock();
          break;

        case CAMERA_LOCK:
          camera.lock();
          break;

        case CAMERA_SET_PREVIEW_TEXTURE_ASYNC:
          setPreviewTexture(msg.obj);
          return;

        case CAMERA_START_PREVIEW:
          camera.startPreview();
          return;

        case CAMERA_STOP_PREVIEW:
          camera.stopPreview();
          break;

        case CAMERA_SET_PREVIEW_CALLBACK_WITH_BUFFER:
          camera.setPreviewCallbackWithBuffer((Camera.PreviewCallback) msg.obj);
          break;

        case CAMERA_SET_PREVIEW_CALLBACK:
          camera.setPreviewCallback((Camera.PreviewCallback) msg.obj);
          break;

        case CAMERA_ADD_CALLBACK_BUFFER:
          camera.addCallbackBuffer((byte[]) msg.obj);
          break;

        case CAMERA_AUTO_FOCUS:
          camera.autoFocus((Camera.AutoFocusCallback) msg.obj);
          break;

        case CAMERA_CANCEL_AUTO_FOCUS:
          // A missing camera ends the message without error and without opening operationDone.
          if (camera == null) return;
          camera.cancelAutoFocus();
          break;

        case CAMERA_SET_AUTO_FOCUS_CALLBACK:
            setAutoFocusMoveCallback(camera, msg.obj);
            break;

        case CAMERA_SET_PREVIEW_DISPLAY:
          try {
            camera.setPreviewDisplay((SurfaceHolder) msg.obj);
          } catch (IOException e) {
            throw new RuntimeException(e);
          }
          return;

        case CAMERA_SET_DISPLAY_ORIENTATION:
          camera.setDisplayOrientation(msg.arg1);
          break;

        case CAMERA_SET_ZOOM_CHANGE_LISTENER:
          camera.setZoomChangeListener((Camera.OnZoomChangeListener) msg.obj);
          break;

        case CAMERA_SET_FACE_DETECTION_LISTENER:
          setFaceDetectionListener((Camera.FaceDetectionListener) msg.obj);
          break;

        case CAMERA_START_FACE_DETECTION:
          startFaceDetection();
          break;

        case CAMERA_STOP_FACE_DETECTION:
          stopFaceDetection();
          break;

        case CAMERA_SET_ERROR_CALLBACK:
          camera.setErrorCallback((Camera.ErrorCallback) msg.obj);
          break;

        case CAMERA_SET_PARAMETERS_ASYNC:
          camera.setParameters((Camera.Parameters) msg.obj);
          return;

        case CAMERA_SET_PARAMETERS:
          camera.setParameters((Camera.Parameters) msg.obj);
          break;

        case CAMERA_GET_PARAMETERS:
          parameters = camera.getParameters();
          break;

        case CAMERA_NO_OP:
          break;

        case CAMERA_ENABLE_SHUTTER_SOUND:
          // arg1 of 1 enables the sound; any other value disables it.
          enableShutterSound(1 == msg.arg1);
          break;

        default:
          // An unknown code goes through the same catch, so it also releases the camera.
          throw new RuntimeException("Invalid CameraProxy message=" + msg.what);
        }
      }
      catch(RuntimeException ex){
          ex.printStackTrace();

          if (msg.what != CAMERA_RELEASE) {
            // in case the msg is release, keep the previous state.
            failure = ex;

            // After this, a failed message leaves no camera behind; getCamera returns null, which
            // CameraPreviewManager.applyParameters checks after sending.
            if (camera != null) {
              try{
                camera.release();
              }
              catch(Exception ex1){
                Log.e("CameraManager", "Fail to release the camera.");
              }
              camera = null;
              handle = null;
            }
          }
          // Every RuntimeException is reported, including one from release.
          new ErrorReporter2(AppContext.getInstance().getContext()).logException(ex, false);
      }
      // Reached after both success and a caught failure, so a blocked caller wakes even when the
      // camera call threw.
      operationDone.open();
    }
  }

  /**
   * Message codes for handleMessage. Each must be distinct; their numeric order has no effect.
   */
  private static final int CAMERA_RELEASE = 1;
  private static final int CAMERA_RECONNECT = 2;
  private static final int CAMERA_UNLOCK = 3;
  private static final int CAMERA_LOCK = 4;

  // camera
  private static final int CAMERA_SET_PREVIEW_TEXTURE_ASYNC = 5;
  private static final int CAMERA_START_PREVIEW = 6;
  private static final int CAMERA_STOP_PREVIEW = 7;
  private static final int CAMERA_SET_PREVIEW_CALLBACK_WITH_BUFFER = 8;
  private static final int CAMERA_ADD_CALLBACK_BUFFER = 9;
  private static final int CAMERA_AUTO_FOCUS = 10;
  private static final int CAMERA_CANCEL_AUTO_FOCUS = 11;
  private static final int CAMERA_SET_AUTO_FOCUS_CALLBACK = 12;
  private static final int CAMERA_SET_PREVIEW_CALLBACK = 24;
  private static final int CAMERA_SET_PREVIEW_DISPLAY = 23;
  private static final int CAMERA_SET_DISPLAY_ORIENTATION = 13;
  private static final int CAMERA_SET_ZOOM_CHANGE_LISTENER = 14;

  private static final int CAMERA_SET_FACE_DETECTION_LISTENER = 15;
  private static final int CAMERA_START_FACE_DETECTION = 16;
  private static final int CAMERA_STOP_FACE_DETECTION = 17;
  private static final int CAMERA_ENABLE_SHUTTER_SOUND = 25;
  private static final int CAMERA_SET_ERROR_CALLBACK = 18;
  private static final int CAMERA_SET_PARAMETERS_ASYNC = 21;
  private static final int CAMERA_NO_OP = 22;

  private static final int CAMERA_GET_PARAMETERS = 20;

  private static final int CAMERA_SET_PARAMETERS = 19;
  /**
   * Created when the class is initialised, which starts the handler thread before getInstance can
   * return.
   */
  private static CameraProxy instance = new CameraProxy();
  private Handler handler;
  private Camera camera;
  /**
   * Mailbox for getParameters: written on the handler thread, then read and cleared by the caller
   * after the wait.
   */
  private Camera.Parameters parameters;
  /**
   * Set only while handling a reconnect; read by reconnect after the wait.
   */
  private IOException pendingException;
  // The RuntimeException of the message handled last, if it failed; null otherwise.
  private RuntimeException failure;
  /**
   * Shared by all blocking handle calls. The caller closes it before posting, and the handler
   * opens it after each message that does not return early.
   */
  private ConditionVariable operationDone = new ConditionVariable();
  /**
   * Cleared together with camera on release or failure; openCamera replaces it.
   */
  private CameraHandle handle;

  private CameraProxy() {
    HandlerThread handlerThread = new HandlerThread("Camera Handler Thread");
    handlerThread.start();
    handler = new CameraHandler(handlerThread.getLooper());
  }

  public static CameraProxy getInstance() {
    return instance;
  }

  @TargetApi(16)
  private void setAutoFocusMoveCallback(Camera cameraInstance, Object callback) {
    cameraInstance.setAutoFocusMoveCallback((Camera.AutoFocusMoveCallback) callback);
  }

  /**
   * Runs Camera.open on the caller's thread, not the handler thread. Each success replaces camera
   * and handle, and this method does not release any camera held before. A null camera gives null,
   * and an exception from Camera.open is not caught here.
   */
  CameraHandle openCamera(int cameraId) {
    camera = Camera.open(cameraId);
    if (camera != null) {
      handle = new CameraHandle();
      return handle;
    }
    return null;
  }
}
