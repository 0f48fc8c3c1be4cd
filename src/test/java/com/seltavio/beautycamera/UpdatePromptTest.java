/*
 * Drives the update prompt from a saved remote configuration: offerUpdate stores a JSON notice,
 * then one test walks from the launcher through the home screen to CameraActivity and answers its
 * dialog, while the other calls UpdateManager directly against an EntryActivity host. Two
 * preferences carry the state the asserts check: "ULC", the count of returns after "later", and
 * "VCOL", the version that was taken. shownDialog tells a newly shown dialog apart from one
 * already seen, by identity.
 */
package com.seltavio.beautycamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.cc.promote.config.GlobalConfigManager;
import com.seltavio.beautycamera.camera.CameraActivity;
import com.seltavio.update.UpdateManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/** The update prompt the camera screen shows from the remote configuration, and its "later" counter. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePromptTest {

    /** Stores the update notice as the configuration's "update" value. */
    private static void offerUpdate(Application app, String pkg, int type, int version) throws Exception {
        JSONObject update = new JSONObject().put("package", pkg).put("type", type).put("update_ver", version)
                .put("url_market", "market://details?id=" + pkg).put("info", "A new version is out");
        // The "update" value is the notice serialized to text, so the saved configuration holds
        // JSON text inside a JSON object rather than a nested object.
        GlobalConfigManager.saveGlobalConfig(app, new JSONObject().put("update", update.toString()).toString());
    }

    /**
     * Passing null accepts any showing dialog; passing the earlier dialog yields null unless a
     * different dialog is now showing, so a re-shown prompt is detected as a new object.
     */
    private static AlertDialog shownDialog(Dialog before) {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest != before && latest != null && latest.isShowing() ? (AlertDialog) latest : null;
    }

    @After
    public void tearDown() throws InterruptedException {
        // Runs after both tests, though only the first starts with HomeJobsTest.freshProcess.
        HomeJobsTest.endProcess();
    }

    @Test
    public void cameraScreenOffersTheUpdateAndAsksAgainOnTheSixthReturnAfterLater() throws Exception {
        HomeJobsTest.freshProcess();
        Application app = Start.device();
        // Registers camera id 0 so the camera screen has a device to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // With "CameraAsDefault" set, the home screen goes on to CameraActivity, as the assert
        // below checks.
        prefs.edit().putBoolean("CameraAsDefault", true).commit();
        // Type 1, version 2: above the installed version 1, which the second test names as the
        // baseline, so a prompt is due.
        offerUpdate(app, "com.seltavio.beautycamera2", 1, 2);

        // From the launcher: the home screen goes on to the camera, its home.
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        next = shadowOf(Start.open(next, "update-launcher")).getNextStartedActivity();
        next = shadowOf(Start.open(next, "update-home")).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), next.getComponent().getClassName());
        // Built here instead of through Start.open so the controller stays available for the
        // pause/resume cycles below.
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class, next).setup();
        Start.settle();
        AlertDialog dialog = shownDialog(null);
        assertEquals("A new version is out", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        Start.screen(camera.get(), "update-camera");

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button is "later" and sets the counter to 1.
        assertEquals(1, prefs.getInt("ULC", -1));
        // Four returns to the camera count up without asking; the fifth asks again.
        for (int i = 0; i < 4; i++) {
            // Each pause/resume is one return to the camera and moves the counter up by one
            // without showing a new dialog.
            camera.pause().resume();
            assertNull(shownDialog(dialog));
        }
        camera.pause().resume();
        // 1 after "later" plus five returns gives 6, and at 6 the prompt is shown again.
        assertEquals(6, prefs.getInt("ULC", -1));
        dialog = shownDialog(dialog);

        // The positive button resets "ULC" to 0, stores the offered version 2 in "VCOL" and starts
        // the market intent built from "url_market".
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, prefs.getInt("ULC", -1));
        assertEquals(2, prefs.getInt("VCOL", -1));
        Intent market = shadowOf(camera.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.seltavio.beautycamera2", market.getDataString());
        // The same version is not offered again.
        camera.pause().resume();
        // "VCOL" now equals the offered version 2, so no prompt follows even though the counter is
        // back at 0.
        assertNull(shownDialog(dialog));
    }

    @Test
    public void noPromptForAnInstalledPackageAnotherTypeAnOldVersionOrAPendingCount() throws Exception {
        Application app = Start.device();
        Activity host = Robolectric.buildActivity(EntryActivity.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        UpdateManager updates = new UpdateManager();

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.seltavio.installed";
        // Makes the offered package count as installed, which alone is enough to suppress the
        // prompt.
        shadowOf(app.getPackageManager()).installPackage(installed);
        offerUpdate(app, "com.seltavio.installed", 1, 2);
        assertFalse(updates.checkForUpdate(host));
        offerUpdate(app, "com.seltavio.beautycamera2", 2, 2);
        assertFalse(updates.checkForUpdate(host));
        // The installed version (1) is the baseline until an update is taken.
        offerUpdate(app, "com.seltavio.beautycamera2", 3, 1);
        assertFalse(updates.checkForUpdate(host));
        // An empty configuration has no notice to offer.
        GlobalConfigManager.saveGlobalConfig(app, "");
        assertFalse(updates.checkForUpdate(host));

        offerUpdate(app, "com.seltavio.beautycamera2", 3, 2);
        // A pending count of 3, neither 0 nor 6, suppresses the prompt.
        prefs.edit().putInt("ULC", 3).commit();
        assertFalse(updates.checkForUpdate(host));
        // The counter climbs to 6 and stops there; 0 stays 0.
        for (int i = 0; i < 5; i++) {
            // Five increments from 3 would reach 8; the counter stops at 6.
            updates.incrementUpdateCounter(host);
        }
        assertEquals(6, prefs.getInt("ULC", -1));
        prefs.edit().putInt("ULC", 0).commit();
        updates.incrementUpdateCounter(host);
        assertEquals(0, prefs.getInt("ULC", -1));
        // With "ULC" at 0 and a type 3, version 2 notice, checkForUpdate shows the dialog and
        // returns true.
        assertTrue(updates.checkForUpdate(host));

        // Cancelling the prompt counts as "later".
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, prefs.getInt("ULC", -1));
    }
}
