/*
 * Entry activity for capture requests started by other apps. It checks for OpenGL ES 2.0 support.
 * If it is present, the activity records analytics, keeps the caller's "output" Uri, marks the
 * photo source as camera and starts either the custom camera or EntryActivity. The static instance
 * field lets other code read getOutputUri and use isSameTask to test whether an activity shares
 * this task. onDestroy clears the field only if it still points to this object.
 */
package com.seltavio.beautycamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.seltavio.beautycamera.camera.CameraActivity;
import com.seltavio.beautycamera.camera.CameraUtils;
import com.seltavio.beautycamera.settings.AppState;
import com.seltavio.util.AppHelper;
import com.seltavio.analytics.AnalyticsPrefs;
import com.seltavio.analytics.AnalyticsTracker;

public class CaptureImageActivity extends Activity {
    public static CaptureImageActivity instance;

    private Uri outputUri;

    /**
     * Returns true only when a live, non-finishing instance exists and the given activity has the
     * same task ID; a null activity gives false.
     */
    public static boolean isSameTask(Activity activity) {
        if (instance == null || instance.isFinishing()) {
            return false;
        }

        if (activity == null) {
            return false;
        }

        if (activity.getTaskId() == instance.getTaskId()) {
            return true;
        }

        return false;
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without GLES 2.0 only the error dialog is shown, and this activity is never stored in
        // instance.
        if (!AppHelper.isOpenGlEs2Supported(this)) {
            showOpenGlError();
            return;
        }
        handleThirdAppCapture();
    }

    private void handleThirdAppCapture() {
        // Assigned here rather than at the start of onCreate, so an activity is recorded only when
        // GLES 2.0 is available.
        instance = this;
        AnalyticsTracker.trackEvent(this, "CaptureFromThirdApp", "", "");
        AnalyticsTracker.trackAction(this, "CaptureFromThirdApp");
        AnalyticsTracker.trackDebugEvent(this, "Flow", "CaptureFromThirdApp", "");
        AnalyticsPrefs.setBoolean(this, EntryActivity.class.getName(), true);

        Bundle extras = getIntent().getExtras();
        // The intent may carry no extras, or no "output" entry; outputUri then stays null and
        // getOutputUri returns null.
        if (extras != null) {
            outputUri = extras.getParcelable("output");
        }
        AppState.source = AppState.PhotoSource.CAMERA;
        if (CameraUtils.isCustomCameraEnabled()) {
            Intent intent = new Intent(this, CameraActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, EntryActivity.class);
            startActivity(intent);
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
                // The button also finishes the activity, since nothing else is shown after the
                // error.
                finish();
            }
        });

        // Failures in create or show are caught and printed, which leaves the activity open with
        // no dialog.
        try {
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check keeps an older instance that is destroyed after a newer one
        // registered from clearing the newer reference.
        if (instance == this) {
            instance = null;
        }
    }

    public Uri getOutputUri() {
        return outputUri;
    }
}
