/*
 * Walks the settings screen and the screens it opens as a user would. Each test starts from the
 * launcher and goes through the home screen's settings button, with a fresh application context.
 * Rows are found by the text they draw through row and shows, tapped by list position through tap,
 * and checked by their switch through switched. Every started intent is then read from the
 * activity's shadow queue and opened with Start.open when the next screen matters. Permission,
 * camera, storage state and dialogs are set through Robolectric shadows before the taps that
 * depend on them.
 */
package com.seltavio.beautycamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.seltavio.beautycamera.developer.DeveloperConsoleActivity;
import com.seltavio.beautycamera.file.FolderSelector;
import com.seltavio.beautycamera.settings.Preferences;
import com.seltavio.beautycamera.util.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

/** Settings and the screens it opens, each reached from the launcher through the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Kept in this order because the permission request is compared to it as a list, and the grant
     * arrays follow it index by index.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Application app;

    @Before
    public void freshProcess() {
        // One process, one application: the singleton keeps the first test's otherwise.
        ReflectionHelpers.setStaticField(AppContext.class, "instance", null);
        AppContext.init(RuntimeEnvironment.getApplication());
        // app is set here once per test, after the context is reset, so every helper uses the
        // current application.
        app = Start.device();
        Start.sharedStorage();
    }

    /** Launcher, home screen, its settings button. */
    private Activity settings(String shot) throws Exception {
        // The launcher starts the home screen, which is read from the launcher's queue; each
        // screen gets the shot name with a numbered suffix.
        Activity launcher = Start.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), shot + "-0");
        Activity home = Start.open(next(launcher), shot + "-1");
        home.findViewById(R.id.btn_setting).performClick();
        return Start.open(next(home), shot);
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Pops the next plain start and fails unless it targets screen, so a test reads and checks the
     * route in one step.
     */
    private static Intent nextOf(Activity activity, Class<?> screen) {
        Intent intent = next(activity);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The latest activity started for a result; the older starts the queue also holds are dropped. */
    private static ShadowActivity.IntentForResult forResult(Activity activity) {
        // Returns null when nothing was started for a result, and leaves the queue empty either
        // way, so a later call sees only starts made after this one.
        ShadowActivity.IntentForResult latest = shadowOf(activity).getNextStartedActivityForResult();
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
        }
        return latest;
    }

    /** The row that shows text, as the list draws it; null when there is none. */
    private static View row(Activity screen, String text) {
        ListView list = screen.findViewById(R.id.setting_list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh from the adapter with no view to reuse, so it shows the
            // adapter's current state rather than what was drawn before.
            View row = adapter.getView(i, null, list);
            if (shows(row, text)) {
                // The fresh row is not attached to the list, so its position is stored as a tag
                // for tap to use.
                row.setTag(R.id.setting_list, i);
                return row;
            }
        }
        return null;
    }

    /**
     * Searches depth first. A text view counts only when it is VISIBLE and its whole text equals
     * text, so prefixes and hidden text views do not match.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void tap(Activity screen, String text) {
        View row = row(screen, text);
        assertNotNull(text, row);
        // The position comes from the tag that row set, and the item id from the adapter, as a
        // real tap on the list would report them.
        int position = (Integer) row.getTag(R.id.setting_list);
        ListView list = screen.findViewById(R.id.setting_list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        // Runs work the click posted to the main looper, so stored values and started intents are
        // in place when the caller checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Reads a freshly built row, so the switch shows the stored value the adapter binds, not an
     * earlier view.
     */
    private static boolean switched(Activity screen, String title) {
        return ((SwitchCompat) row(screen, title).findViewById(R.id.list_item_switch)).isChecked();
    }

    /**
     * Sends only the key down event, which is what the screens are expected to act on.
     */
    private void back(Activity screen) {
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void theSwitchesAreStoredAndShownAndBackFollowsCameraAsHome() throws Exception {
        String saveOriginal = app.getString(R.string.save_original);
        String cameraAsHome = app.getString(R.string.camera_as_home);
        // Without a usable camera there is no in-app camera to make home.
        Activity settings = settings("settings");
        // Robolectric reports no camera until one is added, so the camera-as-home row is absent at
        // first.
        assertNull(row(settings, cameraAsHome));
        tap(settings, saveOriginal);
        assertTrue(Preferences.isSaveOrigin(app));
        assertTrue(switched(settings, saveOriginal));
        settings.findViewById(R.id.back).performClick();
        // With camera-as-home off, the back button returns to the home screen and closes settings.
        nextOf(settings, EntryActivity.class);
        assertTrue(settings.isFinishing());

        // Registering camera 0 makes a camera available, so this new visit to settings shows the
        // row, still off.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        settings = settings("settings-camera");
        // Save original stays on across visits because the row reads it back from preferences.
        assertTrue(switched(settings, saveOriginal));
        assertFalse(switched(settings, cameraAsHome));
        tap(settings, cameraAsHome);
        assertTrue(Preferences.isCameraAsDefault(app));
        assertTrue(switched(settings, cameraAsHome));
        back(settings);
        // With camera-as-home on, the back key leads to the camera screen instead of the home
        // screen.
        nextOf(settings, com.seltavio.beautycamera.camera.CameraActivity.class);
    }

    @Test
    public void theSaveFolderIsChosenStoredAndBothEditorsSaveIntoIt() throws Exception {
        File trips = new File(Preferences.getPhotoSavePath(app), "Trips");
        // mkdirs returns true only when it creates the folder, so the folder cannot be left over
        // from an earlier run.
        assertTrue(trips.mkdirs());
        Activity settings = settings("settings-folder");
        String title = app.getString(R.string.setting_savepath_title);
        tap(settings, title);
        ShadowActivity.IntentForResult pick = forResult(settings);
        assertEquals(1, pick.requestCode);
        Activity selector = Start.open(pick.intent, "folder-selector");
        assertTrue(selector instanceof FolderSelector);
        ListView folders = selector.findViewById(R.id.folder_list);
        // The selector lists the parent entry first and then the subfolders of the current save
        // folder, here Trips.
        assertEquals("..", folders.getAdapter().getItem(0));
        assertEquals("Trips", folders.getAdapter().getItem(1));
        // Clicking Trips moves into it, which the path label shows, before select returns it.
        folders.performItemClick(null, 1, 1);
        assertEquals(trips.getPath(), ((TextView) selector.findViewById(R.id.folder_path)).getText().toString());
        selector.findViewById(R.id.folder_select).performClick();
        assertTrue(selector.isFinishing());

        // The selector's own result code and data are handed back to settings, as the system would
        // do on return.
        shadowOf(settings).receiveResult(pick.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        assertEquals(trips.getPath(), Preferences.getPhotoSavePath(app));
        // The row now shows the chosen path as its text.
        assertNotNull(row(settings, trips.getPath()));
        Start.screen(settings, "settings-folder-chosen");

        // Home, a photo from the gallery, the beautify editor's save, back, then the edit screen's save.
        File picked = new File(app.getCacheDir(), "picked.jpg");
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        settings.findViewById(R.id.back).performClick();
        Activity home = Start.open(nextOf(settings, EntryActivity.class), "route-home");
        home.findViewById(R.id.btn_gallery).performClick();
        // The gallery pick is answered RESULT_OK with the file uri of the JPEG written above, so
        // the home screen opens the beautify editor on it.
        shadowOf(home).receiveResult(forResult(home).intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Activity editor = Start.open(nextOf(home, BeautyCameraActivity.class), "route-beautify");
        editor.findViewById(R.id.save).performClick();
        // Save works in the background, so the result page start is awaited rather than read at
        // once.
        Activity page = Start.open(savedInto(trips, editor), "route-result");
        page.findViewById(R.id.results_page_btn_back).performClick();
        editor = Start.open(nextOf(page, BeautyCameraActivity.class), "route-beautify-again");
        // next leads on to the edit screen, whose start also comes after background work.
        editor.findViewById(R.id.next).performClick();
        Activity edit = Start.open(awaitStart(editor, ImageEditActivity.class), "route-edit");
        // The edit screen saves through its right bar button, and that save must land in the same
        // chosen folder.
        edit.findViewById(R.id.right_bar_button).performClick();
        page = Start.open(savedInto(trips, edit), "route-result-edit");
        page.findViewById(R.id.results_page_btn_back).performClick();
        Start.open(nextOf(page, ImageEditActivity.class), "route-edit-again");
    }

    /** Waits for the activity's background work to start screen; earlier starts are passed over. */
    private static Intent awaitStart(Activity activity, Class<?> screen) throws Exception {
        // Polls up to 400 times at 50 ms, about twenty seconds, letting Start.settle run queued
        // work each round; a start that is read and does not match is consumed.
        for (int i = 0; i < 400; i++) {
            Thread.sleep(50);
            Start.settle();
            Intent started = next(activity);
            if (started != null && started.getComponent() != null
                    && screen.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " was not started");
    }

    /** The result page a save opens, checked to show a photo written into folder. */
    private static Intent savedInto(File folder, Activity editor) throws Exception {
        Intent result = awaitStart(editor, ResultPageActivity.class);
        // The result intent's data is a file uri, so its path is the saved file.
        File saved = new File(result.getData().getPath());
        assertEquals(folder, saved.getParentFile());
        assertTrue(saved.length() > 0);
        return result;
    }

    @Test
    public void theFolderRowAsksForStorageFirst() throws Exception {
        String title = app.getString(R.string.setting_savepath_title);
        // Denying first makes the tap ask for storage instead of opening the folder picker.
        shadowOf(app).denyPermissions(STORAGE);
        Activity settings = settings("settings-permission");
        tap(settings, title);
        ShadowActivity.PermissionsRequest request = shadowOf(settings).getLastRequestedPermission();
        // Permission requests use request code 4, and both permissions are asked for together, in
        // STORAGE order.
        assertEquals(4, request.requestCode);
        assertEquals(java.util.Arrays.asList(STORAGE), java.util.Arrays.asList(request.requestedPermissions));
        shadowOf(app).grantPermissions(STORAGE);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // The result is delivered by hand because Robolectric only records the request; with both
        // granted, the folder picker starts.
        settings.onRequestPermissionsResult(4, STORAGE, granted);
        nextOf(settings, FolderSelector.class);

        // Denied for good: a dialog leads to the app's system settings.
        shadowOf(app).denyPermissions(STORAGE);
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // With no rationale flag set, a denial here is treated as permanent, so a dialog offers
        // the system settings.
        settings.onRequestPermissionsResult(4, STORAGE, denied);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Start.settle();
        Intent details = next(settings);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The details page is for this app's own package.
        assertEquals(Uri.parse("package:" + app.getPackageName()), details.getData());

        // Denied once: the next tap asks again, and a second denial does nothing more.
        for (String permission : STORAGE) {
            // With a rationale to show, a denial counts as a single refusal, and the row asks
            // again on the next tap.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        // Clearing the dialog record makes the null check below mean that no dialog came from this
        // round.
        ShadowDialog.reset();
        tap(settings, title);
        // A new request object shows the tap asked again rather than leaving the earlier request
        // in place.
        assertNotSame(request, shadowOf(settings).getLastRequestedPermission());
        assertEquals(4, shadowOf(settings).getLastRequestedPermission().requestCode);
        settings.onRequestPermissionsResult(4, STORAGE, denied);
        assertNull(ShadowDialog.getLatestDialog());

        // With storage but no card mounted, only a hint shows.
        shadowOf(app).grantPermissions(STORAGE);
        // Permission is granted but storage is reported removed, so the tap must not start the
        // picker.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Empties any starts left in the for-result queue, so the null check after the tap sees
        // only what that tap started.
        forResult(settings);
        tap(settings, title);
        assertNull(forResult(settings));
        assertEquals(app.getString(R.string.sd_card_not_mounted_hint), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLanguageIsPickedStoredAndTheScreensRestartInIt() throws Exception {
        Activity settings = settings("settings-language");
        // Settings closes itself when it opens the language screen.
        tap(settings, app.getString(R.string.language_translation));
        assertTrue(settings.isFinishing());
        Activity language = Start.open(nextOf(settings, LanguageSettingActivity.class), "language");
        tap(language, app.getString(R.string.page02language));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView names = dialog.findViewById(R.id.date_fomat_list);
        // The first name in the dialog is English written in English.
        assertEquals(new Locale("en").getDisplayName(new Locale("en")), names.getAdapter().getItem(0));
        // Item 1 is stored as the code ja_, and the language screen finishes so that it restarts
        // in that language.
        names.performItemClick(null, 1, 1);
        assertFalse(dialog.isShowing());
        assertEquals("ja_", Preferences.getString(app, "LanguageCode", null));
        assertTrue(language.isFinishing());

        Activity restarted = Start.open(nextOf(language, LanguageSettingActivity.class), "language-ja");
        // The restarted screen's configuration carries the stored language.
        assertEquals("ja", restarted.getResources().getConfiguration().locale.getLanguage());
        back(restarted);
        // Going back opens settings anew, and it too starts in the stored language, with its title
        // translated.
        Activity again = Start.open(nextOf(restarted, SettingActivity.class), "settings-ja");
        assertEquals("ja", again.getResources().getConfiguration().locale.getLanguage());
        assertEquals("設定", ((TextView) again.findViewById(R.id.title)).getText().toString());
    }

    /** The rate row's dialog: cancelled it leaves the app unrated; rating with feedback stores the rating and opens the store page and the feedback mail. */
    @Test
    public void theRateRowRatesTheAppInItsDialog() throws Exception {
        Activity settings = settings("settings-rate");
        // Cancelling the first dialog must leave the rated flag unset.
        tap(settings, app.getString(R.string.rate_title));
        ShadowDialog.getLatestDialog().cancel();
        assertFalse(Preferences.isRated(app));
        tap(settings, app.getString(R.string.rate_title));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 closes the dialog, stores the app as rated, and starts a feedback mail and a
        // store page, which are read here in that order.
        dialog.getListView().performItemClick(null, 1, 1);
        assertFalse(dialog.isShowing());
        assertTrue(Preferences.isRated(app));
        assertEquals(Intent.ACTION_SENDTO, next(settings).getAction());
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), next(settings).getData());
    }

    @Test
    public void acknowledgmentsLegalAndPrivacyPolicyOpenTheirPages() throws Exception {
        Activity settings = settings("settings-pages");
        tap(settings, app.getString(R.string.language_translation));
        // The acknowledgments row is on the language screen, so the route passes through it.
        Activity language = Start.open(next(settings), "language-pages");
        tap(language, app.getString(R.string.acknowledgments));
        Activity thanks = Start.open(nextOf(language, ThanksActivity.class), "thanks");
        WebView page = thanks.findViewById(R.id.More_webView);
        // The web view's last loaded address is compared with the fixed acknowledgments page.
        assertEquals("https://apps.example/website/app/language/thanks_bc.html", shadowOf(page).getLastLoadedUrl());
        // Back from the thanks page returns to the language screen, and that screen's back button
        // returns to settings.
        back(thanks);
        language = Start.open(nextOf(thanks, LanguageSettingActivity.class), "language-pages");
        language.findViewById(R.id.back).performClick();
        settings = Start.open(nextOf(language, SettingActivity.class), "settings-pages");

        tap(settings, app.getString(R.string.privacy_policy));
        // The privacy policy opens in an outside viewer through ACTION_VIEW, not in an in-app web
        // view.
        Intent policy = next(settings);
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals(Uri.parse("https://apps.example/website/app/privacypolicy.html"), policy.getData());

        tap(settings, app.getString(R.string.legal_title));
        // Legal, unlike privacy, opens an in-app web view screen whose back key leads to settings.
        Activity legal = Start.open(nextOf(settings, LegalActivity.class), "legal");
        page = legal.findViewById(R.id.More_webView);
        assertEquals("https://app-site.example/website/PhotoApp/legal.html", shadowOf(page).getLastLoadedUrl());
        back(legal);
        nextOf(legal, SettingActivity.class);
    }

    @Test
    public void feedbackShareAppAndHelpTranslateStartTheirMailAndShareIntents() throws Exception {
        // Each mail subject is the app name, " v1.0 - " and then the row's title; the version must
        // be 1.0, the same one the version row shows.
        String subject = app.getString(R.string.app_name) + " v1.0 - ";
        Activity settings = settings("settings-mail");
        tap(settings, app.getString(R.string.feedback));
        Intent mail = next(settings);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:reports@mail.example"), mail.getData());
        assertEquals(subject + app.getString(R.string.feedback), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail body begins with the device model, so it starts with Model: followed by
        // Build.MODEL.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Model:" + android.os.Build.MODEL));

        tap(settings, app.getString(R.string.share_title));
        Intent chooser = next(settings);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(app.getString(R.string.share_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text is the store link built from this app's package name.
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));

        tap(settings, app.getString(R.string.language_translation));
        Activity language = Start.open(next(settings), "language-mail");
        // The help-translate row is on the language screen and sends a mail whose subject ends
        // with the language title.
        tap(language, app.getString(R.string.page02localization));
        mail = next(language);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(subject + app.getString(R.string.language_translation), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void fifteenTapsOnTheVersionOpenTheDeveloperConsoleAndItsRenderTest() throws Exception {
        Activity settings = settings("settings-version");
        // The version row reads the current_text label, a colon and the version name 1.0.
        String version = app.getString(R.string.current_text) + ":1.0";
        // Fourteen taps are one short of the count that turns developer mode on, so there is no
        // console row yet.
        for (int i = 0; i < 14; i++) {
            tap(settings, version);
        }
        assertNull(row(settings, "Developer Console"));
        // The fifteenth tap stores debug on and adds the Developer Console row.
        tap(settings, version);
        assertTrue(Preferences.isDebug(app));
        tap(settings, "Developer Console");
        Activity console = Start.open(nextOf(settings, DeveloperConsoleActivity.class), "developer-console");
        // Before any test run, the render time row reads 0 ms.
        assertNotNull(row(console, "Render Time:0ms"));
        tap(console, "Run GPU render test");
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The render test runs in the background behind a progress dialog, and this waits up to
        // 400 rounds of 50 ms for the dialog to close.
        for (int i = 0; i < 400 && progress.isShowing(); i++) {
            Thread.sleep(50);
            Start.settle();
        }
        assertFalse(progress.isShowing());
        // The default -1 means no time was stored, so time >= 0 shows the run wrote a result,
        // which the row then shows.
        long time = Preferences.getLong(app, "TestTime", -1);
        assertTrue(time >= 0);
        assertNotNull(row(console, "Render Time:" + time + "ms"));
        Start.screen(console, "developer-console-tested");
        console.findViewById(R.id.back).performClick();
        // Back from the console opens settings again, where developer mode is still on.
        settings = Start.open(nextOf(console, SettingActivity.class), "settings-version");

        // Fifteen more taps turn developer mode off again.
        for (int i = 0; i < 15; i++) {
            tap(settings, version);
        }
        assertFalse(Preferences.isDebug(app));
        // The console row goes away once developer mode is off.
        assertNull(row(settings, "Developer Console"));
    }
}
