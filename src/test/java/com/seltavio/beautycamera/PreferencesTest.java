/*
 * Checks two stored settings against Robolectric's application context. The daily save counter
 * counts saves and reads as zero once the day stored under "lsd" is an earlier one. The photo save
 * path reads back a chosen folder only while that folder exists, and otherwise reads the default
 * save directory.
 */
package com.seltavio.beautycamera;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import com.seltavio.beautycamera.settings.Preferences;
import com.seltavio.util.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void dailySaveCountStartsAgainOnANewDay() {
        Preferences.incrementDailySaveTimes(context);
        Preferences.incrementDailySaveTimes(context);
        assertEquals(2, Preferences.getDailySaveTimes(context));

        // Writing an earlier day straight into the default shared preferences makes the next read
        // see a new day, so the two saves before it no longer count.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("lsd", "2000-01-01").apply();
        assertEquals(0, Preferences.getDailySaveTimes(context));
        Preferences.incrementDailySaveTimes(context);
        assertEquals(1, Preferences.getDailySaveTimes(context));
    }

    @Test
    public void photoSavePathFallsBackToTheDefaultFolder() {
        String fallback = StorageUtils.getDefaultSaveDirectory(context).getAbsolutePath();
        assertEquals(fallback, Preferences.getPhotoSavePath(context));

        File chosen = new File(context.getFilesDir(), "chosen");
        chosen.mkdirs();
        Preferences.setPhotoSavePath(context, chosen.getAbsolutePath());
        assertEquals(chosen.getAbsolutePath(), Preferences.getPhotoSavePath(context));

        // This path names a folder under chosen that was never created, so the read falls back to
        // the default directory.
        Preferences.setPhotoSavePath(context, new File(chosen, "gone").getAbsolutePath());
        assertEquals(fallback, Preferences.getPhotoSavePath(context));
    }
}
