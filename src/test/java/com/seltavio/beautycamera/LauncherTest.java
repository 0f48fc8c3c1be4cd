/*
 * Two tests of the launcher activity. The first takes the launch intent from the package manager
 * after Start.device, opens it, and follows the intent the launcher leaves behind into the home
 * screen, where all four main buttons must be present. The second builds the same activity
 * directly with Robolectric, skipping Start.device, and expects a dialog instead of any started
 * activity, with its positive button finishing the launcher.
 */
package com.seltavio.beautycamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launcher from the manifest routes to the home screen, or refuses a device without GL ES 2.0. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherOpensTheHomeScreen() throws Exception {
        Application app = Start.device();
        // The intent comes from the package manager, so the test depends on the manifest's
        // launcher entry pointing at AdActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = Start.open(launch, "launcher");
        assertTrue(launcher instanceof AdActivity);
        // The launcher finishes itself after handing off; its next started intent is the only
        // route onward.
        assertTrue(launcher.isFinishing());
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(EntryActivity.class.getName(), next.getComponent().getClassName());

        Activity home = Start.open(next, "home");
        assertNotNull(home.findViewById(R.id.btn_camera));
        assertNotNull(home.findViewById(R.id.btn_gallery));
        assertNotNull(home.findViewById(R.id.btn_recent));
        assertNotNull(home.findViewById(R.id.btn_setting));
    }

    @Test
    public void withoutOpenGlEs2TheLauncherShowsItsDialog() {
        // Built without Start.device, so the device set-up the first test relies on is absent and
        // the launcher stops at its dialog.
        Activity launcher = Robolectric.buildActivity(AdActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AdActivity.class)).setup().get();
        assertNull(shadowOf(launcher).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's effect is posted to the main looper; idling it lets the finish happen before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launcher.isFinishing());
    }
}
