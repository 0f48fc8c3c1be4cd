/*
 * Home screen activity that sends the user to the custom camera, a system camera capture, a
 * gallery picker, the newest photo or the settings screen, and decodes photos off the UI thread
 * with RxJava. Button clicks hand off to EntryPermissions, and the package-private open, proceed
 * and rationale methods are left for callers outside this class. Static helpers that take the
 * activity as their first argument hold the decoding, result and dialog logic, shaped as emitter,
 * consumer and listener callbacks. Every Rx subscription joins one CompositeDisposable that
 * onDestroy disposes, and captureFile is kept in the saved state so a capture result can still
 * find its file after the activity is recreated.
 */
package com.seltavio.beautycamera;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.mopub.common.MoPub;
import com.mopub.common.privacy.ConsentStatus;
import com.mopub.common.privacy.ConsentStatusChangeListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.seltavio.analytics.AnalyticsPrefs;
import com.seltavio.analytics.AnalyticsTracker;
import com.seltavio.beautycamera.camera.CameraActivity;
import com.seltavio.beautycamera.camera.CameraUtils;
import com.seltavio.beautycamera.settings.AppState;
import com.seltavio.beautycamera.settings.Preferences;
import com.seltavio.beautycamera.util.BitmapUtil;
import com.seltavio.beautycamera.util.BitmapUtils;
import com.seltavio.beautycamera.util.ShareProvider;
import com.seltavio.util.DensityUtil;
import com.seltavio.util.ErrorLogger;
import com.seltavio.util.FileUtils;
import com.seltavio.util.GalleryUtils;

import java.io.File;
import java.io.FileNotFoundException;

import cc.promote.mobvista.MobvistaHelper;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Home screen: the camera, the gallery, the newest photo and the settings. Every way out opens its
 * screen and finishes this one; the screens come back here with a new intent.
 */
public class EntryActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Serves as the screen name for trackAction, the event category for each button click and the
     * label of the one-time Flow debug event.
     */
    private static final String logTag = "Entry";
    // Activity request codes; the permission flows use their own codes in EntryPermissions.
    private static final int pickRequestCode = 1;
    private static final int captureRequestCode = 3;

    private ImageView recentButton;
    // The newest gallery photo shown on recentButton, and the file the system camera writes.
    private String recentPhotoPath;
    private File captureFile;
    private boolean useSystemCamera;
    private final CompositeDisposable subscriptions = new CompositeDisposable();
    private ConsentStatusChangeListener consentListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry);
        if (viewError) {
            return;
        }
        ErrorLogger.log("Entry/create");
        // The flag under this class name is read once and then cleared, so the Flow debug event
        // fires once each time the flag is set; openCamera and openEditor set the same kind of
        // flag for the screens they open.
        if (AnalyticsPrefs.getBoolean(this, EntryActivity.class.getName(), false)) {
            AnalyticsPrefs.setBoolean(this, EntryActivity.class.getName(), false);
            AnalyticsTracker.trackDebugEvent(this, "Flow", logTag, "");
        }
        // Sent by the camera screen after it failed to open the camera three times.
        useSystemCamera = getIntent().getBooleanExtra("UseSystemCamera", false);
        // The system camera may run while this activity is destroyed and recreated; without
        // restoring captureFile, onActivityResult would find it null and drop the captured photo.
        if (savedInstanceState != null) {
            captureFile = (File) savedInstanceState.getSerializable("CaptureFile");
        }

        View cameraButton = findViewById(R.id.btn_camera);
        View galleryButton = findViewById(R.id.btn_gallery);
        recentButton = (ImageView) findViewById(R.id.btn_recent);
        cameraButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        recentButton.setOnClickListener(this);
        findViewById(R.id.btn_setting).setOnClickListener(this);
        cameraButton.setOnTouchListener(EntryCaptureTouchListener.create(this));
        galleryButton.setOnTouchListener(EntryGestureTouchListener.create(this));
        recentButton.setOnTouchListener(EntryPreviewTouchListener.create(this));
        // Stays disabled until a recent thumbnail has loaded, so a tap cannot reach
        // openRecentPhoto with no photo shown.
        recentButton.setEnabled(false);
        subscribeConsent();

        // With the camera as home, a fresh start goes on to the camera; AppState.launched is set
        // by the editor when it returns here, so that return stays on this screen.
        if (savedInstanceState == null && !AppState.launched && !useSystemCamera
                && Preferences.isCameraAsDefault(this) && CameraUtils.isCustomCameraEnabled()) {
            EntryPermissions.requestCamera(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When viewError is set, onCreate returned before binding the views, so recentButton is
        // null and loading the thumbnail would fail.
        if (viewError) {
            return;
        }
        AnalyticsTracker.trackAction(this, logTag);
        // Runs on every resume, so a photo taken or deleted while away is reflected when the user
        // comes back.
        loadRecentPhoto();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("CaptureFile", captureFile);
    }

    @Override
    protected void onDestroy() {
        // Disposing first stops pending decodes from calling back into the views of a destroyed
        // activity.
        subscriptions.dispose();
        unsubscribeConsent();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_camera:
                ErrorLogger.log("Entry/Camera");
                AnalyticsTracker.trackEvent(this, logTag, "Camera", "");
                // Falls back to the system camera both after the camera screen's repeated failures
                // and when the custom camera is turned off.
                if (useSystemCamera || !CameraUtils.isCustomCameraEnabled()) {
                    EntryPermissions.requestSystemCapture(this);
                } else {
                    EntryPermissions.requestCamera(this);
                }
                break;
            case R.id.btn_gallery:
                ErrorLogger.log("Entry/Gallery");
                AnalyticsTracker.trackEvent(this, logTag, "Gallery", "");
                EntryPermissions.requestGalleryPicker(this);
                break;
            case R.id.btn_recent:
                ErrorLogger.log("Entry/Recent");
                AnalyticsTracker.trackEvent(this, logTag, "Recent", "");
                EntryPermissions.requestRecentPhoto(this);
                break;
            case R.id.btn_setting:
                ErrorLogger.log("Entry/Setting");
                AnalyticsTracker.trackEvent(this, logTag, "Setting", "");
                startActivity(new Intent(this, SettingActivity.class));
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EntryPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture leaves the screen unchanged; captureFile keeps its value
        // until the next capture replaces it with a new name.
        if (resultCode != RESULT_OK) {
            return;
        }
        // A pick returns its photo as the intent's data URI, while a capture writes to the
        // EXTRA_OUTPUT file, so the capture branch relies on captureFile instead of data.
        if (requestCode == pickRequestCode && data != null && data.getData() != null) {
            AppState.source = AppState.PhotoSource.GALLERY;
            openEditor(data.getData());
        } else if (requestCode == captureRequestCode && captureFile != null) {
            // The photo is checked off the UI thread; the editor opens once it decodes.
            subscriptions.add(Single.create(EntrySubscriptionListener.create(this))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(BitmapResultConsumer.create(this), SingletonErrorConsumer.getInstance()));
        }
    }

    /**
     * The newest photo is decoded off the UI thread as a round thumbnail for recentButton; with no
     * photo the button stays disabled.
     */
    private void loadRecentPhoto() {
        subscriptions.add(Observable.create(EntrySubscriptionCallback.create(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(EntryBitmapConsumer.create(this), ErrorResultConsumer.create(this)));
    }

    static void decodeRecentPhoto(EntryActivity activity, ObservableEmitter emitter) {
        // Runs on the io scheduler; a null path, an empty path or a path to a missing file all
        // leave bitmap null and end in the error below.
        String path = GalleryUtils.getLatestImagePath(activity);
        Bitmap bitmap = null;
        if (path != null && !path.isEmpty() && new File(path).exists()) {
            bitmap = BitmapUtil.loadScaledBitmap(activity, Uri.fromFile(new File(path)),
                    DensityUtil.dpToPx(activity, 84.0f), -1, true);
        }
        if (bitmap == null) {
            // The error reaches the error consumer, which clears the button rather than logging,
            // because having no photo is a normal state.
            emitter.onError(new FileNotFoundException("No recent photo"));
            return;
        }
        Bitmap rotated = BitmapUtils.correctOrientation(bitmap, path);
        // Set before onNext, so by the time the thumbnail shows, openRecentPhoto opens the same
        // file the thumbnail came from.
        activity.recentPhotoPath = path;
        emitter.onNext(BitmapUtil.toCircle(rotated,
                activity.getResources().getColor(R.color.seekbar_bg_selected)));
        BitmapUtil.recycleBitmap(rotated);
        emitter.onComplete();
    }

    static void onBitmapLoaded(EntryActivity activity, Bitmap bitmap) {
        // Enabling the button here, only after a successful decode, is what lets a tap reach
        // openRecentPhoto.
        activity.recentButton.setImageBitmap(bitmap);
        activity.recentButton.setEnabled(true);
    }

    static void onErrorResult(EntryActivity activity, Throwable error) {
        // Clearing the path as well as the image keeps a stale path from opening a photo that is
        // no longer the newest or no longer exists.
        activity.recentPhotoPath = null;
        activity.recentButton.setImageDrawable(null);
        activity.recentButton.setEnabled(false);
    }

    static void decodeCapturedPhoto(EntryActivity activity, SingleEmitter emitter) {
        // Decodes a small version only to prove the captured file is a readable image; the editor
        // later reads the full file by URI.
        Bitmap bitmap = BitmapUtil.loadScaledBitmap(activity, Uri.fromFile(activity.captureFile),
                DensityUtil.dpToPx(activity, 84.0f), -1, true);
        if (bitmap == null) {
            emitter.onError(new FileNotFoundException("No captured photo"));
        } else {
            emitter.onSuccess(bitmap);
        }
    }

    static void onImageResult(EntryActivity activity, Bitmap bitmap) {
        // The decoded bitmap has served its purpose as a check, so it is recycled at once.
        BitmapUtil.recycleBitmap(bitmap);
        AppState.source = AppState.PhotoSource.CAMERA;
        activity.openEditor(Uri.fromFile(activity.captureFile));
    }

    static void onStreamError(Throwable error) {
        // Errors from the capture check are only logged, so an unreadable capture leaves the user
        // on this screen with no editor opened.
        ErrorLogger.log(error);
        error.printStackTrace();
    }

    /**
     * The buttons dim to 204 of 255 while pressed; returning false keeps their click handlers.
     */
    static boolean onCaptureTouch(EntryActivity activity, View view, MotionEvent event) {
        return dimWhilePressed(view, event);
    }

    static boolean onGestureTouch(EntryActivity activity, View view, MotionEvent event) {
        return dimWhilePressed(view, event);
    }

    static boolean onPreviewTouch(EntryActivity activity, View view, MotionEvent event) {
        return dimWhilePressed(view, event);
    }

    private static boolean dimWhilePressed(View view, MotionEvent event) {
        // ACTION_CANCEL also restores full alpha, so a press that slides off the button or is
        // taken by a parent does not leave it dimmed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            view.setAlpha(0.8f);
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            view.setAlpha(1.0f);
        }
        return false;
    }

    void openCamera() {
        AppState.source = AppState.PhotoSource.CAMERA;
        AnalyticsPrefs.setBoolean(this, CameraActivity.class.getName(), true);
        startActivity(new Intent(this, CameraActivity.class));
        finish();
    }

    void captureImageWithCamera() {
        // A timestamped name gives each capture its own file in the cache directory, so a new
        // capture never reuses an older file.
        captureFile = new File(FileUtils.getCacheDir(this), "capture_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app gets a content URI from ShareProvider, and the write grant below lets it
        // write the photo into that file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, ShareProvider.getUriForFile(this, captureFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, captureRequestCode);
    }

    void openGalleryPicker() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // When no app handles ACTION_PICK for images, a chooser over ACTION_GET_CONTENT with
        // openable content is used instead; both come back under pickRequestCode.
        if (intent.resolveActivity(getPackageManager()) == null) {
            intent = Intent.createChooser(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE), null);
        }
        startActivityForResult(intent, pickRequestCode);
    }

    void openRecentPhoto() {
        // recentPhotoPath is null before a thumbnail loads or after a load fails, and then a tap
        // does nothing.
        if (recentPhotoPath != null) {
            AppState.source = AppState.PhotoSource.GALLERY;
            openEditor(Uri.fromFile(new File(recentPhotoPath)));
        }
    }

    private void openEditor(Uri uri) {
        // The editor counts saves only after a screen of this session has set resumed.
        AppState.resumed = true;
        // Lets the editor send its own one-time Flow event, in the same way this screen checks its
        // flag in onCreate.
        AnalyticsPrefs.setBoolean(this, BeautyCameraActivity.class.getName(), true);
        Intent intent = new Intent(this, BeautyCameraActivity.class);
        intent.putExtra("uri", uri);
        startActivity(intent);
        finish();
    }

    void proceedStorageAccess(permissions.dispatcher.PermissionRequest request) {
        // Continues a permission request that was paused to show a rationale.
        request.proceed();
    }

    void proceedCameraAccess(permissions.dispatcher.PermissionRequest request) {
        request.proceed();
    }

    void showCameraPermissionRationale() {
        showPermissionRationale(R.string.request_camera_rationale);
    }

    void showStoragePermissionRationale() {
        showPermissionRationale(R.string.request_storage_rationale);
    }

    /**
     * After "never ask again" only the system settings can grant the permission, so the dialog
     * leads there.
     */
    private void showPermissionRationale(int titleId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(titleId, getString(R.string.app_name)));
        // The message has three lines; the last names the camera step only for the camera
        // rationale title, and any other title gets the storage step.
        builder.setMessage(String.format("%s\n%s\n%s", getString(R.string.open_settings_0),
                getString(R.string.tap_permissions), getString(titleId == R.string.request_camera_rationale
                        ? R.string.turn_on_camera : R.string.turn_on_storage)));
        builder.setPositiveButton(getString(R.string.open_settings_1), DialogPositiveClickListener.create(this));
        builder.setNegativeButton(getString(R.string.cancel_text), DialogNegativeClickListener.create(this));
        displayDialog(builder.create());
    }

    static void onPositiveClick(EntryActivity activity, DialogInterface dialog, int which) {
        // Opens this app's own details page in the system settings, where the permission can be
        // turned on by hand.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    static void onNegativeClick(EntryActivity activity, DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * A denied permission leaves the screen as it is, with no message.
     */
    void onCameraPermissionDenied() {
    }

    void onStoragePermissionDenied() {
    }

    private void subscribeConsent() {
        PersonalInfoManager manager = MoPub.getPersonalInformationManager();
        // The consent manager can be null, and then no listener is kept, so unsubscribeConsent
        // skips the call as well.
        if (manager != null) {
            consentListener = EntryConsentListener.create(this);
            manager.subscribeConsentStatusChangeListener(consentListener);
        }
    }

    private void unsubscribeConsent() {
        if (consentListener != null) {
            // consentListener is set only after a non-null manager accepted it, so it is
            // unsubscribed only when a subscription was actually made.
            MoPub.getPersonalInformationManager().unsubscribeConsentStatusChangeListener(consentListener);
            consentListener = null;
        }
    }

    // Forwards the user's GDPR consent change to the Mobvista SDK, as the settings screen does.
    static void onConsentStateChanged(EntryActivity activity, ConsentStatus oldStatus, ConsentStatus newStatus,
            boolean canCollectPersonalInformation) {
        // Only EXPLICIT_YES counts as consent; every other status, including an unknown one,
        // passes false.
        MobvistaHelper.setConsent(activity, newStatus == ConsentStatus.EXPLICIT_YES);
    }
}
