/*
 * Drives the home screen under Robolectric from the launcher intent through each of its jobs:
 * in-app camera, system camera capture, gallery pick, recent photo, settings, and the runtime
 * permission paths with their request codes. Each test begins with freshProcess and ends with
 * endProcess. Between them they reset the statics the app keeps (AppState, AppContext,
 * CameraHolder, the error log), so tests behave as if each ran in its own process. The static
 * helpers (until, pause, jpeg, write, galleryPhoto, editorIntent) are shared with other test
 * classes such as CameraRulesTest. Background work is awaited by sleeping real time and idling the
 * main looper between checks.
 */
package com.seltavio.beautycamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.seltavio.beautycamera.camera.CameraActivity;
import com.seltavio.beautycamera.camera.CameraFacing;
import com.seltavio.beautycamera.camera.CameraHolder;
import com.seltavio.beautycamera.settings.AppState;
import com.seltavio.beautycamera.util.AppContext;
import com.seltavio.util.ErrorLogger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The home screen's jobs, reached from the launcher: camera, system camera, gallery, recent photo, settings, permissions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class HomeJobsTest {
    /**
     * The camera button asks for these three together when a camera is present. assertArrayEquals
     * compares them element by element, so their order matters.
     */
    static final String[] CAMERA_AND_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    /**
     * The gallery, recent and system-camera buttons ask for these, each under its own request
     * code.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void setUp() {
        freshProcess();
    }

    /** What a test's process leaves ends with it: a later test starts without this one's steps and state. */
    @After
    public void tearDown() throws InterruptedException {
        endProcess();
    }

    /**
     * If a CameraOpenThread is still alive after about 30 s, until fails the test here instead of
     * letting the thread run into the next one. The static resets follow only after the threads
     * are gone.
     */
    static void endProcess() throws InterruptedException {
        // A camera open thread left running would go on in the next test, whose camera shadow has no cameras.
        until(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getClass().getSimpleName().equals("CameraOpenThread")));
        ((List<?>) ReflectionHelpers.getStaticField(ErrorLogger.class, "entries")).clear();
        // Cleared so no later test reaches this test's application through AppContext.
        ReflectionHelpers.setStaticField(AppContext.class, "instance", null);
        // These AppState fields are plain statics the app sets while running. Without this reset,
        // the next test would start with this one's launch flags, photo source and camera choice.
        AppState.launched = false;
        AppState.resumed = false;
        AppState.source = null;
        AppState.cameraType = CameraFacing.UNKNOWN;
        AppState.cameraProperties = null;
    }

    /** What a new process starts with, for the state the app and the support library keep in statics. */
    static void freshProcess() {
        // Only launched and cameraProperties of AppState are reset here; endProcess resets the
        // other fields.
        AppState.launched = false;
        AppState.cameraProperties = null;
        // Clearing the held instance keeps a camera holder from an earlier test out of this one.
        ReflectionHelpers.setStaticField(CameraHolder.class, "mInstance", null);
        ReflectionHelpers.setStaticField(AppContext.class, "instance", null);
        // Initialised after it is cleared, so AppContext refers to this test's application.
        AppContext.init(RuntimeEnvironment.getApplication());
        Start.sharedStorage();
    }

    /** The launcher, then the home screen it routes to. */
    static EntryActivity home(String shot) throws Exception {
        // The launcher activity is opened from the package's launch intent. The activity it starts
        // is then opened as the home screen, so the routing from launcher to EntryActivity is
        // tested as well.
        Application app = Start.device();
        Activity launcher = Start.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), "launcher");
        return (EntryActivity) Start.open(shadowOf(launcher).getNextStartedActivity(), shot);
    }

    /**
     * Runs the main looper until the condition holds (up to about 30 s), giving background
     * threads real time in between.
     */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // 3000 rounds of a 10 ms sleep give the ceiling of about 30 s. Each round idles the main
        // looper so work posted by background threads runs.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a timeout fails the test instead of passing
        // quietly.
        assertTrue(condition.getAsBoolean());
    }

    /** Taps the view and takes the activity it started for a result, leaving no other start queued. */
    static ShadowActivity.IntentForResult clickForResult(Activity activity, View view) {
        view.performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Clearing here keeps a start queued by this click from being seen by later checks.
        shadowOf(activity).clearNextStartedActivities();
        return started;
    }

    /** Real time for background work that should change nothing. */
    static void pause() throws InterruptedException {
        // Sleeps 300 ms of real time, then runs main-looper work that background threads posted,
        // so the next assertion sees any stray effect.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A small photo as the camera would write it. */
    static byte[] jpeg(int color) {
        // A 64x48 bitmap in one colour, compressed as JPEG at quality 90, gives bytes that decode
        // as an image.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    static File write(File file, byte[] bytes) throws Exception {
        // Creates any missing parent folders, so paths under the cache or media dirs can be
        // written. The stream is closed before the file is returned.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** A photo another app saved to the gallery: its media store row, then its file. */
    static File galleryPhoto() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "newest.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The row is inserted first so the media store gives it a DATA path. That path is read
        // back and the JPEG is written there, so the row and the file refer to the same photo.
        Uri row = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (Cursor cursor = resolver.query(row, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            return write(new File(cursor.getString(0)), jpeg(Color.BLUE));
        }
    }

    static Intent editorIntent(Activity activity) {
        // The editor is opened by a plain start, and the home screen finishes itself. The intent
        // is returned so callers can read its uri extra.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BeautyCameraActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        return next;
    }

    @Test
    public void cameraButtonOpensTheCameraScreen() throws Exception {
        CameraJobsTest.cameras();
        EntryActivity home = home("home");
        // With cameras registered, the button opens CameraActivity directly and finishes the home
        // screen.
        home.findViewById(R.id.btn_camera).performClick();
        assertEquals(CameraActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void withoutACustomCameraTheSystemCameraPhotoOpensTheEditor() throws Exception {
        EntryActivity home = home("home-no-camera");
        // With no camera registered, the button starts the system capture intent for a result
        // under request code 3.
        ShadowActivity.IntentForResult capture = clickForResult(home, home.findViewById(R.id.btn_camera));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(3, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // The system camera writes its photo to the file behind the uri it was given.
        write(new File(home.getCacheDir(), output.getPath().replaceFirst("^/cache/", "")), jpeg(Color.RED));
        shadowOf(home).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // The home screen finishes only after the photo has been handled, so this waits instead of
        // checking at once.
        until(home::isFinishing);
        Intent next = editorIntent(home);
        Uri uri = next.getParcelableExtra("uri");
        File file = new File(uri.getPath());
        // The editor gets a uri for a non-empty file in a folder named capture, not the content
        // uri given to the camera.
        assertTrue(file.getParentFile().getName().equals("capture") && file.length() > 0);
        assertEquals(AppState.PhotoSource.CAMERA, AppState.source);
        // The in-app camera never ran in this process; the photo opens all the same.
        Activity editor = Start.open(next, "home-system-camera-editor");
        // Waits until either the editor shows its image or it gives up; the assertion then accepts
        // only the first.
        until(() -> editor.isFinishing() || ((ImageView) editor.findViewById(R.id.normal_image_view)).getDrawable() != null);
        assertFalse(editor.isFinishing());
    }

    @Test
    public void systemCameraCancelledOrUnreadableStaysHome() throws Exception {
        EntryActivity home = home("home-no-camera");
        ShadowActivity.IntentForResult capture = clickForResult(home, home.findViewById(R.id.btn_camera));
        // A cancel and an OK with nothing written must each leave the home screen open and start
        // nothing.
        shadowOf(home).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        // RESULT_OK with nothing written: the decode fails and the screen stays.
        shadowOf(home).receiveResult(capture.intent, Activity.RESULT_OK, null);
        pause();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());
    }

    @Test
    public void galleryPickOpensTheEditor() throws Exception {
        EntryActivity home = home("home");
        ShadowActivity.IntentForResult pick = clickForResult(home, home.findViewById(R.id.btn_gallery));
        assertEquals(1, pick.requestCode);
        // Any content uri will do as the picked image; the editor receives it unchanged.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, editorIntent(home).getParcelableExtra("uri"));
        assertEquals(AppState.PhotoSource.GALLERY, AppState.source);
    }

    @Test
    public void recentPhotoShowsItsThumbnailAndOpensIt() throws Exception {
        // Written before the home screen opens, so the screen's recent-photo load can find it.
        File newest = galleryPhoto();
        EntryActivity home = home("home-recent");
        ImageView recent = home.findViewById(R.id.btn_recent);
        // The button is enabled only once its thumbnail has loaded, so the test waits for that.
        until(recent::isEnabled);
        Start.screen(home, "home-recent");
        assertTrue(recent.isEnabled());
        assertTrue(recent.getDrawable() instanceof BitmapDrawable);
        recent.performClick();
        // The editor gets a file uri for the photo's path, not the media store row.
        assertEquals(Uri.fromFile(newest), editorIntent(home).getParcelableExtra("uri"));
    }

    @Test
    public void recentButtonStaysOffWithoutPhotos() throws Exception {
        // With no photos in the media store, the recent button stays disabled and has no image.
        EntryActivity home = home("home");
        ImageView recent = home.findViewById(R.id.btn_recent);
        assertFalse(recent.isEnabled());
        assertNull(recent.getDrawable());
    }

    @Test
    public void settingsButtonOpensSettings() throws Exception {
        EntryActivity home = home("home");
        // Settings opens by a plain start; the test does not check whether the home screen
        // finishes.
        home.findViewById(R.id.btn_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** Granted after asking, asked again after a rationale, denied, and denied for good. */
    @Test
    public void cameraPermissionFlows() throws Exception {
        CameraJobsTest.cameras();
        Application app = Start.device();
        EntryActivity home = home("home");
        // With all three denied, the camera button asks for them instead of opening the camera.
        shadowOf(app).denyPermissions(CAMERA_AND_STORAGE);
        // One result per requested permission, in the same order as CAMERA_AND_STORAGE.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

        // Rationale: the request is made again at once.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        home.findViewById(R.id.btn_camera).performClick();
        // The camera button's request uses code 0.
        assertEquals(0, shadowOf(home).getLastRequestedPermission().requestCode);
        assertArrayEquals(CAMERA_AND_STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        // Cleared so the checks below see only starts caused by the permission results.
        shadowOf(home).clearNextStartedActivities();

        // Denied while the system still allows asking: nothing happens.
        home.onRequestPermissionsResult(0, CAMERA_AND_STORAGE, denied);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(home).getNextStartedActivity());

        // Denied for good: the dialog leads to the app's settings page.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        home.onRequestPermissionsResult(0, CAMERA_AND_STORAGE, denied);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the dialog's click handling before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page is opened for this app through a package: uri.
        assertEquals("package:" + app.getPackageName(), settings.getData().toString());

        // Granted: the camera opens.
        shadowOf(app).grantPermissions(CAMERA_AND_STORAGE);
        // new int[3] is all zeros, which is PERMISSION_GRANTED for every entry.
        home.onRequestPermissionsResult(0, CAMERA_AND_STORAGE, new int[3]);
        assertEquals(CameraActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** Each storage request code: asked without the permission, its action when granted, the dialog when denied for good. */
    @Test
    public void storageRequestCodesReachTheirActions() throws Exception {
        Application app = Start.device();
        EntryActivity home = home("home");
        shadowOf(app).denyPermissions(CAMERA_AND_STORAGE);
        // Gallery, recent and camera map to request codes 1, 2 and 3. No camera is registered
        // here, so the camera button takes the storage path to the system camera.
        int[] ids = {R.id.btn_gallery, R.id.btn_recent, R.id.btn_camera};
        int[] codes = {1, 2, 3};
        for (int i = 0; i < ids.length; i++) {
            home.findViewById(ids[i]).performClick();
            assertEquals(codes[i], shadowOf(home).getLastRequestedPermission().requestCode);
            assertArrayEquals(STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        }
        // Rationale was never turned on, so a denial under code 3 counts as denied for good and
        // shows the settings dialog.
        home.onRequestPermissionsResult(3, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Granted from now on; the clear below drops the starts queued by the earlier clicks.
        shadowOf(app).grantPermissions(STORAGE);
        shadowOf(home).clearNextStartedActivities();
        // Code 1 starts the gallery pick for a result under the same code.
        home.onRequestPermissionsResult(1, STORAGE, new int[2]);
        assertEquals(1, shadowOf(home).getNextStartedActivityForResult().requestCode);
        // Code 3 starts the system camera capture for a result.
        home.onRequestPermissionsResult(3, STORAGE, new int[2]);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(home).getNextStartedActivityForResult().intent.getAction());
        shadowOf(home).clearNextStartedActivities();
        // No recent photo is known, so code 2 opens nothing; code 4 belongs to the settings screen.
        home.onRequestPermissionsResult(2, STORAGE, new int[2]);
        home.onRequestPermissionsResult(4, STORAGE, new int[2]);
        // Neither code 2 nor code 4 started anything from the home screen.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
