/*
 * Checks the application's first-run flags: on a fresh install it marks a new user and stores
 * StartVersion 1 in the default preferences, and a later onCreate leaves both stored values alone.
 */
package com.seltavio.beautycamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.seltavio.beautycamera.settings.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The application's first-run setup, as Robolectric starts the application on a fresh install. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    @Test
    public void firstRunStoresNewUserAndStartVersionOnce() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Robolectric has already run the application's onCreate before the test body, so the
        // first-run values are in place.
        assertTrue("a fresh install is a new user", AppState.newUser);
        assertFalse(prefs.getBoolean("NewUser", true));
        assertEquals(1, prefs.getInt("StartVersion", -1));

        // The next start of the process leaves both alone.
        prefs.edit().putInt("StartVersion", 7).apply();
        // A second onCreate stands for the next process start. StartVersion was changed to 7 so a
        // rewrite would show.
        app.onCreate();
        assertFalse(AppState.newUser);
        assertFalse(prefs.getBoolean("NewUser", true));
        assertEquals(7, prefs.getInt("StartVersion", -1));
    }
}
