/*
 * Hosts the camera screen. After checking for OpenGL ES 2.0 support, it inflates the layout and
 * binds a GPUImage-backed ResizableCameraPreview to the GLSurfaceView. It then hands that renderer
 * to a CameraPreviewFragment kept under the "CameraPreview" tag. Camera settings live in the
 * static AppState.cameraProperties, which is written to the instance state bundle and read back
 * when the activity is recreated. Key presses go first to the fragment back stack, then to the
 * preview fragment, and Back finally leaves through exitToEntry. An image Uri, whether from the
 * gallery pickers or passed to openInBeautyCamera, leaves this screen by starting
 * BeautyCameraActivity and finishing.
 */
package com.seltavio.beautycamera.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.seltavio.analytics.AnalyticsPrefs;
import com.seltavio.update.UpdateManager;
import com.seltavio.util.AppHelper;
import com.seltavio.util.ErrorFallback;
import com.seltavio.util.ErrorLogger;
import com.seltavio.util.ErrorReporter2;
import com.seltavio.util.TrackingHelper;
import com.seltavio.beautycamera.BaseActivity;
import com.seltavio.beautycamera.BeautyCameraActivity;
import com.seltavio.beautycamera.CaptureImageActivity;
import com.seltavio.beautycamera.EntryActivity;
import com.seltavio.beautycamera.MessengerReplyActivity;
import com.seltavio.beautycamera.R;
import com.seltavio.beautycamera.camera.saver.ImagesManager;
import com.seltavio.beautycamera.fragments.CameraPreviewFragment;
import com.seltavio.beautycamera.settings.AppState;
import com.seltavio.beautycamera.settings.Preferences;
import com.seltavio.beautycamera.util.AppContext;
import com.seltavio.beautycamera.util.OrientationManager;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class CameraActivity extends BaseActivity {

    /**
     * Set only when inflating the layout throws; onResume and onPause then return early because no
     * renderer or fragment was set up.
     */
    protected boolean setupFailed;
    /**
     * Both gallery pickers use this code, so onActivityResult treats either result the same way.
     */
    private final int pickRequestCode = 2;
    /**
     * Created at most once by initRenderer, handed to every preview fragment this activity shows,
     * and paused in onPause.
     */
    private ResizableCameraPreview cameraRenderer;
    private ErrorReporter2 tracker = new ErrorReporter2(AppContext.getInstance().getContext());
    private int pendingState = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog shown here finishes the activity when confirmed; returning skips the layout,
        // renderer and fragment setup.
        if (!AppHelper.isOpenGlEs2Supported(this)) {
            // device is not support OpenGL ES2.0, exit APP
            showOpenGlError();
            return;
        }

        // A failure while inflating shows the ErrorFallback screen instead of crashing, and
        // setupFailed stops onCreate before any view lookup.
        try {
            setContentView(R.layout.selfie_camera);
        } catch (Exception e) {
            e.printStackTrace();
            setupFailed = true;
            new ErrorFallback(this).show();
        }
        Log.e("CameraActivity", "onCreate");
        if (setupFailed) {
            return;
        }
        OrientationManager.getInstance().updateListening();
        // Must come after setContentView, since the renderer binds to the GLSurfaceView found in
        // the inflated layout.
        initRenderer();
        // A fresh start adds the preview fragment. After recreation, the saved camera properties
        // go back into AppState first, and the fragment is then replaced so it is handed the new
        // renderer.
        if (savedInstanceState == null) {
            showDefaultFragment();
        } else {
            AppState.cameraProperties = savedInstanceState.getParcelable("CameraProperties");
            replacePreviewFragment();
        }
        AppState.resumed = true;
    }

    /**
     * Later calls keep the existing renderer, so the GLSurfaceView is bound only once per activity
     * instance.
     */
    private void initRenderer() {
        if (cameraRenderer == null) {
            cameraRenderer = new ResizableCameraPreview(this, CameraPreviewManager.ScaleMode.FitToParent, null,
                    new GPUImage(getApplicationContext()));
            GLSurfaceView cameraView = (GLSurfaceView) findViewById(R.id.camera_surfaceView);
            cameraRenderer.getGpuImage().setGLSurfaceView(cameraView);
        }
    }


    private void showOpenGlError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alert_title);
        builder.setMessage(R.string.no_opengl20);
        builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.create().show();
    }

    /**
     * Clears the image cache, then reuses any fragment already registered under the
     * "CameraPreview" tag, such as one the fragment manager restored. The current renderer is
     * attached to it in either case. The add is committed only when the fragment is not yet added,
     * so repeated calls do not stack two previews. Exceptions are printed and otherwise ignored.
     */
    private void showDefaultFragment() {
        try {
            Log.d("CameraActivity", "show default fragment");
            tracker.log("Show camera preview fragment");
            ErrorLogger.log("Show camera preview fragment");
            clearImageCache();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            CameraPreviewFragment previewFragment = (CameraPreviewFragment) fm.findFragmentByTag("CameraPreview");
            if (previewFragment == null) {
                previewFragment = new CameraPreviewFragment();
            }
            previewFragment.setCameraManager(cameraRenderer);
            if (!previewFragment.isAdded()) {
                ft.add(R.id.content_frame, previewFragment, "CameraPreview");
                // Lets the commit go through even after the activity state has been saved; the
                // change is then not kept if the activity is recreated.
                ft.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Uses the same lookup as showDefaultFragment but replaces whatever occupies content_frame,
     * and only when the preview fragment is not currently visible.
     */
    public void replacePreviewFragment() {
        try {
            tracker.log("Show camera preview fragment");
            ErrorLogger.log("Show camera preview fragment");
            clearImageCache();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            CameraPreviewFragment previewFragment = (CameraPreviewFragment) fm.findFragmentByTag("CameraPreview");
            if (previewFragment == null) {
                previewFragment = new CameraPreviewFragment();
            }
            previewFragment.setCameraManager(cameraRenderer);
            if (previewFragment != null && !previewFragment.isVisible()) {
                ft.replace(R.id.content_frame, previewFragment, "CameraPreview");
                ft.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (setupFailed) {
            return;
        }

        setBrightness();
        // Runs on every resume, only when the custom camera is enabled and set as default.
        // checkForUpdate bumps the update counter and returns the update check's result.
        if (CameraUtils.isCustomCameraEnabled()) {
            if (Preferences.isCameraAsDefault(this)) {
                checkForUpdate();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (setupFailed) {
            return;
        }
        // Stops GL rendering while the activity is not in the foreground.
        pauseRenderer();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under the same key that onCreate reads back after recreation.
        outState.putParcelable("CameraProperties", AppState.cameraProperties);
        super.onSaveInstanceState(outState);
    }


    /**
     * Offers a key to three handlers in order. A non-empty fragment back stack consumes it by
     * popping; any exception from popping is ignored and the key moves on. Next, a visible preview
     * fragment may handle it. Only then does Back leave the screen via exitToEntry, and other keys
     * get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (getSupportFragmentManager().popBackStackImmediate()) {
                return true;
            }
        } catch (Exception e) {
        }
        CameraPreviewFragment fragment = (CameraPreviewFragment) getSupportFragmentManager().findFragmentByTag("CameraPreview");
        if (fragment != null && fragment.isVisible()) {
            if (fragment.handleKey(keyCode, event)) {
                return true;
            }
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitToEntry();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("CameraActivity", "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void clearImageCache() {
        ImagesManager.getInstance().clearCache(this);
    }

    /**
     * Counts this call through incrementUpdateCounter before asking UpdateManager to check, and
     * returns that check's result, which onResume ignores.
     */
    public boolean checkForUpdate() {
        UpdateManager um = new UpdateManager();
        um.incrementUpdateCounter(this);
        return um.checkForUpdate(this);
    }

    /**
     * Picks the exit path. Inside CaptureImageActivity's task, it cancels and finishes that
     * activity, clears its static reference and kills the process. When the camera is the default,
     * it finishes, cancels a MessengerReplyActivity in the same task the same way, and kills the
     * process. Otherwise it opens EntryActivity and finishes.
     */
    private void exitToEntry() {
        if (CaptureImageActivity.isSameTask(this)) {
            CaptureImageActivity.instance.setResult(Activity.RESULT_CANCELED);
            CaptureImageActivity.instance.finish();
            CaptureImageActivity.instance = null;
            // Killing the process ends it here, so no code after this call runs.
            Process.killProcess(Process.myPid());
        } else if (Preferences.isCameraAsDefault(this)) {
            finish();

            if (MessengerReplyActivity.isInSameTask(this)) {
                MessengerReplyActivity.instance.setResult(Activity.RESULT_CANCELED);
                MessengerReplyActivity.instance.finish();
                MessengerReplyActivity.instance = null;
            }
            Process.killProcess(Process.myPid());
        } else {
            startActivity(new Intent(this, EntryActivity.class));
            finish();
        }
    }

    /**
     * Persists the smooth, filter and dark-corner choices before handing the image to
     * BeautyCameraActivity. It then finishes, so this activity is no longer on the back stack.
     */
    public void openInBeautyCamera(Uri uri) {
        TrackingHelper.apply(TrackingHelper.forContext(this));
        saveSettings();
        Intent intent = new Intent(this, BeautyCameraActivity.class);
        intent.putExtra("uri", uri);
        startActivity(intent);
        finish();
    }

    private void pauseRenderer() {
        if (cameraRenderer != null) {
            cameraRenderer.onPause();
        }
    }

    /**
     * Requires AppState.cameraProperties to be non-null.
     */
    private void saveSettings() {
        Preferences.putBoolean(this, "UseSmooth", AppState.cameraProperties.isSmooth());
        Preferences.putInt(this, "EffectFilter", AppState.cameraProperties.getFilterIndex());
        Preferences.putBoolean(this, "UseDarkCorner", AppState.cameraProperties.isDarkCorner());
    }

    /**
     * Records the gallery as the source and the camera facing as unknown before launching.
     * ACTION_PICK is used when some app can handle it; otherwise, or when launching throws, it
     * falls back to the GET_CONTENT chooser.
     */
    public void pickImage() {
        try {
            AppState.source = AppState.PhotoSource.GALLERY;
            AppState.cameraType = CameraFacing.UNKNOWN;
            Intent intent = new Intent(Intent.ACTION_PICK);

            intent.setType("image/*");
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, pickRequestCode);
            } else {
                pickImageWithChooser();
            }
        } catch (Exception e) {
            e.printStackTrace();
            pickImageWithChooser();
        }
    }

    /**
     * CATEGORY_OPENABLE limits results to content that can be opened as a stream; any failure is
     * only printed.
     */
    private void pickImageWithChooser() {
        try {
            AppState.source = AppState.PhotoSource.GALLERY;
            AppState.cameraType = CameraFacing.UNKNOWN;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(intent, null), pickRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps this window at least 80% bright. The default screenBrightness is -1, meaning no
     * override, which is below 0.8 and so becomes 0.8; a value already at 0.9 is left alone.
     */
    private void setBrightness() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (lp.screenBrightness < 0.8) {
            lp.screenBrightness = 0.8f;
            getWindow().setAttributes(lp);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK, so cancelled picks do nothing. A pick result with no Intent
        // shows an error toast, and other request codes leave uri null and are ignored.
        if (resultCode == -1) {
            Uri uri = null;
            if (requestCode == pickRequestCode) {
                if (data == null) {
                    Toast.makeText(this, getString(R.string.error_text), Toast.LENGTH_LONG).show();
                    return;
                }
                uri = data.getData();
            }
            if (uri != null) {
                openEditor(uri);
            }

        }
    }

    /**
     * Unlike openInBeautyCamera, it saves no camera settings; instead it sets a boolean analytics
     * flag keyed by BeautyCameraActivity's class name before starting the editor.
     */
    private void openEditor(Uri uri) {
        TrackingHelper.apply(TrackingHelper.forContext(this));
        AnalyticsPrefs.setBoolean(this, BeautyCameraActivity.class.getName(), true);
        Intent intent = new Intent(this, BeautyCameraActivity.class);
        intent.putExtra("uri", uri);
        startActivity(intent);
        finish();
    }
}
