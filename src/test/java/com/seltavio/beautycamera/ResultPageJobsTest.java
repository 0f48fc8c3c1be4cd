/*
 * Drives the result page that a save opens, under Robolectric at xhdpi, with the interstitial ad
 * class shadowed so a test decides whether an ad has filled and counts how often one is shown.
 * Each test first writes a real JPEG into the save folder with savedPhoto, which also sets app and
 * photo. It then builds the page's intent with fromBeautify or fromImageEdit and opens it through
 * Start.open. Shares are checked against the provider uri from shared(), share targets are made
 * present with install, and the static ad counters and the ad manager are reset after every test.
 */
package com.seltavio.beautycamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cc.promote.InterstitialAd;
import com.cc.promote.listener.InterstitialListener;
import com.cc.promote.config.GlobalConfigManager;
import com.seltavio.ads.InterstitialAdManager;
import com.seltavio.analytics.AnalyticsPrefs;
import com.seltavio.beautycamera.settings.Preferences;
import com.seltavio.beautycamera.util.AppContext;
import com.seltavio.beautycamera.util.ShareProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/** The result page a save in either editor opens: thumbnail, shares, home, back, rate prompt, interstitial. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi", shadows = ResultPageJobsTest.ShadowInterstitialAd.class, instrumentedPackages = "com.cc.promote")
public class ResultPageJobsTest {

    /** Lets a test play an interstitial that has loaded; by default it stays the stand-in that never fills. */
    @Implements(InterstitialAd.class)
    public static class ShadowInterstitialAd {
        /**
         * Static because Robolectric builds a separate shadow for each ad object; a test sets it
         * so that isLoaded reports a fill, and reset clears it.
         */
        static boolean filled;
        /**
         * Counts show calls across all ad objects; reset sets it back to zero.
         */
        static int shown;

        /**
         * Does nothing, so no listener ever hears of a load and the ad's state comes only from
         * filled.
         */
        @Implementation
        protected void load(Activity activity, String adUnitId, InterstitialListener listener) {
        }

        @Implementation
        protected boolean isLoaded() {
            return filled;
        }

        /**
         * Records the call instead of showing anything, so a test can read how many times the page
         * played the ad.
         */
        @Implementation
        protected void show(Activity activity) {
            shown++;
        }
    }

    /** The Messenger app's version provider, as the Messenger library queries it. */
    public static class MessengerVersions extends ContentProvider {
        /**
         * The test creates and registers it directly, so onCreate just reports success and the
         * write methods change nothing.
         */
        public boolean onCreate() { return true; }
        /**
         * Answers any query with a single row in one "version" column; the send intent is later
         * expected to carry this same number as its protocol version.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"version"});
            c.addRow(new Object[]{20150314});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Set by savedPhoto, which every test calls first; the intent builders and helpers read it.
     */
    private Application app;
    /**
     * The saved JPEG inside the save folder, also set by savedPhoto and read by the intent
     * builders and shared().
     */
    private File photo;

    @Before
    public void freshProcess() {
        // One process, one application: the singleton keeps the first test's otherwise.
        ReflectionHelpers.setStaticField(AppContext.class, "instance", null);
        AppContext.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Static ad counters would otherwise carry into the next test in the same JVM, and the manager
     * singleton is released for the same reason.
     */
    @After
    public void reset() {
        ShadowInterstitialAd.filled = false;
        ShadowInterstitialAd.shown = 0;
        InterstitialAdManager.getInstance().release();
    }

    /** A photo saved into the save folder, as the editors write it. */
    private File savedPhoto() throws Exception {
        app = Start.device();
        Start.sharedStorage();
        // Written into the folder the save path setting reads, so the page finds the photo where
        // an editor would have put it.
        photo = new File(Preferences.getPhotoSavePath(app), "BC20240101_120000.jpg");
        // An 800 by 600 image filled with one colour, so the thumbnail check can compare its short
        // side.
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(220, 150, 120));
        // try-with-resources closes the stream, so the JPEG is complete on disk before the page
        // reads it.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return photo;
    }

    /** The intent BeautyCameraActivity.openResultPage builds: the saved uri and its beautify state. */
    private Intent fromBeautify() throws Exception {
        // The back test compares these keys and values with what the page hands to the editor, so
        // every extra set here must come back unchanged.
        Bundle state = new Bundle();
        state.putInt("FilterType", 2);
        state.putInt("Smooth", 40);
        state.putParcelable("FilePath", Uri.fromFile(new File(app.getCacheDir(), "source.jpg")));
        state.putBoolean("ChangeAfterSave", true);
        return new Intent(app, ResultPageActivity.class).setData(Uri.fromFile(photo)).putExtras(state);
    }

    /** The intent ImageEditActivity.openResultPage builds: its saveState bundle and "orgFilePath". */
    private Intent fromImageEdit() throws Exception {
        Bundle state = new Bundle();
        state.putInt("degree", 90);
        state.putString("savedImagePath", photo.getPath());
        state.putBundle("BeautyInstance", new Bundle());
        // The uri points at a cache file that this test does not create; only the key and its
        // value are checked on the way back.
        state.putParcelable("orgFilePath", Uri.fromFile(new File(app.getCacheDir(), ".BC")));
        return new Intent(app, ResultPageActivity.class).setData(Uri.fromFile(photo)).putExtras(state);
    }

    private Activity open(Intent intent, String shot) throws Exception {
        return Start.open(intent, shot);
    }

    /**
     * Each name becomes a PackageInfo in the shadow package manager, which is how the page finds a
     * share target installed; packages not listed here count as missing.
     */
    private void install(String... packages) {
        for (String name : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    /**
     * The content uri the page is expected to share in place of the file uri.
     */
    private Uri shared() {
        return ShareProvider.getUriForFile(app, photo);
    }

    /**
     * Bundle has no value equality, so each value is compared by its string form; the key sets
     * must match first, so an extra key on either side fails.
     */
    private static void assertSameExtras(Intent sent, Intent back) {
        assertEquals(sent.getExtras().keySet(), back.getExtras().keySet());
        for (String key : sent.getExtras().keySet()) {
            assertEquals(String.valueOf(sent.getExtras().get(key)), String.valueOf(back.getExtras().get(key)));
        }
    }

    @Test
    public void theSavedPhotoShowsAsAThumbnailThatOpensTheViewerChooser() throws Exception {
        savedPhoto();
        // Setting the flag beforehand lets the test see the page report the step and clear it.
        AnalyticsPrefs.setBoolean(app, ResultPageActivity.class.getName(), true);
        Activity page = open(fromBeautify(), "result-page");
        ImageView thumbnail = page.findViewById(R.id.results_page_thumbnail);
        // The thumbnail loads in the background, so this polls up to 200 times at 50 ms, about ten
        // seconds, calling Start.settle each round.
        for (int i = 0; i < 200 && thumbnail.getDrawable() == null; i++) {
            Thread.sleep(50);
            Start.settle();
        }
        Bitmap shown = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
        // The short side is the dimen in pixels, converted from dp once.
        int side = page.getResources().getDimensionPixelSize(R.dimen.results_page_thumbnail_height);
        // For the 800 by 600 photo the short side is the height, so the scaled height must equal
        // the dimen in pixels.
        assertEquals(side, Math.min(shown.getWidth(), shown.getHeight()));
        assertNotNull(((ImageView) page.findViewById(R.id.results_page_preview)).getDrawable());
        // The flow step is reported once: the flag is cleared.
        assertFalse(AnalyticsPrefs.getBoolean(app, ResultPageActivity.class.getName(), false));

        thumbnail.performClick();
        // The page wraps a view intent in a chooser, so the uri, type and read grant are checked
        // on the inner intent.
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(shared(), view.getData());
        assertEquals("image/*", view.getType());
        // The view intent must carry the read grant itself, since the viewer receives only the
        // provider uri.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void withoutADataUriThePageCloses() throws Exception {
        savedPhoto();
        // Same extras, no data: the page is expected to finish at once.
        Activity page = open(fromBeautify().setData(null), "result-page-empty");
        assertTrue(page.isFinishing());
    }

    @Test
    public void savedShowsTheSaveFolderAboveTheShareRow() throws Exception {
        savedPhoto();
        Activity page = open(fromImageEdit(), "result-page-saved");
        page.findViewById(R.id.saved_btn).performClick();
        Toast toast = ShadowToast.getLatestToast();
        // saved_text takes the save folder path as its format argument.
        assertEquals(app.getString(R.string.saved_text, Preferences.getPhotoSavePath(app)), ShadowToast.getTextOfLatestToast());
        int[] label = new int[2];
        page.findViewById(R.id.text_share_with_other).getLocationOnScreen(label);
        assertEquals(0, toast.getXOffset());
        // The toast sits half of 25 dp above the share label's top. At xhdpi density 2, round(50)
        // / 2 is 25 pixels, so a label at y 900 gives an offset of 875; at density 1.5,
        // round(37.5) / 2 is 38 / 2 = 19 by integer division.
        assertEquals(label[1] - Math.round(25 * page.getResources().getDisplayMetrics().density) / 2, toast.getYOffset());
    }

    @Test
    public void eachShareButtonStartsItsAppWithTheProviderUri() throws Exception {
        savedPhoto();
        install("com.instagram.android", "com.whatsapp", "com.facebook.katana", "com.twitter.android", "com.tencent.mm");
        Activity page = (open(fromBeautify(), "result-page-share"));
        // Each row pairs a button id with the package its send must name; the last, with null, is
        // the general share that names no package.
        Object[][] apps = {
                {R.id.share_with_instagram, "com.instagram.android"}, {R.id.share_with_whatsapp, "com.whatsapp"},
                {R.id.share_with_facebook, "com.facebook.katana"}, {R.id.share_witdh_twitter, "com.twitter.android"},
                {R.id.share_with_other, null}};
        for (Object[] target : apps) {
            page.findViewById((Integer) target[0]).performClick();
            // Sends started for a result are queued apart from plain starts, so these five are
            // read with getNextStartedActivityForResult.
            ShadowActivity.IntentForResult sent = shadowOf(page).getNextStartedActivityForResult();
            assertEquals(4, sent.requestCode);
            assertEquals(Intent.ACTION_SEND, sent.intent.getAction());
            assertEquals(target[1], sent.intent.getPackage());
            assertEquals("image/*", sent.intent.getType());
            assertEquals(shared(), sent.intent.getParcelableExtra(Intent.EXTRA_STREAM));
            // Starting the send adds the read grant for the stream.
            assertEquals(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_GRANT_READ_URI_PERMISSION, sent.intent.getFlags());
            // Only the first package's send carries a hashtag text; every other target in this
            // loop must have no text extra.
            assertEquals("com.instagram.android".equals(target[1]) ? "#beautycamera" : null,
                    sent.intent.getStringExtra(Intent.EXTRA_TEXT));
        }
        // These two buttons start explicit activity classes as plain starts, not for a result, so
        // they are read from the other queue and checked by component class.
        Object[][] wechat = {{R.id.share_with_wechat, "com.tencent.mm.ui.tools.ShareImgUI"},
                {R.id.share_with_wechat_moments, "com.tencent.mm.ui.tools.ShareToTimeLineUI"}};
        for (Object[] target : wechat) {
            page.findViewById((Integer) target[0]).performClick();
            Intent sent = shadowOf(page).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(target[1], sent.getComponent().getClassName());
            assertEquals("image/*", sent.getType());
            assertEquals(shared(), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        // The mail send uses text/html and carries the app name as its text beside the stream.
        page.findViewById(R.id.share_with_email).performClick();
        Intent mail = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("text/html", mail.getType());
        assertEquals(shared(), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(app.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void messengerSharesThroughTheMessengerLibrary() throws Exception {
        savedPhoto();
        // The library trusts any Messenger on a debuggable emulator build; the app's version provider answers.
        ShadowBuild.setBrand("generic");
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // Installing the package and registering the provider under the authority the library
        // queries make the app look present, with a version to report.
        install("com.facebook.orca");
        ShadowContentResolver.registerProviderInternal("com.facebook.orca.provider.MessengerPlatformProvider", new MessengerVersions());
        Activity page = (open(fromBeautify(), "result-page-messenger"));
        page.findViewById(R.id.share_with_messenger).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(4, sent.requestCode);
        assertEquals(Intent.ACTION_SEND, sent.intent.getAction());
        assertEquals("com.facebook.orca", sent.intent.getPackage());
        assertEquals("image/jpeg", sent.intent.getType());
        assertEquals(shared(), sent.intent.getParcelableExtra(Intent.EXTRA_STREAM));
        // This is the number the provider's single row returns, which shows the library read it.
        assertEquals(20150314, sent.intent.getIntExtra("com.facebook.orca.extra.PROTOCOL_VERSION", 0));
        assertEquals(app.getString(R.string.facebook_app_id), sent.intent.getStringExtra("com.facebook.orca.extra.APPLICATION_ID"));
    }

    @Test
    public void aMissingAppShowsTheNoAppDialog() throws Exception {
        savedPhoto();
        Activity page = (open(fromBeautify(), "result-page-no-app"));
        // Nothing was installed in this test, so every share target here counts as missing.
        page.findViewById(R.id.share_with_whatsapp).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Start.screen(page, "result-page-no-app-dialog");
        assertEquals("Whatsapp is not installed", ((TextView) dialog.findViewById(R.id.no_app_dialog_title)).getText().toString());
        // The dialog's fallback sends the photo with no package set and closes the dialog.
        dialog.findViewById(R.id.btn_share_with_other_app).performClick();
        Intent other = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, other.getAction());
        assertNull(other.getPackage());
        assertEquals(shared(), other.getParcelableExtra(Intent.EXTRA_STREAM));
        assertFalse(dialog.isShowing());

        page.findViewById(R.id.share_with_wechat).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // The download button opens the store page for the missing package.
        dialog.findViewById(R.id.btn_download_app).performClick();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.tencent.mm"), shadowOf(page).getNextStartedActivity().getData());

        // Messenger's own library sends the user to its store page.
        page.findViewById(R.id.share_with_messenger).performClick();
        assertEquals("com.facebook.orca", shadowOf(page).getNextStartedActivity().getData().getQueryParameter("id"));
    }

    @Test
    public void instagramWithoutStorageAccessIsSentToItsSettings() throws Exception {
        savedPhoto();
        install("com.instagram.android");
        Activity page = (open(fromBeautify(), "result-page-instagram"));
        page.findViewById(R.id.share_with_instagram).performClick();
        // The share started by the tap is answered RESULT_CANCELED with no data, and the page is
        // expected to follow that with an alert.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        Start.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Start.settle();
        // The positive button leads to the system details page of the shared app's package, not
        // this app's.
        Intent settings = shadowOf(page).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.instagram.android", settings.getData().toString());
    }

    @Test
    public void homeLeadsToTheHomeScreen() throws Exception {
        savedPhoto();
        Activity page = open(fromBeautify(), "result-page-home");
        page.findViewById(R.id.results_page_btn_home).performClick();
        Intent home = shadowOf(page).getNextStartedActivity();
        assertEquals(EntryActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(page.isFinishing());
        // Opening the started intent checks that the home screen can actually start from it.
        Start.open(home, "result-page-home-entry");
    }

    @Test
    public void backReturnsToTheEditorItCameFromWithItsState() throws Exception {
        savedPhoto();
        Intent beautify = fromBeautify();
        Activity page = open(beautify, "result-page-back");
        page.findViewById(R.id.results_page_btn_back).performClick();
        Intent back = shadowOf(page).getNextStartedActivity();
        assertEquals(BeautyCameraActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("com.seltavio.beautycamera.backfromresult", back.getAction());
        // Every extra the editor sent comes back unchanged, including the source file uri.
        assertSameExtras(beautify, back);
        assertTrue(page.isFinishing());

        // Both intents carry the same data uri, so which editor the page returns to follows from
        // the extras alone.
        Intent edit = fromImageEdit();
        page = open(edit, "result-page-back-edit");
        // The hardware back key takes the same route as the back button.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        back = shadowOf(page).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("com.seltavio.beautycamera.backfromresult", back.getAction());
        assertSameExtras(edit, back);
    }

    /** Opens the page at a share count; the rate prompt it shows, or null. */
    private AlertDialog promptAt(int shareTimes) throws Exception {
        // The count is written before each open so the page sees it, and the dialog record is
        // cleared first, so a null result means this open showed no prompt.
        Preferences.putInt(app, "ShareTimes", shareTimes);
        ShadowDialog.reset();
        open(fromBeautify(), "result-page-rate");
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks a choice of the rate prompt, as a tap on its row. */
    private static void choose(AlertDialog prompt, int choice) {
        // Clicks a list row by position with no view. Choices follow the prompt's item order, so 0
        // rates, 1 leads to feedback and 3 is later, as the test below uses them.
        prompt.getListView().performItemClick(null, choice, choice);
        // Idling the main looper runs what the click posted before the caller checks stored
        // values.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void theRatePromptComesAtTheFourthAndNinthShare() throws Exception {
        savedPhoto();
        // Counts and expected prompts are paired by index: prompts are expected only at 4 and 9.
        int[] counts = {3, 4, 5, 9, 10};
        boolean[] prompted = {false, true, false, true, false};
        for (int i = 0; i < counts.length; i++) {
            assertEquals("share count " + counts[i], prompted[i], promptAt(counts[i]) != null);
        }
        // "Later" moves past the prompt.
        choose(promptAt(4), 3);
        // Later stores the next count, 4 + 1 = 5, and leaves the app unrated.
        assertEquals(5, Preferences.getShareTimes(app));
        assertFalse(Preferences.isRated(app));
        // Rating opens the store page and ends the prompts; disliking opens the feedback mail.
        choose(promptAt(4), 0);
        assertTrue(Preferences.isRated(app));
        // The store page is started on the application, not the activity, so it is read from the
        // application's shadow.
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), shadowOf(app).getNextStartedActivity().getData());
        // Once the app is rated, even a due count of 9 shows nothing.
        assertNull(promptAt(9));
        // Clearing the stored flag by hand allows a prompt again, so the feedback choice can be
        // checked.
        Preferences.putBoolean(app, "Rated", false);
        choose(promptAt(4), 1);
        assertEquals(Intent.ACTION_SENDTO, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void theInterstitialPlaysOnTheDueDailySaveCount() throws Exception {
        savedPhoto();
        // The config is a JSON object whose interstitial value is itself a JSON string, hence the
        // double escaping; it sets start 2 and step 3.
        GlobalConfigManager.saveGlobalConfig(app, "{\"interstitial\":\"{\\\"start\\\":2,\\\"step\\\":3}\"}");
        // The launcher hands the ad its activity and the editor loads it; here the ad fills.
        Start.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), "launcher");
        // loadAd runs while the shadow still reports no fill; filled is turned on only afterwards,
        // so later isLoaded calls see an ad.
        InterstitialAdManager.getInstance().loadAd();
        ShadowInterstitialAd.filled = true;
        // One save so far: the count is 1, below the start of 2, so opening the page plays nothing
        // and leaves the count at 1.
        Preferences.incrementDailySaveTimes(app);
        open(fromBeautify(), "result-page-ad");
        assertEquals(0, ShadowInterstitialAd.shown);
        assertEquals(1, Preferences.getDailySaveTimes(app));
        // The second save reaches the start of 2, so the ad plays once and the count moves on to
        // 3.
        Preferences.incrementDailySaveTimes(app);
        open(fromBeautify(), "result-page-ad");
        assertEquals(1, ShadowInterstitialAd.shown);
        assertEquals(3, Preferences.getDailySaveTimes(app));
        // After a play, a positive long is expected under lidt.
        assertTrue(Preferences.getLong(app, "lidt", 0) > 0);
        // The rate prompt takes the place of the ad.
        Preferences.putInt(app, "DailySaveTimes", 5);
        Preferences.putInt(app, "ShareTimes", 4);
        open(fromBeautify(), "result-page-ad");
        assertEquals(1, ShadowInterstitialAd.shown);
        // Without a fill the count waits on the due value.
        Preferences.putInt(app, "ShareTimes", 0);
        ShadowInterstitialAd.filled = false;
        open(fromBeautify(), "result-page-ad");
        assertEquals(5, Preferences.getDailySaveTimes(app));
    }
}
