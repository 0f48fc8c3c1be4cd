/*
 * Runs the live camera preview screen. It opens the camera on a background thread, waits for the
 * main thread to size the GL surface, and then installs a GPUImage filter chain built from the
 * shared AppState.cameraProperties: filter index, filter alpha, exposure, dark corner and
 * smoothing. Touches on the preview become pinch zoom, vertical exposure drags, horizontal filter
 * swipes or a tap to capture, and buttons handle flash, timer, camera switch, the filter list and
 * a random filter. Background results come back through a weakly held Handler whose message codes
 * move cameraState between idle, preview and capturing. A shot is saved through MediaSaver, and
 * the saved file's Uri is handed to the hosting CameraActivity.
 */
package com.seltavio.beautycamera.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import cc.promote.mobvista.AppWallLauncher;

import com.seltavio.analytics.AnalyticsPrefs;
import com.seltavio.analytics.AnalyticsTracker;
import com.seltavio.util.DensityUtil;
import com.seltavio.util.ErrorLogger;
import com.seltavio.util.ErrorReporter2;
import com.seltavio.util.GalleryUtils;
import com.seltavio.util.StorageUtils;
import com.seltavio.util.ToastUtils;
import com.seltavio.beautycamera.CaptureImageActivity;
import com.seltavio.beautycamera.EntryActivity;
import com.seltavio.beautycamera.MessengerReplyActivity;
import com.seltavio.beautycamera.R;
import com.seltavio.beautycamera.SettingActivity;
import com.seltavio.beautycamera.camera.CameraActivity;
import com.seltavio.beautycamera.camera.CameraFacing;
import com.seltavio.beautycamera.camera.CameraPreviewManager;
import com.seltavio.beautycamera.camera.CameraProxy.CameraHandle;
import com.seltavio.beautycamera.camera.CameraUtils;
import com.seltavio.beautycamera.camera.PictureListener;
import com.seltavio.beautycamera.camera.ResizableCameraPreview;
import com.seltavio.beautycamera.camera.model.ImageData;
import com.seltavio.beautycamera.camera.saver.MediaSaver;
import com.seltavio.beautycamera.camera.saver.MediaSaverImpl;
import com.seltavio.beautycamera.camera.entity.CameraProperties;
import com.seltavio.beautycamera.filter2.MaskBlendFilterGroup;
import com.seltavio.beautycamera.filter2.FilterGroupBase;
import com.seltavio.beautycamera.filter2.ScreenBlendFilter;
import com.seltavio.beautycamera.filter.FilterChainFactory;
import com.seltavio.beautycamera.filter.model.Filter;
import com.seltavio.beautycamera.filter.ui.FilterListLayout;
import com.seltavio.beautycamera.settings.AppState;
import com.seltavio.beautycamera.settings.Preferences;
import com.seltavio.beautycamera.ui.CountDownView;
import com.seltavio.beautycamera.util.AppContext;
import com.seltavio.beautycamera.util.BitmapUtils;
import com.seltavio.beautycamera.util.BitmapUtil;
import com.seltavio.beautycamera.util.MatrixUtil;
import com.seltavio.beautycamera.util.OrientationManager;
import com.seltavio.beautycamera.util.StorageChecker;
import com.seltavio.beautycamera.util.ViewUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;

/**
 * setCameraManager must be called before onActivityCreated, because initPreviewSurface and
 * startCamera use cameraManager without a null check. Most button work goes through onClick, which
 * acts only while cameraState is STATE_PREVIEW.
 */
public class CameraPreviewFragment extends BaseFragment implements View.OnClickListener {

    private final String logTag = "CameraPreview";

    /**
     * Holds the fragment through a WeakReference, so queued messages and delayed runnables do not
     * keep a detached fragment alive. Messages that arrive after the fragment is gone or detached
     * are dropped. The no-argument Handler constructor binds it to the Looper of the thread that
     * constructs the fragment.
     */
    private static class PreviewHandler extends Handler {
        private WeakReference<CameraPreviewFragment> fragmentRef;

        public PreviewHandler(CameraPreviewFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            CameraPreviewFragment cameraPreviewFragment = fragmentRef.get();
            if (cameraPreviewFragment == null || !cameraPreviewFragment.isAdded()) {
                return;
            }
            // The codes are 0 for camera opened and surface configured, 1 for configure the
            // preview on this thread, 2 for markStarted, 3 for open failed, 4 for an exposure
            // progress in arg1, and 5 for a filter alpha in arg1.
            switch (msg.what) {
                case 0:
                    cameraPreviewFragment.onCameraOpened();
                    cameraPreviewFragment.setCameraState(STATE_PREVIEW);
                    // Clearing the thread reference lets a later startCamera spawn a new open
                    // thread, because startCamera returns early while cameraThread is non-null.
                    cameraPreviewFragment.cameraThread = null;
                    break;
                case 1:
                    cameraPreviewFragment.configurePreview();
                    break;
                case 2:
                    cameraPreviewFragment.markStarted();
                    break;
                case 3:
                    // The failure path goes back to idle first, so that retryOpenCamera's
                    // stopCamera and startCamera treat the camera as not running.
                    cameraPreviewFragment.setCameraState(STATE_IDLE);
                    cameraPreviewFragment.cameraThread = null;
                    cameraPreviewFragment.retryOpenCamera();
                    break;
                case 4:
                    int progress = msg.arg1;
                    cameraPreviewFragment.setExposure(progress);
                    break;
                case 5:
                    cameraPreviewFragment.setFilterAlpha(msg.arg1);
                    break;
            }
        }
    }

    /**
     * Created in the field initializer with this, so the handler exists before any lifecycle
     * method posts to it.
     */
    private final PreviewHandler handler = new PreviewHandler(this);

    private final ErrorReporter2 tracker = new ErrorReporter2(AppContext.getInstance()
                                                                      .getContext());

    /**
     * Set by configurePreview. updatePreviewFilter reads its width and height, so a filter rebuild
     * depends on configurePreview having found a size first.
     */
    private Camera.Size previewSize;

    /**
     * Gates capturePhoto. Gestures, camera switches and stopCamera set it false.
     * enablePreviewRunnable sets it true after a delay, and a finger lifting on the preview sets
     * it true directly.
     */
    private boolean previewReady;
    /**
     * previewWidth is the screen width and previewHeight keeps a 3:4 ratio. For example, a 1080 px
     * wide screen gives a height of 1080 * 4 / 3 = 1440.
     */
    private int previewWidth, previewHeight;
    private GPUImageFilter gpuFilter;
    private FrameLayout previewLayout;
    private RelativeLayout controlsLayer;
    private View bottomControlLayout;
    private ImageView countDownTimeButton;
    private ImageView shutterButton;
    private ImageView filtersButton;
    ImageView appWallButton;
    private ImageView flashButton;
    /**
     * Holds one of the STATE_* values. It starts at 0, which is STATE_IDLE, through default field
     * initialization.
     */
    private int cameraState;
    ImageView albumButton;
    private SeekBar zoomSeekBar;
    /**
     * Mirrors the camera zoom level. The zoom buttons step it, the zoom seek bar sets it, and
     * after a pinch it is read back from the camera.
     */
    private int zoomLevel;
    /**
     * True while a zoom button is held. The repeating zoom runnables check it to decide whether to
     * post themselves again.
     */
    private boolean zooming;
    private ImageView zoomInButton;
    private ImageView zoomOutButton;
    private CameraFacing cameraFacing = CameraFacing.FRONT_CAMERA;
    private ImageView changeCameraButton;
    private TextView filterNameText;
    private Animation filterNameInAnimation;
    private Animation filterNameOutAnimation;
    public Filter currentFilter;
    private FilterChainFactory filterManager;
    private List<Filter> filterList;
    private ImageView settingButton;
    /**
     * Stops a second camera switch from starting while one is in progress. The preview-started
     * callback set in initPreviewSurface clears it.
     */
    private boolean switchingCamera;
    private CountDownView countDownView;
    private ResizableCameraPreview cameraManager;
    private ImageView autoFocusView;
    private Runnable hideFocusRunnable = new Runnable() {
        @Override
        public void run() {
            if (cameraManager != null && !cameraManager.isFrontCamera()) {
                autoFocusView.setVisibility(View.GONE);
                autoFocusView.startAnimation(fadeOutAnimation);
            }
        }
    };
    /**
     * Posted after zoom interactions with delays of 1000 or 3000 ms. Most callers remove any
     * pending copy first, so the zoom bar hides a fixed time after the last interaction.
     */
    private Runnable hideZoomRunnable = new Runnable() {
        @Override
        public void run() {
            zoomLayout.setVisibility(View.GONE);
            zoomLayout.startAnimation(fadeOutAnimation);
        }
    };
    private RelativeLayout zoomLayout;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private MediaSaver photoSaver;
    /**
     * Re-enables capture after a delay. It is posted when the camera opens, when the preview
     * starts, when a further finger lifts and when a zoom seek bar drag ends, so a shot cannot
     * fire straight after these events.
     */
    private Runnable enablePreviewRunnable = new Runnable() {
        @Override
        public void run() {
            previewReady = true;
        }
    };
    private long lastTouchTime;
    /**
     * Re-posts itself every 100 ms while zooming is true, and removeCallbacks keeps at most one
     * copy queued. Holding the button for about one second gives roughly ten zoom steps.
     */
    private Runnable zoomInRunnable = new Runnable() {
        @Override
        public void run() {
            if (zooming) {
                zoomInStep();
                handler.removeCallbacks(zoomInRunnable);
                handler.postDelayed(zoomInRunnable, 100);
            }
        }
    };
    /**
     * The zoom-out twin of zoomInRunnable, with the same 100 ms repeat and the same single queued
     * copy.
     */
    private Runnable zoomOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (zooming) {
                zoomOutStep();
                handler.removeCallbacks(zoomOutRunnable);
                handler.postDelayed(zoomOutRunnable, 100);
            }
        }
    };
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREVIEW = 1;
    private static final int STATE_CAPTURING = 3;
    private static final int STATE_ADJUSTING_FOCUS = 4;
    /**
     * Counts reopen attempts made by retryOpenCamera. Once it reaches three, the next failure
     * opens EntryActivity with UseSystemCamera instead of retrying.
     */
    private int retryCount = 0;
    private boolean resumeGuard;
    private boolean startGuard;
    private ImageView randomButton;
    /**
     * The pool of filters the random button may still pick. It is refilled with every filter
     * except the first when it runs empty, so picks do not repeat until the pool is used up.
     */
    private List<Filter> filterHistory = new ArrayList<>();
    private ImageView darkCornerButton;
    /**
     * The open thread closes this, asks the main thread to configure the preview, and then blocks
     * for up to 3000 ms until configurePreview opens it again.
     */
    private ConditionVariable surfaceReadyCondition = new ConditionVariable();
    private ImageView smoothButton;
    /**
     * Non-null while an open is in flight. It is cleared by handler messages 0 and 3 and by
     * stopCameraThread.
     */
    private CameraOpenThread cameraThread;
    private GLSurfaceView surfaceView;
    /**
     * Posted 1000 ms after the filter name's in-animation ends. The isAdded check matters because
     * it can run after the fragment has been detached.
     */
    private Runnable hideFilterNameRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isAdded()) {
                return;
            }
            filterNameText.clearAnimation();
            filterNameText.startAnimation(filterNameOutAnimation);
            // Hides the label only once the fade-out ends, so the text stays visible while it
            // animates away.
            filterNameOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (filterNameText.isShown()) {
                        filterNameText.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    };
    private FilterListLayout filterListLayout;
    private SeekBar exposureSeekBar;
    private long captureStartTime;
    private LinearLayout filterAlphaLayout;
    private SeekBar filterAlphaSeekBar;
    private TextView filterAlphaText;
    /**
     * Drags send message 5 carrying the seek bar progress. removeMessages(5) drops any value still
     * queued, so a fast drag applies only the latest one. The percentage text updates at once.
     */
    private SeekBar.OnSeekBarChangeListener alphaChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Programmatic setProgress calls in initFilterAlpha and updateFilterAlpha arrive with
            // fromUser false, so they do not feed back into setFilterAlpha.
            if (!fromUser) {
                return;
            }
            Message message = Message.obtain();
            message.arg1 = seekBar.getProgress();
            message.what = 5;
            handler.removeMessages(5);
            handler.sendMessage(message);
            setFilterAlphaText(seekBar.getProgress());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        // Sends the final value once more. setFilterAlpha ignores it when it equals the stored
        // alpha.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Message message = Message.obtain();
            message.arg1 = seekBar.getProgress();
            message.what = 5;
            handler.removeMessages(5);
            handler.sendMessage(message);
            setFilterAlphaText(seekBar.getProgress());
        }
    };
    /**
     * Set to OFF in onCreate. It changes only in toggleFlash, and only after the camera accepts
     * the new mode.
     */
    private CameraPreviewManager.FlashMode flashMode;
    /**
     * Holds the pause and thumbnail subscriptions so that onDestroy can dispose them together.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();

    /**
     * The single place that writes cameraState; the state checks in onClick, the touch listener
     * and capturePhoto all read what it sets.
     */
    private void setCameraState(int state) {
        cameraState = state;
    }

    /**
     * Receives the picture bytes from takePicture and passes them to savePicture. The camera
     * handle is not used.
     */
    private final class CaptureCallback implements PictureListener {

        @Override
        public void onPictureTaken(byte[] data, CameraHandle cameraHandle) {
            savePicture(data);
        }
    }

    /**
     * Opens the camera off the main thread. requestStop sets the volatile cancelled flag that run
     * checks between steps, and also interrupts the thread. stopCameraThread joins this thread, so
     * the caller waits until run returns.
     */
    private class CameraOpenThread extends Thread {
        private volatile boolean cancelled = false;

        public void requestStop() {

            cancelled = true;
            interrupt();
        }

        @Override
        public void run() {
            try {
                if (cancelled) {
                    return;
                }
                Log.d("CameraPreview", "Setup preview");
                // An UNKNOWN facing falls back to the front camera before the open, and the
                // fallback is stored in the shared properties.
                if (AppState.cameraProperties.getCameraFacing() == CameraFacing.UNKNOWN) {
                    AppState.cameraProperties.setCameraFacing(CameraFacing.FRONT_CAMERA);
                }
                cameraManager.openCamera(AppState.cameraProperties.getCameraFacing().getCode());
                ErrorLogger.log("Camera opened");
                // A null camera after openCamera is treated as a failure. The catch below turns it
                // into message 3, the retry path.
                if (cameraManager.getCamera() == null) {
                    Log.d("CameraPreview", "Camera opened failed####");
                    throw new RuntimeException("Camera opened failed####");
                }

                if (cancelled) {
                    return;
                }

                // The condition is closed before message 1 is sent, so an earlier open() cannot
                // let block pass at once. If configurePreview does not open it within 3000 ms,
                // block returns anyway and the thread carries on.
                surfaceReadyCondition.close();
                handler.sendEmptyMessage(1);

                surfaceReadyCondition.block(3000);

                if (cancelled) {
                    return;
                }

                // The camera can be released while this thread waits on the condition, so it is
                // checked again before its parameters are refreshed.
                if (cameraManager.getCamera() == null) {
                    Log.d("CameraPreview", "Camera opened failed####");
                    throw new RuntimeException("Camera opened failed####");
                }

                cameraManager.refreshParameters();
                Log.d("CameraPreview", "Camera started");
                // Message 0 runs onCameraOpened on the handler thread and moves the state to
                // STATE_PREVIEW.
                handler.sendEmptyMessage(0);
            } catch (Exception e) {
                e.printStackTrace();
                tracker.logException(e, false);

                handler.sendEmptyMessage(3);
            }
        }
    }


    /**
     * Returns true when the key is consumed. Back first closes an open filter list, otherwise it
     * cancels a visible countdown, and otherwise it is left unhandled. Either volume key takes a
     * photo through the same checks as the shutter button.
     */
    public boolean handleKey(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (filterListLayout != null && filterListLayout.isShown()) {
                hideFilterList();
                showBottomControls();
                return true;
            } else if (countDownView != null && countDownView.getVisibility() == View.VISIBLE) {
                cancelCountDownIfRunning();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            capturePhoto();
            return true;
        }
        return false;
    }

    /**
     * capturePhoto has already moved the state to STATE_CAPTURING before the countdown starts, so
     * cancelling returns it to STATE_PREVIEW and buttons work again.
     */
    private void cancelCountDownIfRunning() {
        if (countDownView != null && countDownView.isCounting()) {
            countDownView.stop();
            setCameraState(STATE_PREVIEW);
        }
    }




    /**
     * Runs on the main thread, either from message 1 or directly from startCamera. It picks a
     * camera size for the surface at previewWidth by previewHeight. On success it builds the
     * filter chain and releases the waiting open thread.
     */
    private void configurePreview() {
        previewSize = cameraManager.chooseSize(surfaceView, previewWidth, previewHeight);

        if (previewSize == null) {
            AnalyticsTracker.trackEvent(context, "Error", "NoAvailablePreviewSize", "");
            // open() comes before stopCameraThread. Otherwise the join would wait for a thread
            // still blocked on the condition for up to 3000 ms.
            surfaceReadyCondition.open();
            stopCameraThread();
            // Clears the CustomCamera preference when no preview size is available, then message 3
            // goes through the usual failure and retry path.
            Preferences.putBoolean(context, "CustomCamera", false);

            handler.sendEmptyMessage(3);
            return;
        }

        // The chain is built for the new previewSize before the condition opens, so the open
        // thread resumes only after the filter is in place.
        updatePreviewFilter();
        surfaceReadyCondition.open();
        // The touch listener is installed only once a size exists. Each call creates a new
        // listener, which resets the gesture state it keeps.
        surfaceView.setOnTouchListener(createPreviewTouchListener());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        flashMode = CameraPreviewManager.FlashMode.OFF;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // context comes from BaseFragment and falls back to the activity when it is still null.
        if (this.context == null) {
            this.context = getActivity();
        }

        // When shouldFinish is set, the host activity is finished and no views or camera are set
        // up. onPause and onResume return early on the same flag.
        if (shouldFinish) {
            getActivity().finish();
            return;
        }

        // initFilters runs before initViews because the controls read AppState.cameraProperties,
        // which initFilters creates. startCamera comes after initViews because configurePreview
        // uses surfaceView.
        photoSaver = new MediaSaverImpl();
        initFilters();
        initViews();
        startCamera();

        initAnimations();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (shouldFinish) {
            return;
        }
        // The screen is kept on only between onResume and onPause.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Log.e(logTag, "onPause");
        ErrorLogger.log("CameraPreview/pause");
        hideExposureTip();
        // A running countdown is stopped so that it cannot fire a capture while the fragment is
        // paused.
        stopCountDown();

        // wait for the camera thread off the main thread, then stop the preview on it
        Disposable disposable = Observable.create(emitter -> {
                    stopCameraThread();
                    emitter.onNext(true);
                    emitter.onComplete();
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // stopCamera and pauseSurfaceView run only after the open thread has been
                    // joined. A resume that came first found the camera still running, so it
                    // starts again here.
                    stopCamera();
                    pauseSurfaceView();
                    if (isResumed()) {
                        startCamera();
                    }
                }, throwable -> throwable.printStackTrace());

        // Added to subscriptions so that onDestroy disposes it if it is still pending.
        subscriptions.add(disposable);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shouldFinish) {
            return;
        }
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Log.d(logTag, "onResume");
        ErrorLogger.log("CameraPreview/resume");
        // Does nothing unless cameraState is STATE_IDLE. If the background stop from onPause has
        // not finished yet, its callback restarts the camera instead.
        startCamera();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (albumButton != null) {
            albumButton.setImageBitmap(null);
        }
        // The album thumbnail is detached before the pending subscriptions are disposed.
        subscriptions.dispose();
    }

    /**
     * The counterpart of pauseSurfaceView. GLSurfaceView.onResume restarts its rendering thread,
     * and the view is made visible again.
     */
    private void resumeSurfaceView() {
        if (surfaceView != null) {
            Log.d(logTag, "resume surfaceView");
            surfaceView.onResume();
            surfaceView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts only when cameraState is STATE_IDLE and no open thread is running. A camera that is
     * still held is reused: the preview is configured again, autofocus runs and message 0 is
     * posted. If that throws, a fresh open thread is started instead.
     */
    private void startCamera() {
        resumeSurfaceView();

        if (cameraState == STATE_IDLE) {
            if (cameraThread != null) {
                return;
            }
            Log.d(logTag, "StartCamera");
            if (cameraManager.getCamera() == null) {
                Log.d(logTag, "Camera is release, open");
                cameraThread = new CameraOpenThread();
                cameraThread.start();
            } else {
                configurePreview();
                try {
                    Log.d(logTag, "Camera is already open");
                    cameraManager.autoFocus();
                    handler.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(logTag, "Camera start exception");
                    cameraThread = new CameraOpenThread();
                    cameraThread.start();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        AnalyticsTracker.trackScreen(context, "CameraPreview");
    }

    /**
     * Pauses GL rendering and hides the surface. It skips the view when it is not shown, which
     * also makes repeated calls harmless.
     */
    final void pauseSurfaceView() {
        if (surfaceView != null && surfaceView.isShown()) {
            surfaceView.onPause();
            surfaceView.setVisibility(View.GONE);
        }
    }

    private void stopCountDown() {
        if (countDownView != null) {
            countDownView.stop();
        }
    }

    /**
     * Blocks the caller until the open thread exits. If the join is interrupted, the exception is
     * swallowed and cameraThread keeps its value.
     */
    void stopCameraThread() {
        try {
            if (cameraThread != null) {
                cameraThread.requestStop();
                cameraThread.join();
                cameraThread = null;
            }
        } catch (InterruptedException ignored) {

        }
    }

    private void initAnimations() {

        filterNameInAnimation = AnimationUtils.loadAnimation(context, R.anim.filter_name_in_anim);
        filterNameOutAnimation = AnimationUtils.loadAnimation(context, R.anim.filter_name_out_anim);

        // Both fades last 500 ms. The zoom and focus views use them when they appear and
        // disappear.
        fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setDuration(500);
        fadeOutAnimation = new AlphaAnimation(1, 0);
        fadeOutAnimation.setDuration(500);
    }

    /**
     * The calls run in a set order: controls that read AppState come first, then the preview size
     * is computed, and then the surface is wired and the layout sized from that size.
     */
    private void initViews() {
        previewLayout = (FrameLayout) getView().findViewById(R.id.preview_layout);
        controlsLayer = (RelativeLayout) getView().findViewById(R.id.controls_layer);
        bottomControlLayout = getView().findViewById(R.id.bottom_control_layout);

        initCountDown();

        initExposure();

        initControls();

        initShutterButtons();

        initAppWall();

        filterNameText = (TextView) getView().findViewById(R.id.filter_name_text);

        previewWidth = DensityUtil.getScreenWidth(context);
        // With a 1080 px screen width this gives 1440, a 3:4 frame that layoutPreview applies to
        // the preview container.
        previewHeight = previewWidth * 4 / 3;


        initPreviewSurface();
        layoutPreview();

    }

    /**
     * The gift box flag controls whether the app wall button is animated in or hidden. A click
     * opens the app wall through AppWallLauncher.
     */
    private void initAppWall() {
        appWallButton = (ImageView) getView().findViewById(R.id.appwall);
        appWallButton.setOnClickListener(view -> AppWallLauncher.open(context));

        if (AnalyticsPrefs.isShowGiftBox(context)) {
            // pop-in animation for the app wall button
            Observable.create(emitter -> {
                        appWallButton.setVisibility(View.VISIBLE);
                        AnimatorSet animatorSet = new AnimatorSet();
                        // Over 3000 ms the alpha reaches 1 at the first keyframe and stays there,
                        // while the scale overshoots to 1.2 and settles through 0.85, 1.1, 0.95
                        // and 1.025 to 1.
                        animatorSet.playTogether(
                                ObjectAnimator.ofFloat(appWallButton, "alpha",
                                        0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f),
                                ObjectAnimator.ofFloat(appWallButton, "scaleX",
                                        0.0f, 1.2f, 0.85f, 1.1f, 0.95f, 1.025f, 1.0f),
                                ObjectAnimator.ofFloat(appWallButton, "scaleY",
                                        0.0f, 1.2f, 0.85f, 1.1f, 0.95f, 1.025f, 1.0f));
                        animatorSet.setDuration(3000);
                        animatorSet.setInterpolator(new FastOutSlowInInterpolator());
                        animatorSet.start();
                    })
                    .delay(700, TimeUnit.MILLISECONDS)
                    .subscribe();
        } else {
            appWallButton.setVisibility(View.GONE);
        }
    }



    /**
     * Converts the 0..10 alpha into a percentage. For example, progress 5 gives 5 / 10 * 100 = 50,
     * shown as "50%".
     */
    private void setFilterAlphaText(int progress) {
        filterAlphaText.setText((int) (progress * 1.0f / 10 * 100) + "%");
    }

    /**
     * The alpha views live inside the filter list layout, so this works only once createFilterList
     * has built that layout.
     */
    private void initFilterAlpha() {
        if (filterListLayout == null) {
            return;
        }
        filterAlphaLayout = (LinearLayout) filterListLayout.findViewById(R.id.filter_alpha_layout);
        filterAlphaSeekBar = (SeekBar) filterAlphaLayout.findViewById(R.id.filter_alpha_seekbar);
        filterAlphaText = (TextView) filterAlphaLayout.findViewById(R.id.filter_alpha_textview);

        // A 2 dp shadow in half-transparent black keeps the percentage readable over a bright
        // preview.
        filterAlphaText.setShadowLayer(DensityUtil.dpToPx(filterAlphaText.getContext(), 2.0f), 0, 0, Color.parseColor("#7F000000"));
        filterAlphaSeekBar.setOnSeekBarChangeListener(alphaChangeListener);
        // The alpha is stored as 0..10, where 10 means full filter strength.
        filterAlphaSeekBar.setMax(10);
        filterAlphaSeekBar.setProgress(AppState.cameraProperties.getFilterAlpha());
        setFilterAlphaText(AppState.cameraProperties.getFilterAlpha());
    }

    /**
     * Hides the alpha controls when filter index 0 is active. INVISIBLE keeps their space in the
     * layout. The bar and text are then synced to the stored alpha, which applyFilter resets to
     * 10.
     */
    private void updateFilterAlpha() {
        if (filterAlphaLayout == null) {
            return;
        }
        boolean isNoFilter = AppState.cameraProperties.getFilterIndex() == 0;
        if (isNoFilter) {
            if (filterAlphaLayout.getVisibility() == View.VISIBLE) {
                filterAlphaLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            if (!filterAlphaLayout.isShown()) {
                filterAlphaLayout.setVisibility(View.VISIBLE);
            }
        }
        filterAlphaSeekBar.setProgress(AppState.cameraProperties.getFilterAlpha());
        setFilterAlphaText(AppState.cameraProperties.getFilterAlpha());
    }

    private void initCountDown() {
        countDownView = (CountDownView) getView().findViewById(R.id.count_down_to_capture);
        // When the countdown finishes it captures directly. capturePhoto has already moved the
        // state to STATE_CAPTURING.
        countDownView.setCountDownFinishedListener(new CountDownView.FinishListener() {
            @Override
            public void onFinished() {
                doCapture();
            }
        });
    }

    /**
     * Creates the shared properties if needed, loads the filter list once per fragment, and
     * selects the filter at the stored index. That index must lie inside filterList.
     */
    private void initFilters() {
        initCameraProperties();

        if (filterManager == null) {
            filterManager = new FilterChainFactory(this.context);
            filterList = filterManager.loadFilterItems();
        }
        currentFilter = filterList.get(AppState.cameraProperties.getFilterIndex());
    }

    /**
     * Built once per process, while AppState.cameraProperties is null. The filter alpha is 0..10.
     * The saved filter is restored only when AppState.newUser is false, and smoothing is
     * forced off where it is unsupported.
     */
    private void initCameraProperties() {
        if (AppState.cameraProperties == null) {
            AppState.cameraProperties = new CameraProperties();
            AppState.cameraProperties.setFilterAlpha(10);
            if (!AppState.newUser) {
                byte effect = (byte) Preferences.getInt(context, "EffectFilter", 0);
                AppState.cameraProperties.setFilterIndex(effect);

            }
            AppState.cameraProperties.setDarkCorner(Preferences.getBoolean(context, "UseDarkCorner", false));
            AppState.cameraProperties.setSmooth(Preferences.getBoolean(context, "UseSmooth", true));
            // Without a saved value the front camera's code is the default.
            int type = Preferences.getInt(context, "CameraType", CameraFacing.FRONT_CAMERA.getCode());
            AppState.cameraProperties.setCameraFacing(CameraFacing.fromCode(type));
            // Smoothing is forced off on devices where it is unsupported, even when the saved
            // preference turns it on.
            if (!StorageChecker.smoothSupported) {
                AppState.cameraProperties.setSmooth(false);
            }
        }
    }

    /**
     * The surface is looked up through the activity, not the fragment's own view. When the preview
     * starts, the callback clears switchingCamera and, if capture is not yet enabled, enables it
     * 1000 ms later.
     */
    private void initPreviewSurface() {
        Log.d(logTag, "init preview surface");
        surfaceView = (GLSurfaceView) getActivity().findViewById(R.id.camera_surfaceView);
        cameraManager.getGpuImage().setOnPreviewStartedListener(new GPUImageRenderer.OnPreviewStartedListener() {
            @Override
            public void onPreviewStarted() {
                if (switchingCamera) {
                    switchingCamera = false;
                }
                if (!previewReady) {
                    handler.postDelayed(enablePreviewRunnable, 1000);
                }
            }
        });
    }

    /**
     * Wires the top controls. When the camera is the default app, the settings button opens
     * settings and the album button shows the latest photo. Otherwise the same button becomes a
     * white back arrow and the album button is hidden.
     */
    private void initControls() {
        countDownTimeButton = (ImageView) getView().findViewById(R.id.btn_count_down_time);
        countDownTimeButton.setOnClickListener(this);
        updateCountDownIcon();


        settingButton = (ImageView) getView().findViewById(R.id.setting);
        settingButton.setOnClickListener(this);
        albumButton = (ImageView) getView().findViewById(R.id.btn_album);
        if (Preferences.isCameraAsDefault(context)) {
            settingButton.setImageResource(R.drawable.ic_setting);
            albumButton.setVisibility(View.VISIBLE);
            albumButton.setOnClickListener(this);
            loadRecentPhoto();
        } else {
            settingButton.setImageResource(R.drawable.icon_back);
            settingButton.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
            albumButton.setVisibility(View.GONE);
        }
        zoomLayout = (RelativeLayout) getView().findViewById(R.id.zoom_layout);
        zoomOutButton = (ImageView) getView().findViewById(R.id.zoom_out);
        // The zoom buttons use touch listeners, not click listeners, so that holding a button
        // keeps zooming.
        zoomOutButton.setOnTouchListener(createZoomOutListener());
        zoomInButton = (ImageView) getView().findViewById(R.id.zoom_in);
        zoomInButton.setOnTouchListener(createZoomInListener());
        zoomSeekBar = (SeekBar) getView().findViewById(R.id.zoom_seekbar);

        flashButton = (ImageView) getView().findViewById(R.id.flash);
        flashButton.setOnClickListener(this);

        autoFocusView = (ImageView) getView().findViewById(R.id.auto_focus);

        changeCameraButton = (ImageView) getView().findViewById(R.id.change_camera);
        changeCameraButton.setOnClickListener(this);

        smoothButton = (ImageView) getView().findViewById(R.id.btn_smooth);
        smoothButton.setOnClickListener(this);
        updateSmoothIcon();
        // The smooth button is hidden where smoothing is unsupported, which matches
        // initCameraProperties forcing the setting off.
        if (StorageChecker.smoothSupported) {
            smoothButton.setVisibility(View.VISIBLE);
        } else {
            smoothButton.setVisibility(View.GONE);
        }


        darkCornerButton = (ImageView) getView().findViewById(R.id.btn_dark_corner);
        darkCornerButton.setOnClickListener(this);
        updateDarkCornerIcon();
    }

    private void updateDarkCornerIcon() {
        if (AppState.cameraProperties.isDarkCorner()) {
            darkCornerButton.setImageResource(R.drawable.ic_vintage_on);
        } else {
            darkCornerButton.setImageResource(R.drawable.ic_vintage);
        }
    }

    private void updateSmoothIcon() {
        if (AppState.cameraProperties.isSmooth()) {
            smoothButton.setImageResource(R.drawable.ic_smooth_on);
        } else {
            smoothButton.setImageResource(R.drawable.ic_smooth);
        }
    }

    /**
     * Only 0, 2 and 5 seconds have icons, which are the values cycleCountDown produces. Any other
     * value leaves the icon unchanged.
     */
    private void updateCountDownIcon() {
        switch (AppState.cameraProperties.getCountDownTime()) {
            case 0:
                countDownTimeButton.setImageResource(R.drawable.icon_timer);
                break;
            case 2:
                countDownTimeButton.setImageResource(R.drawable.icon_timer2);
                break;
            case 5:
                countDownTimeButton.setImageResource(R.drawable.icon_timer5);
                break;
        }
    }

    /**
     * On the io scheduler it finds the newest gallery image, scales it with an 84 dp size
     * argument, corrects its orientation and crops it to a circle. The main thread then sets the
     * thumbnail, or shows an empty disabled button on any error.
     */
    private void loadRecentPhoto() {
        // load a round thumbnail of the latest photo for the album button
        Disposable disposable = Observable.<Bitmap>create(emitter -> {
                    try {
                        Activity activity = getActivity();
                        if (activity == null || !isAdded()) {
                            emitter.onComplete();
                            return;
                        }
                        String path = GalleryUtils.getLatestImagePath(activity);
                        boolean found = false;
                        if (path != null && !path.isEmpty()) {
                            File file = new File(path);
                            if (file.exists()) {
                                Uri uri = Uri.fromFile(file);
                                Bitmap bitmap = BitmapUtil.loadScaledBitmap(activity, uri,
                                        DensityUtil.dpToPx(activity, 84.0f), -1, true);
                                if (bitmap != null) {
                                    Bitmap rotated = BitmapUtils.correctOrientation(bitmap, uri.getPath());
                                    Bitmap thumbnail = BitmapUtil.toCircle(rotated,
                                            activity.getResources().getColor(R.color.seekbar_bg_selected));
                                    // The intermediate rotated bitmap is recycled here, and only
                                    // the circle thumbnail is passed on.
                                    BitmapUtil.recycleBitmap(rotated);
                                    emitter.onNext(thumbnail);
                                    emitter.onComplete();
                                    found = true;
                                }
                            }
                        }
                        if (!found) {
                            // A missing path, a missing file or an unreadable bitmap all become an
                            // error, so the error branch disables the button.
                            throw new NullPointerException("No valide recent bitmap found");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        emitter.onError(e);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> {
                    albumButton.setBackgroundResource(R.drawable.gray_oval);
                    albumButton.setImageBitmap(bitmap);
                    albumButton.setEnabled(true);
                    // Dims the thumbnail to 204 of 255 while it is pressed. Returning false lets
                    // the click listener still receive the tap.
                    albumButton.setOnTouchListener((view, event) -> {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            albumButton.setAlpha(204);
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            albumButton.setAlpha(255);
                        }
                        return false;
                    });
                }, throwable -> {
                    albumButton.setBackgroundResource(R.drawable.gray_oval);
                    albumButton.setImageDrawable(null);
                    albumButton.setEnabled(false);
                });

        subscriptions.add(disposable);
    }

    /**
     * The exposure bar is disabled for direct touch and moves only through vertical drags on the
     * preview. Its progress is exposure * 100 plus half its max, so with a max of 100 an exposure
     * of 0.2 gives 70.
     */
    private void initExposure() {

        exposureSeekBar = (SeekBar) getView().findViewById(R.id.exposure_seekbar);
        exposureSeekBar.setEnabled(false);
        exposureSeekBar.setProgress((int) (AppState.cameraProperties.getExposure() * 100) + exposureSeekBar.getMax() / 2);
    }

    private void initShutterButtons() {

        shutterButton = (ImageView) getView().findViewById(R.id.btn_shutter);
        shutterButton.setOnClickListener(this);

        randomButton = (ImageView) getView().findViewById(R.id.btn_random);
        randomButton.setOnClickListener(this);

        filtersButton = (ImageView) getView().findViewById(R.id.btn_filters);
        filtersButton.setOnClickListener(this);
    }

    /**
     * Forces the preview container to previewHeight. The rest of the screen goes to the bottom bar
     * when it is more than 80 dp. For example, a 1920 px tall screen at 3x density with a 1440 px
     * preview gives 480 px, which is more than 240 px.
     */
    private void layoutPreview() {
        FrameLayout frameLayout = (FrameLayout) getView().findViewById(R.id.preview_layout);
        ViewGroup.LayoutParams params = frameLayout.getLayoutParams();
        params.height = previewHeight;
        frameLayout.setLayoutParams(params);

        int height = DensityUtil.getScreenHeight(context) - previewHeight;
        if (height > DensityUtil.dpToPx(context, 80.0f)) {
            RelativeLayout bottomControl = (RelativeLayout) getView().findViewById(R.id.bottom_layout);
            ViewGroup.LayoutParams bottomParams = bottomControl.getLayoutParams();
            bottomParams.height = height;
            bottomControl.setLayoutParams(bottomParams);
        } else {
            RelativeLayout bottomControl = (RelativeLayout) getView().findViewById(R.id.bottom_layout);
            ViewGroup.LayoutParams bottomParams = bottomControl.getLayoutParams();
            bottomParams.height = DensityUtil.dpToPx(context, 80.0f);
            bottomControl.setLayoutParams(bottomParams);

            ViewGroup.LayoutParams controlParams = controlsLayer.getLayoutParams();
            controlParams.height = DensityUtil.getScreenHeight(context) - DensityUtil.dpToPx(context, 80.0f);
            controlsLayer.setLayoutParams(controlParams);
        }

    }

    /**
     * A second press while zooming is refused. The first step comes after 100 ms, and lifting or
     * cancelling stops the repeat. Returning true keeps the following events coming to this
     * listener.
     */
    private View.OnTouchListener createZoomOutListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (zooming) {
                        return false;
                    }
                    AnalyticsTracker.trackEvent(context, logTag, "ZoomOut", "");
                    zooming = true;
                    handler.postDelayed(zoomOutRunnable, 100);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    zooming = false;
                    handler.removeCallbacks(zoomOutRunnable);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    zooming = false;
                    handler.removeCallbacks(zoomOutRunnable);
                    return true;
                }
                return false;
            }
        };
    }

    private View.OnTouchListener createZoomInListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (zooming) {
                        return false;
                    }
                    AnalyticsTracker.trackEvent(context, logTag, "ZoomIn", "");
                    zooming = true;
                    handler.postDelayed(zoomInRunnable, 100);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    zooming = false;
                    handler.removeCallbacks(zoomInRunnable);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    zooming = false;
                    handler.removeCallbacks(zoomInRunnable);
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Turns touches on the preview into one of four gestures: a pinch zoom, a vertical exposure
     * drag, a horizontal filter swipe, or a plain tap that captures. The state fields below live
     * in the listener, so each new listener starts idle.
     */
    private View.OnTouchListener createPreviewTouchListener() {
        return new View.OnTouchListener() {

            /**
             * Determine the space between the first two fingers
             */
            private float spacing(MotionEvent event) {
                float x = event.getX(0) - event.getX(1);
                float y = event.getY(0) - event.getY(1);
                return (float) Math.sqrt(x * x + y * y);
            }

            // gestureState holds one of these values. zoomStep is not read by the listener's code.
            private final int stateIdle = 0;
            private final int stateZoom = 1;
            private final int stateExposure = 2;
            private final int stateNext = 3;
            private final int statePrevious = 4;
            private final int zoomStep = 10;

            // The baseline spacing, zoom level and start point are recorded when a finger touches
            // down, and the pinch and drag maths measure against them.
            private float fingerSpacing = 1.0f;
            private int multipleFingers = 0;
            private int startZoomLevel = 0;

            private float startY = 0.0f;
            private float startX = 0.0f;
            private int startProgress;

            private long lastGestureTime = 0;
            private int gestureState = stateIdle;

            // True only while a different gesture is active and the last pinch move was at most
            // 2000 ms ago. lastGestureTime is updated only by the zoom branch.
            private boolean isExposureBlocked() {
                return gestureState != stateExposure && gestureState != stateIdle && System.currentTimeMillis() - lastGestureTime <= 2000L;
            }

            // Blocks a swipe under the same rule: another non-swipe gesture is active and the last
            // pinch move was at most 2000 ms ago.
            private boolean isSwipeBlocked() {
                return gestureState != stateNext && gestureState != statePrevious && gestureState != stateIdle && System.currentTimeMillis() - lastGestureTime <= 2000L;
            }

            // Leaving the zoom state schedules the zoom bar to hide after 1000 ms, and leaving the
            // exposure state fades the exposure bar. Setting the current state again changes
            // nothing.
            private void setGestureState(int state) {
                if (gestureState == state) {
                    return;
                }
                if (gestureState == stateZoom) {
                    handler.removeCallbacks(hideZoomRunnable);
                    handler.postDelayed(hideZoomRunnable, 1000); // hide zoom layout
                } else if (gestureState == stateExposure) {
                    hideExposureBar();
                }

                gestureState = state;
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches are ignored while the camera is opening, capturing or idle. Returning
                // false lets other views handle them.
                if (cameraState != STATE_PREVIEW) {
                    return false;
                }
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: // down
                        // A press inside the filter list's visible rectangle is left to the list.
                        // A press elsewhere closes the list, and that press only closes it and
                        // starts no gesture.
                        boolean hasFilterListShown = false;
                        if (filterListLayout != null) {
                            Rect rect = new Rect();
                            filterListLayout.getGlobalVisibleRect(rect);
                            boolean inside = rect.contains((int) event.getX(), (int) event.getY());
                            if (inside) {
                                return false;
                            }
                            hasFilterListShown = hideFilterList();
                        }
                        showBottomControls();
                        if (hasFilterListShown) {
                            return false;
                        }
                        startX = event.getX();
                        startY = event.getY();
                        startProgress = exposureSeekBar.getProgress();
                        break;
                    // A release ends the active gesture. Swipes change the filter only here, on
                    // release, and a tap with no gesture takes a photo through capturePhoto's
                    // checks.
                    case MotionEvent.ACTION_UP: // up
                        if (cameraManager != null) {
                            switch (gestureState) {
                                case stateExposure:
                                    hideExposureBar();
                                    setGestureState(stateIdle);
                                    break;
                                case stateZoom:
                                    setGestureState(stateIdle);
                                    break;
                                case stateNext:
                                    selectNextFilter();
                                    setGestureState(stateIdle);
                                    break;
                                case statePrevious:
                                    selectPreviousFilter();
                                    setGestureState(stateIdle);
                                    break;
                                default:
                                    capturePhoto();
                                    break;
                            }
                        }
                        previewReady = true;
                        lastTouchTime = System.currentTimeMillis();
                        break;
                    // When a further finger lifts, the zoom bar hides after 3000 ms and capture is
                    // re-enabled after 2000 ms.
                    case MotionEvent.ACTION_POINTER_UP: // a further finger lifted
                        if (cameraManager != null && cameraManager.isZoomSupported()) {
                            handler.postDelayed(hideZoomRunnable, 3000);
                        }
                        handler.postDelayed(enablePreviewRunnable, 2000);
                        break;
                    case MotionEvent.ACTION_MOVE: // movement
                        if (cameraManager == null) {
                            return true;
                        }
                        // Zoom moves from the start level by one step, a tenth of the max zoom,
                        // scaled by the spacing ratio. For example, with a max of 60 and a start
                        // level of 10, fingers going from 200 to 300 px give 10 + 1.5 * 6 = 19,
                        // and 200 to 150 px give 10 - 6 / 0.75 = 2. Equal spacing still gives the
                        // start level plus one step.
                        if (multipleFingers == 1 && cameraManager.isZoomSupported() && event.getPointerCount() >= 2) {
                            setGestureState(stateZoom);
                            previewReady = false;
                            lastGestureTime = System.currentTimeMillis();
                            float currentFingerSpacing = spacing(event);
                            float tmp = fingerSpacing;
                            float step = cameraManager.getMaxZoom() / 10f;
                            float value;
                            if (currentFingerSpacing >= tmp) {
                                value = startZoomLevel + currentFingerSpacing / tmp * step;
                            } else {
                                value = startZoomLevel - step / (currentFingerSpacing / tmp);
                            }

                            cameraManager.setZoom((int) (value));
                            // The level is read back from the camera, not taken from the requested
                            // value, so the seek bar shows what the camera applied.
                            zoomLevel = cameraManager.getZoomLevel();
                            zoomSeekBar.setProgress(zoomLevel);
                        } else {

                            // With one finger, a mostly vertical move of more than 10 px adjusts
                            // exposure. A horizontal move of more than 20 px arms a swipe: right
                            // for the previous filter, left for the next.
                            if (event.getPointerCount() == 1) {
                                if (Math.abs(event.getY() - startY) > Math.abs(event.getX() - startX)) {
                                    float diff = event.getY() - startY;
                                    if (Math.abs(diff) > 10) {
                                        if (isExposureBlocked()) {
                                            return true;
                                        }
                                        setGestureState(stateExposure);
                                        previewReady = false;
                                        showExposureBar();
                                        // Every 10 px of drag is one progress step, and dragging
                                        // up raises it. For example, a start of 50 and 150 px
                                        // upward gives 50 + 15 = 65, clamped to 0 through the
                                        // bar's max.
                                        int progress = Math.round(diff / 10.0f);
                                        progress = startProgress - progress;
                                        if (progress > exposureSeekBar.getMax()) {
                                            progress = exposureSeekBar.getMax();
                                        } else if (progress < 0) {
                                            progress = 0;
                                        }
                                        // The direct setExposure call applies the change at once.
                                        // When the queued message 4 arrives, it finds the bar
                                        // already at that progress and returns early.
                                        Message message = Message.obtain();
                                        message.what = 4;
                                        message.arg1 = progress;
                                        handler.removeMessages(4);
                                        handler.sendMessage(message);
                                        setExposure(progress);
                                        break;
                                    } else {
                                        break;
                                    }


                                } else if (event.getX() - startX > 20) {
                                    if (isSwipeBlocked()) {
                                        return true;
                                    }
                                    setGestureState(statePrevious);
                                    previewReady = false;
                                } else if (event.getX() - startX < -20) {
                                    if (isSwipeBlocked()) {
                                        return true;
                                    }
                                    setGestureState(stateNext);
                                    previewReady = false;
                                }
                            }
                            break;
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL: // cancel
                        setGestureState(stateIdle);
                        break;
                    // The second finger's arrival records the baseline spacing and current zoom,
                    // and shows the zoom bar when the camera supports zoom.
                    case MotionEvent.ACTION_POINTER_DOWN: // another finger touched
                        if (cameraManager != null) {
                            fingerSpacing = spacing(event);
                            multipleFingers = 1;
                            startZoomLevel = cameraManager.getZoomLevel();
                            if (cameraManager.isZoomSupported()) {
                                zoomLayout.setVisibility(View.VISIBLE);
                                zoomLayout.startAnimation(fadeInAnimation);
                            }
                        }
                        break;
                }
                return true;
            }
        };
    }

    /**
     * Wraps around the list. For example, with 12 filters, index 11 moves to 0.
     */
    private void selectNextFilter() {
        AnalyticsTracker.trackEvent(context, "Swipe", "Left", logTag);
        selectFilterAt((AppState.cameraProperties.getFilterIndex() + 1) % filterList.size());
    }

    /**
     * Writes the index, then applyFilter rewrites it from the filter's getOrder value and resets
     * the alpha to full. The name is flashed and the list closes.
     */
    private void selectFilterAt(int filterIndex) {
        AppState.cameraProperties.setFilterIndex((byte) filterIndex);
        Filter item = filterList.get(filterIndex);
        applyFilter(item);
        showFilterName(item);
        hideFilterList();
        showBottomControls();
    }

    private void selectPreviousFilter() {
        AnalyticsTracker.trackEvent(context, "Swipe", "Right", logTag);
        // Adding the list size keeps the left operand non-negative, since Java's % keeps the sign.
        // For example, with 12 filters, index 0 gives (0 - 1 + 12) % 12 = 11.
        selectFilterAt((AppState.cameraProperties.getFilterIndex() - 1 + filterList.size()) % filterList.size());
    }

    /**
     * Progress is centred on half the bar's max and scaled by 1/100. With max 100, progress 75
     * gives 0.25 and 20 gives -0.30. Positive values set the ScreenBlendFilter opacity, and zero
     * or negative values go to its first GPUImageExposureFilter. If the chain has neither, the whole chain
     * is rebuilt, which reads the stored exposure. Returns early when there is no filter or the
     * bar already shows this progress. Assumes gpuFilter is a FilterGroupBase.
     */
    private void setExposure(int progress) {
        if (gpuFilter == null) {
            return;
        }
        if (progress == exposureSeekBar.getProgress()) {
            return;
        }
        exposureSeekBar.setProgress(progress);
        float exposure = (progress - exposureSeekBar.getMax() / 2) / 100.0f;
        // The value is stored first, so the updatePreviewFilter rebuild below builds the chain
        // with the new exposure.
        AppState.cameraProperties.setExposure(exposure);
        boolean isSet = false;
        // Exactly zero counts as non-positive, so a centred bar sends 0 to the exposure filter and
        // leaves the screen blend opacity unchanged.
        if (exposure >= 0.00000001f) {
            List<GPUImageFilter> filters = ((FilterGroupBase) gpuFilter).getFilters();
            for (GPUImageFilter filter : filters) {
                if (filter instanceof ScreenBlendFilter) {
                    ((ScreenBlendFilter) filter).setOpacity(exposure);
                    isSet = true;
                    break;
                }
            }
        } else {
            List<GPUImageFilter> filters = ((FilterGroupBase) gpuFilter).getFilters();
            for (GPUImageFilter filter : filters) {
                if (filter instanceof GPUImageExposureFilter) {
                    ((GPUImageExposureFilter) filter).setExposure(exposure);
                    isSet = true;
                    break;
                }
            }
        }
        if (!isSet) {
            updatePreviewFilter();
        } else {
            AppState.cameraProperties.setExposure(exposure);
        }
    }

    /**
     * Exposure bar visibility goes through ViewUtils fades. showExposureBar skips the fade when
     * the bar is already shown, so repeated drag events do not restart it.
     */
    private void hideExposureBar() {
        ViewUtils.fadeOut(exposureSeekBar);
    }

    private void showExposureBar() {
        if (!exposureSeekBar.isShown()) {
            ViewUtils.fadeIn(exposureSeekBar);
        }
    }

    /**
     * Shown after each camera open until the user taps the tip button, which stores FilterTip as
     * false. The tip is layered over camera_layout.
     */
    private void showFilterTip() {
        if (getActivity() == null) {
            return;
        }
        if (Preferences.getBoolean(context, "FilterTip", true)) {
            FrameLayout layout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.camera_guide_view, null);
            ((Button) layout.findViewById(R.id.tip_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Preferences.putBoolean(context, "FilterTip", false);
                    hideExposureTip();
                }
            });
            // Making the overlay clickable consumes touches, so taps on it do not reach the
            // preview underneath.
            layout.setClickable(true);

            ((FrameLayout) getView().findViewById(R.id.camera_layout)).addView(layout);
        }
    }

    /**
     * Removes the view with the exposure_tip_layout id from camera_layout when both views are
     * present. Without an activity it does nothing.
     */
    private void hideExposureTip() {
        if (getActivity() == null) {
            return;
        }
        View layout = getView().findViewById(R.id.exposure_tip_layout);
        if (layout != null) {
            View cameraLayout = getView().findViewById(R.id.camera_layout);
            if (cameraLayout != null) {
                ((FrameLayout) cameraLayout).removeView(layout);
            }

        }
    }

    /**
     * Stops the preview but does not release the camera, so a later startCamera can take its reuse
     * path. switchCamera and retryOpenCamera release the camera separately. It does nothing when
     * already idle.
     */
    final void stopCamera() {
        if (cameraState == STATE_IDLE) {
            return;
        }

        if (cameraManager != null) {
            cameraManager.stopPreview();
            previewReady = false;
        }

        Log.d(logTag, "Camera stopped");
        setCameraState(STATE_IDLE);
    }

    /**
     * Runs on the handler thread after message 0. It sets switch-button and flash-button
     * visibility from the camera's abilities, resets the zoom bar to level 0 and its range to the
     * camera's max, and shows the icon for the other camera.
     */
    private void onCameraOpened() {
        if (cameraManager != null) {
            if (!cameraManager.isCameraIdOverridden()) {

                changeCameraButton.setVisibility(View.GONE);
            } else {
                changeCameraButton.setVisibility(View.VISIBLE);
            }

            // Flash is offered only on a non-front camera that reports flash and can switch. The
            // remembered flashMode is applied to it again.
            if (cameraManager.isFlashAvailable() && cameraManager.canSwitchCamera() && !cameraManager.isFrontCamera()) {
                cameraManager.setFlashMode(flashMode);
                updateFlashIcon();
                flashButton.setVisibility(View.VISIBLE);
            } else {
                flashButton.setVisibility(View.GONE);
            }
            zoomLayout.setVisibility(View.GONE);

            if (!cameraManager.isZoomSupported()) {
                zoomSeekBar.setOnSeekBarChangeListener(null);
            } else {
                zoomSeekBar.setOnSeekBarChangeListener(createZoomSeekListener());
                zoomSeekBar.setMax(cameraManager.getMaxZoom());
                zoomSeekBar.setProgress(0);
                zoomLevel = 0;
            }
        }
        cameraFacing = AppState.cameraProperties.getCameraFacing();
        if (cameraFacing == CameraFacing.FRONT_CAMERA) {
            changeCameraButton.setImageResource(R.drawable.icon_backcamera);
        } else {
            changeCameraButton.setImageResource(R.drawable.icon_frontcamera);
        }

        if (handler != null) {
            // Capture becomes possible one second after the camera opens.
            handler.postDelayed(enablePreviewRunnable, 1000);
        } else {
            previewReady = true;
        }

        AnalyticsTracker.trackAction(context, logTag);

        // A one-time flag set under CameraActivity's class name is consumed here and passed on as
        // the PhotoPreview flag.
        if (AnalyticsPrefs.getBoolean(context, CameraActivity.class.getName(), false)) {
            AnalyticsPrefs.setBoolean(context, CameraActivity.class.getName(), false);
            AnalyticsTracker.trackDebugEvent(context, "Flow", logTag, "");
            AnalyticsPrefs.setBoolean(context, "PhotoPreview", true);

        }

        showFilterTip();
    }

    /**
     * While the user drags the zoom bar, pending hide and capture-enable runnables are cancelled
     * and capture is blocked. Releasing the bar schedules them again at 3000 and 1000 ms.
     */
    private SeekBar.OnSeekBarChangeListener createZoomSeekListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    AnalyticsTracker.trackEvent(context, logTag, "ZoomSeekBar", "");
                    zoomLevel = progress;

                    if (cameraManager != null) {
                        cameraManager.setZoom(zoomLevel);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                handler.removeCallbacks(hideZoomRunnable);
                handler.removeCallbacks(enablePreviewRunnable);
                previewReady = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                handler.postDelayed(hideZoomRunnable, 3000);
                handler.postDelayed(enablePreviewRunnable, 1000);
            }
        };
    }

    /**
     * Clicks do nothing without a camera manager or outside STATE_PREVIEW. That includes the time
     * while the camera is opening and while a countdown or capture runs.
     */
    @Override
    public void onClick(View v) {
        if (cameraManager == null) {
            return;
        }
        if (cameraState != STATE_PREVIEW) {
            return;
        }
        switch (v.getId()) {
            case R.id.change_camera:
                tracker.log("Toggle camera");
                ErrorLogger.log("Toggle camera");
                AnalyticsTracker.trackEvent(context, logTag, "SwitchCamera", "");
                cancelCountDownIfRunning();
                switchCamera();
                break;
            case R.id.flash:
                tracker.log("Toggle flash");
                ErrorLogger.log("Toggle flash");
                AnalyticsTracker.trackEvent(context, logTag, "Flash", "");
                toggleFlash();
                break;
            case R.id.btn_shutter:
                tracker.log("Capture photo");
                ErrorLogger.log("Capture photo");
                AnalyticsTracker.trackEvent(context, logTag, "Capture", "");
                capturePhoto();
                break;
            case R.id.setting:
                tracker.log("Go setting");
                ErrorLogger.log("Go setting");
                AnalyticsTracker.trackEvent(context, logTag, "Setting", "");
                if (Preferences.isCameraAsDefault(context)) {
                    openSettings();
                } else {
                    exitToEntry();
                }
                break;
            case R.id.btn_filters:
                tracker.log("Toggle filters");
                ErrorLogger.log("Toggle filters");
                AnalyticsTracker.trackEvent(context, logTag, "Filter", "");
                // Opens the list only when none exists. A list that exists but is not shown, for
                // example while it slides away, leaves the press without effect until the hide
                // animation sets the field to null.
                if (filterListLayout == null) {
                    createFilterList();
                    hideBottomControls();
                    showFilterList();
                } else if (filterListLayout.isShown()) {
                    hideFilterList();
                    showBottomControls();
                }
                break;
            case R.id.btn_album:
                tracker.log("Album");
                ErrorLogger.log("Album");
                AnalyticsTracker.trackEvent(context, logTag, "Album", "");
                openAlbum();
                break;
            case R.id.btn_count_down_time:
                tracker.log("Change count down time");
                ErrorLogger.log("Change count down time");
                AnalyticsTracker.trackEvent(context, logTag, "CountDownTime", "");
                cycleCountDown();
                break;
            case R.id.btn_random:
                tracker.log("Random filter");
                ErrorLogger.log("Random filter");
                AnalyticsTracker.trackEvent(context, logTag, "Random", "");
                randomFilter();
                break;
            case R.id.btn_dark_corner:
                tracker.log("Toggle dark corner");
                ErrorLogger.log("Toggle dark corner");
                AnalyticsTracker.trackEvent(context, logTag, "DarkCorner", "");
                toggleDarkCorner();
                break;
            case R.id.btn_smooth:
                tracker.log("Toggle smooth");
                ErrorLogger.log("Toggle smooth");
                AnalyticsTracker.trackEvent(context, logTag, "Smooth", "");
                toggleSmooth();
                break;
        }
    }

    /**
     * Cycles the timer through 0, 2, 5 and back to 0 seconds. Each choice is saved and announced,
     * and a running countdown is cancelled so that the new time applies to the next shot.
     */
    private void cycleCountDown() {
        switch (AppState.cameraProperties.getCountDownTime()) {
            case 0:
                AppState.cameraProperties.setCountDownTime(2);
                countDownView.showMessage("2");
                Preferences.setCountDownTime(context, 2);
                break;
            case 2:
                AppState.cameraProperties.setCountDownTime(5);
                countDownView.showMessage("5");
                Preferences.setCountDownTime(context, 5);
                break;
            case 5:
                AppState.cameraProperties.setCountDownTime(0);
                countDownView.showMessage(getString(R.string.off));
                Preferences.setCountDownTime(context, 0);
                break;
        }
        updateCountDownIcon();
        cancelCountDownIfRunning();
    }


    /**
     * Picking an image is delegated to the hosting CameraActivity, and nothing happens while the
     * activity is finishing.
     */
    private void openAlbum() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        ((CameraActivity) getActivity()).pickImage();
    }


    /**
     * Flips the setting and rebuilds the whole filter chain, which updatePreviewFilter turns into
     * a vignette strength of 0.5 or 0.
     */
    private void toggleDarkCorner() {
        boolean darkCorner = !AppState.cameraProperties.isDarkCorner();
        AppState.cameraProperties.setDarkCorner(darkCorner);
        updatePreviewFilter();
        if (darkCorner) {
            darkCornerButton.setImageResource(R.drawable.ic_vintage_on);
        } else {
            darkCornerButton.setImageResource(R.drawable.ic_vintage);
        }
    }

    /**
     * The old value is read before the flip, so the on icon is set when smooth was previously off.
     */
    private void toggleSmooth() {
        boolean smooth = AppState.cameraProperties.isSmooth();
        AppState.cameraProperties.setSmooth(!smooth);
        updatePreviewFilter();
        if (!smooth) {
            smoothButton.setImageResource(R.drawable.ic_smooth_on);
        } else {
            smoothButton.setImageResource(R.drawable.ic_smooth);
        }
    }

    /**
     * The filter already on screen is removed from the pool first. When the pool is empty it is
     * refilled with every filter except the first. For example, with 5 filters the pool holds 4,
     * each press removes its pick, and after 4 presses it refills. remove(Object) matches entries
     * through Filter.equals.
     */
    private void randomFilter() {
        if (currentFilter != null && !filterHistory.isEmpty()) {
            filterHistory.remove(currentFilter);
        }
        if (filterHistory.isEmpty()) {
            filterHistory.addAll(filterList);
            filterHistory.remove(0);
        }

        Random random = new Random();
        int nextInt = random.nextInt(filterHistory.size());
        Filter filterItem = filterHistory.get(nextInt);
        applyFilter(filterItem);
        showFilterName(filterItem);
        hideFilterList();
        showBottomControls();
        filterHistory.remove(filterItem);
    }

    /**
     * A new list layout is built each time the list opens, preselecting the stored filter index.
     * Picking a filter applies it and refreshes the alpha controls, and the back key closes the
     * list.
     */
    private void createFilterList() {
        filterListLayout = new FilterListLayout(context);
        if (currentFilter != null) {
            filterListLayout.setFilterType(AppState.cameraProperties.getFilterIndex());
        }
        filterListLayout.setFilterListener(new FilterListLayout.OnFilterChangeListener() {
            @Override
            public void onFilterSelected(Filter filter) {
                applyFilter(filter);
                updateFilterAlpha();
            }

            @Override
            public boolean isBusy() {
                return false;
            }
        });

        filterListLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (filterListLayout.isShown()) {
                        hideFilterList();
                        showBottomControls();
                    }
                    return true;
                }
                return false;
            }
        });

        initFilterAlpha();
        updateFilterAlpha();
    }

    /**
     * A null filter is rejected. Every newly applied filter starts at full strength, alpha 10, and
     * the whole chain is rebuilt from the updated properties.
     */
    private void applyFilter(Filter filterItem) {
        if (filterItem == null) {
            throw new IllegalArgumentException("Filter should not be null");
        }
        AppState.cameraProperties.setFilterIndex((byte) filterItem.getOrder());
        AppState.cameraProperties.setFilterAlpha(10);
        currentFilter = filterItem;
        updatePreviewFilter();
        updateFilterAlpha();
    }

    /**
     * Removing the pending hide keeps the label up when filters change quickly. Setting the
     * listener again replaces the previous one, and the hide is scheduled 1000 ms after the
     * in-animation ends.
     */
    private void showFilterName(Filter filterItem) {
        filterNameText.setText(filterItem.getName());
        filterNameText.clearAnimation();
        filterNameText.startAnimation(filterNameInAnimation);
        handler.removeCallbacks(hideFilterNameRunnable);

        filterNameInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (!filterNameText.isShown()) {
                    filterNameText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                handler.postDelayed(hideFilterNameRunnable, 1000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Rebuilds the whole chain from the shared properties. The dark corner maps to 0.5 or 0 and
     * smoothing to 5 or 0. The blend intensity is 1 minus alpha/10, so alpha 10 gives 0 and alpha
     * 4 gives 0.6. It needs a non-null previewSize.
     */
    private void updatePreviewFilter() {
        gpuFilter = filterManager.buildFilter(
                AppState.cameraProperties.getFilterIndex(),
                previewSize.width,
                previewSize.height,
                AppState.cameraProperties.isDarkCorner() ? 0.5f : 0f,
                AppState.cameraProperties.isSmooth() ? 5 : 0,
                AppState.cameraProperties.getExposure(),
                1 - (AppState.cameraProperties.getFilterAlpha() * 1.0f / 10)
        );
        cameraManager.getGpuImage().setFilter(gpuFilter);
    }

    /**
     * Adds the list to the controls layer at the bottom and slides it up over 400 ms from an
     * offset of its own height.
     */
    private void showFilterList() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                                   ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        controlsLayer.addView(filterListLayout, layoutParams);
        filterListLayout.clearAnimation();
        ObjectAnimator animator = ObjectAnimator.ofFloat(filterListLayout, "translationY", filterListLayout.getHeight(), 0);
        animator.setDuration(400);
        animator.start();
    }

    /**
     * Returns true only when a list existed, which lets the preview's down event tell whether it
     * closed one. The list slides down over 200 ms and is then removed and set to null, whether
     * the animation ends or is cancelled.
     */
    private boolean hideFilterList() {
        if (filterListLayout != null) {
            filterListLayout.clearAnimation();
            ObjectAnimator animator = ObjectAnimator.ofFloat(filterListLayout, "translationY", 0, filterListLayout.getHeight());
            animator.setDuration(200);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (filterListLayout != null) {
                        filterListLayout.setOnKeyListener(null);
                        controlsLayer.removeView(filterListLayout);
                        filterListLayout = null;
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (filterListLayout != null) {
                        filterListLayout.setOnKeyListener(null);
                        controlsLayer.removeView(filterListLayout);
                        filterListLayout = null;
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
            return true;
        }
        return false;
    }

    /**
     * Fades the bottom controls in only when they are not already shown, so repeated calls do not
     * restart the animation.
     */
    private void showBottomControls() {
        if (bottomControlLayout != null && !bottomControlLayout.isShown()) {
            ViewUtils.fadeIn(bottomControlLayout);
        }
    }

    private void hideBottomControls() {
        ViewUtils.fadeOut(bottomControlLayout);

    }

    /**
     * Starts the settings screen and finishes the host activity. Any failure is only logged.
     */
    private void openSettings() {
        try {
            Activity activity = getActivity();
            Intent intent = new Intent(context, SettingActivity.class);
            context.startActivity(intent);
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inside the CaptureImageActivity task it cancels that activity's result and kills the
     * process. When the camera is the default app, it cancels a MessengerReplyActivity in the same
     * task and kills the process. Otherwise it starts EntryActivity and finishes the host.
     */
    private void exitToEntry() {
        try {
            if (CaptureImageActivity.isSameTask(getActivity())) {
                CaptureImageActivity.instance.setResult(Activity.RESULT_CANCELED);
                CaptureImageActivity.instance.finish();
                CaptureImageActivity.instance = null;
                android.os.Process.killProcess(android.os.Process.myPid());
            } else if (Preferences.isCameraAsDefault(context)) {
                if (MessengerReplyActivity.isInSameTask(getActivity())) {
                    MessengerReplyActivity.instance.setResult(Activity.RESULT_CANCELED);
                    MessengerReplyActivity.instance.finish();
                    MessengerReplyActivity.instance = null;
                }
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            Activity activity = getActivity();
            Intent intent = new Intent(context, EntryActivity.class);
            context.startActivity(intent);
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flips and saves the camera facing, waits for any open thread, stops the preview, releases
     * the camera and opens the other one on a new thread. cameraState stays idle until that
     * thread's message 0 arrives.
     */
    private void switchCamera() {
        if (switchingCamera) {
            return;
        }
        switchingCamera = true;
        previewReady = false;

        if (AppState.cameraProperties.getCameraFacing() == CameraFacing.FRONT_CAMERA) {
            AppState.cameraProperties.setCameraFacing(CameraFacing.BACK_CAMERA);
        } else {
            AppState.cameraProperties.setCameraFacing(CameraFacing.FRONT_CAMERA);
        }

        Preferences.putInt(context, "CameraType", AppState.cameraProperties.getCameraFacing().getCode());

        stopCameraThread();
        stopCamera();

        cameraManager.release();

        if (cameraThread == null) {
            cameraThread = new CameraOpenThread();
            cameraThread.start();
        }
    }

    /**
     * Refused without a mounted SD card, while previewReady is false, or during a capture or
     * focus. The state moves to capturing before any countdown starts, so further presses during
     * the countdown are ignored. A countdown of 0 seconds captures at
     * once.
     */
    public void capturePhoto() {
        if (!StorageUtils.isSdCardMounted()) {
            ToastUtils.showToast(context, getString(R.string.sd_card_not_mounted_hint));
            return;
        }
        if (!previewReady || cameraState == STATE_CAPTURING || cameraState == STATE_ADJUSTING_FOCUS) {
            Log.d(logTag, "Camera is not ready");
            return;
        }
        if (cameraManager == null) {
            return;
        }

        setCameraState(STATE_CAPTURING);
        captureStartTime = System.currentTimeMillis();
        if (AppState.cameraProperties.getCountDownTime() != 0) {
            startCountDown();
        } else {
            doCapture();
        }
    }

    /**
     * Refuses to start a second countdown while one is visible and running. The time comes from
     * the shared properties.
     */
    private void startCountDown() {
        if (countDownView == null) {

            return;
        }
        if (countDownView.getVisibility() == View.VISIBLE && countDownView.isCounting()) {
            return;
        }
        countDownView.start(AppState.cameraProperties.getCountDownTime());
    }

    /**
     * Stores the device orientation in the shared properties at the moment of the shot. If
     * takePicture throws, the camera is restarted, which moves the state back through idle.
     */
    private void doCapture() {
        Log.d(logTag, "Do capture");
        try {
            AppState.cameraProperties.setCaptureOrientation(OrientationManager.getInstance().getDeviceOrientation());
            cameraManager.takePicture(new CaptureCallback());
        } catch (Throwable e) {
            e.printStackTrace();

            restartCamera();
        }
    }

    /**
     * Lowers the zoom by one level, but not below 0, and restarts the 3000 ms timer that hides the
     * zoom bar.
     */
    private void zoomOutStep() {
        if (cameraManager == null) {
            return;
        }
        handler.removeCallbacks(hideZoomRunnable);
        if (zoomLevel > 0) {
            zoomLevel--;
            zoomSeekBar.setProgress(zoomLevel);
            cameraManager.setZoom(zoomLevel);
        }
        handler.postDelayed(hideZoomRunnable, 3000);
    }

    /**
     * Raises the zoom by one level up to the camera's max, and restarts the 3000 ms timer that
     * hides the zoom bar.
     */
    private void zoomInStep() {
        if (cameraManager == null) {
            return;
        }
        handler.removeCallbacks(hideZoomRunnable);
        if (zoomLevel < cameraManager.getMaxZoom()) {
            zoomLevel++;
            zoomSeekBar.setProgress(zoomLevel);
            cameraManager.setZoom(zoomLevel);
        }
        handler.postDelayed(hideZoomRunnable, 3000);
    }

    /**
     * Toggles only between OFF and ON; AUTO is left as it is. The mode and its icon change only
     * when the camera accepts the mode.
     */
    private void toggleFlash() {
        if (cameraManager == null) {
            return;
        }

        CameraPreviewManager.FlashMode mode = flashMode;
        switch (flashMode) {
            case OFF:
                mode = CameraPreviewManager.FlashMode.ON;
                break;
            case ON:
                mode = CameraPreviewManager.FlashMode.OFF;
                break;
        }

        boolean success = cameraManager.setFlashMode(mode);
        if (!success) {
            return;
        }
        flashMode = mode;
        updateFlashIcon();
    }

    /**
     * Picks the icon for the current flash mode: no-flash for OFF, flash for ON and auto-flash for
     * AUTO.
     */
    private void updateFlashIcon() {
        switch (flashMode) {
            case OFF:
                flashButton.setImageResource(R.drawable.icon_noflash);
                break;
            case ON:
                flashButton.setImageResource(R.drawable.icon_flash);
                break;
            case AUTO:
                flashButton.setImageResource(R.drawable.icon_autoflash);
                break;
        }
    }

    /**
     * Sets resumeGuard only when neither guard is set yet, and does nothing once either one is
     * set.
     */
    private void markStarted() {
        if (resumeGuard || startGuard) {
            return;
        }
        resumeGuard = true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.camera_preview;
    }

    /**
     * stopCamera moves the state to idle so that startCamera proceeds. The camera is not released,
     * so startCamera tries its reuse path first.
     */
    private void restartCamera() {
        stopCamera();

        startCamera();
    }

    /**
     * Returns the state from capturing to preview. When originals are kept, the saved file is
     * announced through MatrixUtil. The facing and the camera source are recorded in AppState
     * before the photo preview opens.
     */
    private void onPhotoSaved(Uri uri) {
        if (!isAdded()) {
            return;
        }
        if (cameraState == STATE_CAPTURING) {
            setCameraState(STATE_PREVIEW);
        }

        if (Preferences.isSaveOrigin(context)) {
            MatrixUtil.notifyFileSaved(context, uri);
        }

        AppState.cameraType = cameraManager.isFrontCamera() ? CameraFacing.FRONT_CAMERA : CameraFacing.BACK_CAMERA;
        AppState.source = AppState.PhotoSource.CAMERA;
        openPhotoPreview(uri);
    }

    /**
     * The preview is stopped and the surface paused before the host activity shows the captured
     * photo.
     */
    private void openPhotoPreview(Uri uri) {
        stopCamera();
        pauseSurfaceView();
        ((CameraActivity) getActivity()).openInBeautyCamera(uri);
    }

    /**
     * The file name is built from the current time. A null path from the saver restarts the
     * camera, and any other path leads on to onPhotoSaved.
     */
    private void savePicture(byte[] data) {
        ImageData imageData = new ImageData();
        imageData.setName(CameraUtils.getInstance().nextFileName(new Date().getTime()));
        imageData.setData(data);
        photoSaver.save(imageData, new MediaSaver.PathCallback() {
            @Override
            public void onSaved(String path) {
                if (!isAdded()) {
                    return;
                }
                if (path == null) {
                    restartCamera();
                    return;
                }
                File file = new File(path);
                onPhotoSaved(Uri.fromFile(file));
            }
        });
    }

    /**
     * The manager supplies both the camera and the GPUImage instance this fragment draws through.
     */
    public void setCameraManager(ResizableCameraPreview cameraManager) {
        this.cameraManager = cameraManager;
    }


    /**
     * Releases the camera and tries again up to three times. For example, with retryCount at 0, 1
     * and 2 it retries, and when it reaches 3 it opens EntryActivity with UseSystemCamera and
     * finishes the host.
     */
    private void retryOpenCamera() {
        if (getActivity() == null) {
            return;
        }
        if (retryCount < 3) {
            stopCamera();
            cameraManager.release();

            startCamera();
            retryCount++;
        } else {
            try {
                Activity activity = getActivity();
                Intent intent = new Intent(activity, EntryActivity.class);
                intent.putExtra("UseSystemCamera", true);
                activity.startActivity(intent);
                activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ignored when the filter index is 0. The blend intensity is the inverse of the stored alpha:
     * alpha 10 gives 0 and alpha 7 gives 0.3, applied to every MaskBlendFilterGroup in the chain.
     * Assumes gpuFilter is a GPUImageFilterGroup.
     */
    private void setFilterAlpha(int alpha) {
        if (AppState.cameraProperties.getFilterIndex() == 0) {
            return;
        }

        // An unchanged value is skipped, so the final resend from onStopTrackingTouch does not
        // touch the filters again.
        if (AppState.cameraProperties.getFilterAlpha() != alpha) {
            AppState.cameraProperties.setFilterAlpha(alpha);
            List<GPUImageFilter> filters = ((GPUImageFilterGroup) gpuFilter).getFilters();
            for (GPUImageFilter filterItem : filters) {
                if (filterItem instanceof MaskBlendFilterGroup) {
                    ((MaskBlendFilterGroup) filterItem).setBlendIntensity(1 - (alpha * 1.0f / 10));
                }
            }
        }
    }


}
