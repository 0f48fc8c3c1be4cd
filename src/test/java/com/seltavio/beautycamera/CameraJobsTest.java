/*
 * Robolectric tests that drive the camera screen as a user would, through clicks, touches and
 * keys, and check the camera device, the preferences and the static AppState afterwards. The
 * static helpers set up fake cameras and their preview sizes, open the screen from home, and reach
 * private fields by reflection. Those fields are the open device in CameraProxy, the JPEG callback
 * stored on that device, and the renderer's filter chain. develop and developedPhoto play the
 * device's part of a capture, then follow the result to the editor intent. Every test runs between
 * HomeJobsTest.freshProcess and endProcess.
 */
package com.seltavio.beautycamera;

import static com.seltavio.beautycamera.HomeJobsTest.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.seltavio.beautycamera.camera.CameraActivity;
import com.seltavio.beautycamera.camera.CameraFacing;
import com.seltavio.beautycamera.camera.CameraHolder;
import com.seltavio.beautycamera.camera.CameraProxy;
import com.seltavio.beautycamera.camera.ResizableCameraPreview;
import com.seltavio.beautycamera.filter2.MaskBlendFilterGroup;
import com.seltavio.beautycamera.filter2.ScreenBlendFilter;
import com.seltavio.beautycamera.settings.AppState;
import com.seltavio.beautycamera.settings.Preferences;
import com.seltavio.beautycamera.ui.CountDownView;
import com.seltavio.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageMultiplyBlendFilter;

/** The camera screen's jobs, reached from the home screen's camera button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class CameraJobsTest {

    /** A camera that another app holds: every open is refused. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            // Used only through @Config(shadows = BusyCamera.class). Every Camera.open throws, so
            // the screen can never get a device.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    /** A camera whose driver refuses the flash mode "on", as setParameters does for a value it rejects. */
    @Implements(Camera.class)
    public static class FlashRefusingCamera extends ShadowCamera {
        @Implementation
        protected void setParameters(Camera.Parameters parameters) {
            // Only a parameter set whose flash mode is "on" is rejected. Every other set goes on
            // to ShadowCamera, so preview size and zoom still take effect.
            if (Camera.Parameters.FLASH_MODE_ON.equals(parameters.getFlashMode())) {
                throw new RuntimeException("setParameters failed");
            }
            super.setParameters(parameters);
        }
    }

    @Before
    public void setUp() {
        HomeJobsTest.freshProcess();
    }

    @After
    public void tearDown() throws InterruptedException {
        HomeJobsTest.endProcess();
    }

    /** A back camera (id 0) with flash and zoom, and a front camera (id 1) with zoom. */
    static void cameras() {
        // The loop index doubles as the facing value, because CAMERA_FACING_BACK is 0 and
        // CAMERA_FACING_FRONT is 1. Id 0 gets orientation 90 and id 1 gets 270.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
            Camera camera = Camera.open(id);
            Camera.Parameters parameters = camera.getParameters();
            // These keys are the ones Camera.Parameters reads for isZoomSupported and getMaxZoom,
            // so both cameras report zoom with a maximum of 30.
            parameters.set("zoom-supported", "true");
            parameters.set("max-zoom", 30);
            camera.setParameters(parameters);
            // The camera is released so that the app can open the same id later.
            camera.release();
        }
    }

    /** Camera id gets only these preview sizes, given as width, height pairs. */
    static void previewSizes(int id, int... sizes) {
        Camera camera = Camera.open(id);
        // initSupportedPreviewSizes starts an empty list, so only the given pairs are offered.
        // sizes needs an even length: an odd last value makes sizes[k + 1] throw
        // ArrayIndexOutOfBoundsException.
        shadowOf(camera.getParameters()).initSupportedPreviewSizes();
        for (int k = 0; k < sizes.length; k += 2) {
            shadowOf(camera.getParameters()).addSupportedPreviewSize(sizes[k], sizes[k + 1]);
        }
        camera.release();
    }

    /** Home, the camera button, then the camera screen once its camera is open and the first-use tip dismissed. */
    static CameraActivity openCamera(String shot) throws Exception {
        // Cameras are registered before home is shown, so the camera screen finds both cameras
        // when it starts.
        cameras();
        EntryActivity home = HomeJobsTest.home("home");
        home.findViewById(R.id.btn_camera).performClick();
        // The intent that the home button started is launched through Start.open under a shot
        // name; opened then waits until the screen is usable.
        return opened((CameraActivity) Start.open(shadowOf(home).getNextStartedActivity(), shot + "-opening"), shot);
    }

    static CameraActivity opened(CameraActivity camera, String shot) throws Exception {
        // Opened on the front camera, which has no flash button.
        until(() -> camera.findViewById(R.id.flash).getVisibility() == View.GONE);
        View tip = camera.findViewById(R.id.tip_button);
        // The tip may be absent, and then there is nothing to dismiss. When it is present, the
        // screen is recorded before and after the tip is dismissed.
        if (tip != null) {
            Start.screen(camera, shot + "-tip");
            tip.performClick();
        }
        // Capture is enabled a second after the camera opened.
        idleFor(1000);
        Start.screen(camera, shot);
        return camera;
    }

    static void idleFor(long millis) {
        // Advances the paused main looper's clock by millis and runs every task that falls due
        // within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The camera device the app has open. */
    static Camera device() {
        // Reads the private camera field of the CameraProxy singleton. It is null while no device
        // is open, which is why aQuickPauseAndResumeKeepsThePreview waits for it to be non-null.
        return ReflectionHelpers.getField(CameraProxy.getInstance(), "camera");
    }

    static boolean pictureAsked() {
        // A non-null mJpegCallback on the open device is taken as proof that the app called
        // takePicture. It stays null until then.
        return ReflectionHelpers.getField(device(), "mJpegCallback") != null;
    }

    /** The device's part of takePicture: the JPEG handed to the app's picture callback. */
    static void develop(byte[] jpeg) {
        Camera.PictureCallback callback = ReflectionHelpers.getField(device(), "mJpegCallback");
        // Calls the stored callback directly with the given bytes, in place of a real capture.
        // device() must still be open, or getField fails.
        callback.onPictureTaken(jpeg, device());
    }

    /** The filter chain the renderer draws the preview with. */
    static List<GPUImageFilter> chain(CameraActivity camera) {
        ResizableCameraPreview renderer = ReflectionHelpers.getField(camera, "cameraRenderer");
        // Reads the renderer's private cameraRenderer and the GPUImage's filter, and casts the
        // filter to a group. Tests index the list in drawing order: element 0 is the screen blend
        // and the last element is the colour filter group.
        return ((GPUImageFilterGroup) ReflectionHelpers.getField(renderer.getGpuImage(), "filter")).getFilters();
    }

    static int icon(Activity activity, int id) {
        // Returns the resource id the ImageView's drawable was created from, so tests can compare
        // it with R.drawable ids. The view must be an ImageView, or the cast throws.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The seconds the countdown shows until the picture is asked for. (Robolectric's clock jumps
     * over each tick's animation, so the ticks are counted, not timed.)
     */
    static String countDown(CameraActivity camera) {
        CountDownView view = camera.findViewById(R.id.count_down_to_capture);
        TextView seconds = camera.findViewById(R.id.remaining_seconds);
        StringBuilder shown = new StringBuilder();
        // At most 100 steps of 100 ms, which is 10 s of looper time. Each step requires the view
        // to still be counting, and each new text is appended once, so a 2-second countdown yields
        // "21". If no picture has been asked for after 100 steps, the assertion after the loop
        // fails.
        for (int k = 0; k < 100 && !pictureAsked(); k++) {
            assertTrue(view.isCounting());
            if (shown.indexOf(seconds.getText().toString()) < 0) {
                shown.append(seconds.getText());
            }
            idleFor(100);
        }
        assertTrue(pictureAsked());
        return shown.toString();
    }

    static void touch(View view, int action, float... xy) {
        // xy holds x, y pairs, one per pointer, and pointer ids run from 0 to count - 1. The event
        // has zero times and meta state, precision 1, and no device, edge flags, source or flags.
        // Idling afterwards runs whatever the handlers posted.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int p = 0; p < count; p++) {
            properties[p] = new MotionEvent.PointerProperties();
            properties[p].id = p;
            coords[p] = new MotionEvent.PointerCoords();
            coords[p].x = xy[2 * p];
            coords[p].y = xy[2 * p + 1];
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void key(Activity activity, int keyCode) {
        // Calls onKeyDown directly rather than dispatching the event through the window, then runs
        // the posted work.
        activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The photo the editor is opened with, after the device delivered it. */
    static File developedPhoto(CameraActivity camera, byte[] jpeg) throws Exception {
        develop(jpeg);
        // The screen finishes once it has handed the photo to the editor. Only then is the editor
        // intent's "uri" extra read, and it must be a file Uri, because its path is used as a
        // file.
        until(camera::isFinishing);
        File file = new File(((Uri) HomeJobsTest.editorIntent(camera).getParcelableExtra("uri")).getPath());
        // The saved file must hold exactly the bytes the device delivered, unchanged.
        assertArrayEquals(jpeg, Files.readAllBytes(file.toPath()));
        assertEquals(AppState.PhotoSource.CAMERA, AppState.source);
        return file;
    }

    @Test
    public void shutterButtonCapturesIntoTheCacheAndOpensTheEditor() throws Exception {
        CameraActivity camera = openCamera("camera");
        assertFalse(pictureAsked());
        camera.findViewById(R.id.btn_shutter).performClick();
        File photo = developedPhoto(camera, HomeJobsTest.jpeg(Color.GREEN));
        // With save-original left at its default, the photo lands in the app's cache directory.
        assertEquals(FileUtils.getCacheDir(camera), photo.getParentFile());
    }

    @Test
    public void previewTapWithTwoSecondsCountdownSavesToThePhotoFolder() throws Exception {
        // The preference is set before the screen opens. The photo is then expected in the photo
        // folder instead of the cache.
        Preferences.setSaveOrigin(Start.device(), true);
        CameraActivity camera = openCamera("camera");
        camera.findViewById(R.id.btn_count_down_time).performClick();
        idleFor(1000);
        View preview = camera.findViewById(R.id.camera_surfaceView);
        // Down and up at the same point is a tap, not a drag, so no exposure step or filter swipe
        // follows. Here the tap starts the 2-second countdown.
        touch(preview, MotionEvent.ACTION_DOWN, 240, 300);
        touch(preview, MotionEvent.ACTION_UP, 240, 300);
        assertEquals("21", countDown(camera));
        File photo = developedPhoto(camera, HomeJobsTest.jpeg(Color.YELLOW));
        assertEquals(new File(Preferences.getPhotoSavePath(camera)), photo.getParentFile());
        assertTrue(photo.getName().endsWith(".jpg"));
    }

    @Test
    public void volumeKeyWithFiveSecondsCountdownCaptures() throws Exception {
        CameraActivity camera = openCamera("camera");
        camera.findViewById(R.id.btn_count_down_time).performClick();
        // Two presses of the timer button select 5 seconds, following the off, 2, 5 cycle.
        camera.findViewById(R.id.btn_count_down_time).performClick();
        idleFor(1000);
        key(camera, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals("54321", countDown(camera));
        developedPhoto(camera, HomeJobsTest.jpeg(Color.CYAN));
    }

    /** Timer button: off, 2 s, 5 s, off again, each shown and stored. */
    @Test
    public void countdownButtonCyclesItsTimes() throws Exception {
        CameraActivity camera = openCamera("camera");
        TextView message = camera.findViewById(R.id.remaining_seconds);
        // The three arrays are index-aligned: click k must give seconds[k], the text shown[k] and
        // the icon icons[k]. The third click returns to 0, shown as the "off" string.
        int[] seconds = {2, 5, 0};
        String[] shown = {"2", "5", camera.getString(R.string.off)};
        int[] icons = {R.drawable.icon_timer2, R.drawable.icon_timer5, R.drawable.icon_timer};
        for (int k = 0; k < 3; k++) {
            camera.findViewById(R.id.btn_count_down_time).performClick();
            assertEquals(seconds[k], Preferences.getCountDownTime(camera));
            assertEquals(shown[k], message.getText().toString());
            assertEquals(icons[k], icon(camera, R.id.btn_count_down_time));
        }
    }

    @Test
    public void backCancelsTheCountdownAndTheNextCaptureWorks() throws Exception {
        CameraActivity camera = openCamera("camera");
        camera.findViewById(R.id.btn_count_down_time).performClick();
        idleFor(1000);
        camera.findViewById(R.id.btn_shutter).performClick();
        // Back is pressed during the 2-second countdown. The 3 s that pass afterwards are longer
        // than the countdown, so a capture would have been asked for if back had not stopped it.
        key(camera, KeyEvent.KEYCODE_BACK);
        idleFor(3000);
        assertFalse(pictureAsked());
        assertFalse(camera.isFinishing());
        camera.findViewById(R.id.btn_shutter).performClick();
        // A full "21" shows that the cancelled countdown left no state behind.
        assertEquals("21", countDown(camera));
    }

    @Test
    public void switchCameraOpensTheOtherCameraAndShowsWhichOneIsNext() throws Exception {
        CameraActivity camera = openCamera("camera");
        // The screen starts on id 1, the front camera. The switch icon shows the camera the button
        // switches to, not the one in use.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(R.drawable.icon_backcamera, icon(camera, R.id.change_camera));
        camera.findViewById(R.id.change_camera).performClick();
        until(() -> camera.findViewById(R.id.flash).getVisibility() == View.VISIBLE);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // The default of 1 differs from the expected 0, so this passes only if the switch stored
        // the back camera under "CameraType".
        assertEquals(0, Preferences.getInt(camera, "CameraType", 1));
        assertEquals(R.drawable.icon_frontcamera, icon(camera, R.id.change_camera));
        Start.screen(camera, "camera-back");
    }

    /** The back camera's own preview size is applied, not the one chosen for the front camera. */
    @Test
    public void switchWaitsForTheNewCameraPreviewSize() throws Exception {
        cameras();
        // Only the back camera is limited to 1280 by 720. The front camera keeps its default list,
        // from which 640 wide is chosen.
        previewSizes(0, 1280, 720);
        CameraActivity camera = openCamera("camera");
        assertEquals(640, device().getParameters().getPreviewSize().width);
        camera.findViewById(R.id.change_camera).performClick();
        until(() -> camera.findViewById(R.id.flash).getVisibility() == View.VISIBLE);
        // If the size chosen for the front camera were reused, the width here would still be 640.
        assertEquals(1280, device().getParameters().getPreviewSize().width);
    }

    /** Of the sizes with the view's ratio, the one whose height is nearest the screen's short side (480 px) is taken. */
    @Test
    public void previewSizeOfTheViewRatioNearestTheScreen() throws Exception {
        cameras();
        // 352 by 288 is 11:9 and drops out. 640 by 480 and 960 by 720 are both 4:3, with heights
        // 480 and 720, and 480 matches the 480-pixel short side, so 640 wide wins.
        previewSizes(1, 352, 288, 640, 480, 960, 720);
        openCamera("camera");
        assertEquals(640, device().getParameters().getPreviewSize().width);
    }

    /** The flash works on the back camera; the front camera refuses it and nothing changes. */
    @Test
    public void flashTogglesOnTheBackCamera() throws Exception {
        CameraActivity camera = openCamera("camera");
        assertEquals(View.GONE, camera.findViewById(R.id.flash).getVisibility());
        // performClick runs the listener even though the button is gone. The icon after the switch
        // still shows no flash, so this press on the front camera changed nothing.
        camera.findViewById(R.id.flash).performClick();
        camera.findViewById(R.id.change_camera).performClick();
        until(() -> camera.findViewById(R.id.flash).getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.icon_noflash, icon(camera, R.id.flash));
        camera.findViewById(R.id.flash).performClick();
        // Each press alternates the device's flash mode between on and off and changes the icon
        // with it.
        assertEquals(Camera.Parameters.FLASH_MODE_ON, device().getParameters().getFlashMode());
        assertEquals(R.drawable.icon_flash, icon(camera, R.id.flash));
        camera.findViewById(R.id.flash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, device().getParameters().getFlashMode());
        assertEquals(R.drawable.icon_noflash, icon(camera, R.id.flash));
    }

    /** A flash mode the back camera refuses is not shown as set. */
    @Test
    @Config(shadows = FlashRefusingCamera.class)
    public void flashTheCameraRefusesStaysOff() throws Exception {
        CameraActivity camera = openCamera("camera");
        camera.findViewById(R.id.change_camera).performClick();
        until(() -> camera.findViewById(R.id.flash).getVisibility() == View.VISIBLE);
        camera.findViewById(R.id.flash).performClick();
        // The refused "on" leaves the icon at no-flash, so the icon follows what the device
        // accepted.
        assertEquals(R.drawable.icon_noflash, icon(camera, R.id.flash));
    }

    /** Away on the front camera, the back camera forgets its flash and zoom, as a released camera does; reopened, it takes the flash its icon shows and zoom starts from its level. */
    @Test
    public void aReopenedCameraTakesTheShownFlashAndStartsUnzoomed() throws Exception {
        CameraActivity camera = openCamera("camera");
        View preview = camera.findViewById(R.id.camera_surfaceView);
        camera.findViewById(R.id.change_camera).performClick();
        until(() -> camera.findViewById(R.id.flash).getVisibility() == View.VISIBLE);
        camera.findViewById(R.id.flash).performClick();
        // The back camera is zoomed to 6 and its flash turned on before the switch away.
        pinch(preview);
        camera.findViewById(R.id.change_camera).performClick();
        until(() -> camera.findViewById(R.id.flash).getVisibility() == View.GONE);
        // Opening id 0 from the test writes flash off and zoom 0 into the back camera, as a
        // released camera would lose them. The camera is released again so the app can reopen it.
        Camera back = Camera.open(0);
        Camera.Parameters parameters = back.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        parameters.setZoom(0);
        back.setParameters(parameters);
        back.release();
        camera.findViewById(R.id.change_camera).performClick();
        until(() -> camera.findViewById(R.id.flash).getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.icon_flash, icon(camera, R.id.flash));
        assertEquals(Camera.Parameters.FLASH_MODE_ON, device().getParameters().getFlashMode());
        pinch(preview);
        // A second pinch gives 6, not 12, so the zoom counted up from the device's level 0 rather
        // than from the earlier 6.
        assertEquals(6, device().getParameters().getZoom());
    }

    /** Two fingers 100 px apart spread to 200 px: zoom goes up 6. */
    static void pinch(View preview) {
        touch(preview, MotionEvent.ACTION_DOWN, 200, 300);
        // ACTION_POINTER_DOWN, with index 1 in the pointer-index bits, means a second finger went
        // down. The move then spreads the fingers 50 px each way, and the ups lift them in reverse
        // order.
        touch(preview, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 300, 300, 300);
        touch(preview, MotionEvent.ACTION_MOVE, 150, 300, 350, 300);
        touch(preview, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 300, 350, 300);
        touch(preview, MotionEvent.ACTION_UP, 150, 300);
    }

    /** A phone with only a back camera: the front camera asked for falls back to it, and its photo is recorded as a back-camera shot. */
    @Test
    public void onlyABackCameraRecordsABackCameraPhoto() throws Exception {
        // Only id 0 exists, facing back, and no zoom parameters are set. The screen asks for the
        // front camera by default and has to fall back to this one.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        EntryActivity home = HomeJobsTest.home("home");
        home.findViewById(R.id.btn_camera).performClick();
        CameraActivity camera = (CameraActivity) Start.open(shadowOf(home).getNextStartedActivity(), "camera-back-only");
        // Opened on the back camera, which has a flash.
        until(() -> camera.findViewById(R.id.flash).getVisibility() == View.VISIBLE);
        // No null check here: the tip is expected on a first use.
        camera.findViewById(R.id.tip_button).performClick();
        idleFor(1000);
        camera.findViewById(R.id.btn_shutter).performClick();
        developedPhoto(camera, HomeJobsTest.jpeg(Color.GREEN));
        assertEquals(CameraFacing.BACK_CAMERA, AppState.cameraType);
    }

    /** Paused and resumed before the pause's stop has run: the preview comes back and the shutter captures. */
    @Test
    public void aQuickPauseAndResumeKeepsThePreview() throws Exception {
        cameras();
        EntryActivity home = HomeJobsTest.home("home");
        home.findViewById(R.id.btn_camera).performClick();
        // Building through an ActivityController lets the test pause and resume the activity
        // directly. setup takes it through create, start and resume.
        ActivityController<CameraActivity> controller =
                Robolectric.buildActivity(CameraActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        Start.settle();
        CameraActivity camera = opened(controller.get(), "camera");
        // pause and resume run back to back, with no looper idle between them. Work the pause
        // posted has not run when resume starts, and waiting for a non-null device covers the
        // reopen.
        controller.pause().resume();
        until(() -> device() != null);
        Start.settle();
        idleFor(1000);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.camera_surfaceView).getVisibility());
        camera.findViewById(R.id.btn_shutter).performClick();
        // With the countdown off by default, a shutter press asks for the picture at once.
        assertTrue(pictureAsked());
    }

    /** A pinch, then the buttons and the bar go on from the pinched zoom (max 30, a tenth a step). */
    @Test
    public void zoomByPinchButtonsAndSeekBar() throws Exception {
        CameraActivity camera = openCamera("camera");
        View preview = camera.findViewById(R.id.camera_surfaceView);
        SeekBar bar = camera.findViewById(R.id.zoom_seekbar);
        touch(preview, MotionEvent.ACTION_DOWN, 200, 300);
        touch(preview, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 300, 300, 300);
        // The zoom controls appear as soon as the second finger is down, before any move.
        assertEquals(View.VISIBLE, camera.findViewById(R.id.zoom_layout).getVisibility());
        touch(preview, MotionEvent.ACTION_MOVE, 150, 300, 350, 300);
        assertEquals(6, device().getParameters().getZoom());
        assertEquals(6, bar.getProgress());
        touch(preview, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 300, 350, 300);
        touch(preview, MotionEvent.ACTION_UP, 150, 300);
        // The finger lifts that end a pinch are not treated as a tap, so no capture is asked for.
        assertFalse(pictureAsked());

        View zoomIn = camera.findViewById(R.id.zoom_in);
        // Holding zoom-in for 100 ms gives exactly one step: 6 becomes 7.
        touch(zoomIn, MotionEvent.ACTION_DOWN, 10, 10);
        idleFor(100);
        touch(zoomIn, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(7, device().getParameters().getZoom());
        assertEquals(7, bar.getProgress());

        // The step a key press moves is the SeekBar's key increment, so only a rise is asserted.
        // The device zoom must follow the bar's value.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        int barZoom = bar.getProgress();
        assertTrue(barZoom > 7);
        assertEquals(barZoom, device().getParameters().getZoom());

        View zoomOut = camera.findViewById(R.id.zoom_out);
        touch(zoomOut, MotionEvent.ACTION_DOWN, 10, 10);
        idleFor(100);
        touch(zoomOut, MotionEvent.ACTION_UP, 10, 10);
        // Zoom-out counts down from the bar's value, not from the 7 the button had set, so button
        // and bar share one zoom level.
        assertEquals(barZoom - 1, device().getParameters().getZoom());
    }

    /** An upward drag raises the exposure a step per 10 px, through the chain's screen blend. */
    @Test
    public void exposureDragBrightensThePreview() throws Exception {
        CameraActivity camera = openCamera("camera");
        View preview = camera.findViewById(R.id.camera_surfaceView);
        touch(preview, MotionEvent.ACTION_DOWN, 240, 300);
        touch(preview, MotionEvent.ACTION_MOVE, 240, 250);
        // The blend is read after the first 50 px move, so the identity check further down proves
        // that the second move reused it.
        ScreenBlendFilter blend = (ScreenBlendFilter) chain(camera).get(0);
        touch(preview, MotionEvent.ACTION_MOVE, 240, 200);
        touch(preview, MotionEvent.ACTION_UP, 240, 200);
        assertEquals(60, ((SeekBar) camera.findViewById(R.id.exposure_seekbar)).getProgress());
        assertEquals(0.1f, AppState.cameraProperties.getExposure(), 1e-6f);
        // The same filter takes the new strength; the chain is not rebuilt.
        assertTrue(blend == chain(camera).get(0));
        // The blend's private opacity equals the stored exposure of 0.1 after the 100 px drag.
        assertEquals(0.1f, (float) ReflectionHelpers.getField(blend, "opacity"), 1e-6f);
        assertFalse(pictureAsked());
    }

    @Test
    public void filterListPicksAFilterAndItsStrength() throws Exception {
        CameraActivity camera = openCamera("camera");
        camera.findViewById(R.id.btn_filters).performClick();
        // Half a second lets the filter panel appear before the screenshot and the list lookup.
        idleFor(500);
        Start.screen(camera, "camera-filters");
        RecyclerView list = camera.findViewById(R.id.filter_list_view);
        // Adapter position 3 selects filter index 3, so list positions and filter indexes match
        // here.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(3, AppState.cameraProperties.getFilterIndex());
        MaskBlendFilterGroup filter = (MaskBlendFilterGroup) chain(camera).get(chain(camera).size() - 1);

        SeekBar alpha = camera.findViewById(R.id.filter_alpha_seekbar);
        // One DPAD_LEFT lowers the strength below 10. For example, a strength of 9 shows "90%" and
        // gives the group's second filter a mix of 1 - 9 / 10 = 0.1.
        alpha.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        shadowOf(Looper.getMainLooper()).idle();
        int strength = alpha.getProgress();
        assertTrue(strength < 10);
        assertEquals(strength, AppState.cameraProperties.getFilterAlpha());
        assertEquals(strength * 10 + "%", ((TextView) camera.findViewById(R.id.filter_alpha_textview)).getText().toString());
        Object blend = filter.getFilters().get(1);
        assertEquals(1 - strength / 10f, (float) ReflectionHelpers.getField(blend, "mix"), 1e-6f);

        key(camera, KeyEvent.KEYCODE_BACK);
        idleFor(300);
        // Back removes the panel from the layout, so the lookup returns null, and the screen stays
        // open.
        assertNull(camera.findViewById(R.id.filter_list_view));
        assertFalse(camera.isFinishing());
    }

    @Test
    public void swipeAndRandomPickFilters() throws Exception {
        CameraActivity camera = openCamera("camera");
        View preview = camera.findViewById(R.id.camera_surfaceView);
        String[] names = camera.getResources().getStringArray(R.array.filter_names);
        TextView name = camera.findViewById(R.id.filter_name_text);
        touch(preview, MotionEvent.ACTION_DOWN, 300, 300);
        // A 100 px drag from right to left selects the next filter, index 1. The opposite drag
        // below returns to index 0.
        touch(preview, MotionEvent.ACTION_MOVE, 200, 300);
        touch(preview, MotionEvent.ACTION_UP, 200, 300);
        assertEquals(1, AppState.cameraProperties.getFilterIndex());
        assertEquals(names[1], name.getText().toString());
        touch(preview, MotionEvent.ACTION_DOWN, 200, 300);
        touch(preview, MotionEvent.ACTION_MOVE, 300, 300);
        touch(preview, MotionEvent.ACTION_UP, 300, 300);
        assertEquals(0, AppState.cameraProperties.getFilterIndex());

        camera.findViewById(R.id.btn_random).performClick();
        int picked = AppState.cameraProperties.getFilterIndex();
        // The random pick is asserted to be neither 0 nor the previous pick. The shown name comes
        // from R.array.filter_names at the same index.
        assertNotEquals(0, picked);
        assertEquals(names[picked], name.getText().toString());
        camera.findViewById(R.id.btn_random).performClick();
        assertNotEquals(picked, AppState.cameraProperties.getFilterIndex());
        assertFalse(pictureAsked());
    }

    @Test
    public void darkCornerAndSmoothToggles() throws Exception {
        CameraActivity camera = openCamera("camera");
        assertTrue(AppState.cameraProperties.isSmooth());
        camera.findViewById(R.id.btn_dark_corner).performClick();
        assertTrue(AppState.cameraProperties.isDarkCorner());
        assertEquals(R.drawable.ic_vintage_on, icon(camera, R.id.btn_dark_corner));
        // Turning dark corner on adds a GPUImageMultiplyBlendFilter to the chain, and turning
        // smoothing off removes exactly one filter.
        assertTrue(chain(camera).stream().anyMatch(f -> f instanceof GPUImageMultiplyBlendFilter));
        int smoothChain = chain(camera).size();
        camera.findViewById(R.id.btn_smooth).performClick();
        assertFalse(AppState.cameraProperties.isSmooth());
        assertEquals(R.drawable.ic_smooth, icon(camera, R.id.btn_smooth));
        assertEquals(smoothChain - 1, chain(camera).size());
        // Both are kept when a photo is taken.
        camera.findViewById(R.id.btn_shutter).performClick();
        developedPhoto(camera, HomeJobsTest.jpeg(Color.GRAY));
        // Each default is the opposite of the expected value, so these pass only if the capture
        // wrote both preferences.
        assertTrue(Preferences.getBoolean(camera, "UseDarkCorner", false));
        assertFalse(Preferences.getBoolean(camera, "UseSmooth", true));
    }

    /** With the camera as home, the app opens on the camera, whose album button shows and opens the gallery. */
    @Test
    public void albumButtonOpensAPickedPhoto() throws Exception {
        cameras();
        // galleryPhoto prepares a gallery picture, and the album button waits until it shows a
        // drawable. With the camera as home, home starts the camera screen without a button press.
        HomeJobsTest.galleryPhoto();
        Preferences.setCameraAsDefault(Start.device(), true);
        EntryActivity home = HomeJobsTest.home("home");
        CameraActivity camera = opened((CameraActivity) Start.open(shadowOf(home).getNextStartedActivity(), "camera-home"), "camera-home");
        ImageView album = camera.findViewById(R.id.btn_album);
        until(() -> album.getDrawable() != null);
        assertTrue(album.isEnabled() && album.getVisibility() == View.VISIBLE);
        ShadowActivity.IntentForResult pick = HomeJobsTest.clickForResult(camera, album);
        // The pick is started for result with request code 2. The result is then delivered by hand
        // as a content Uri, and that same Uri must reach the editor.
        assertEquals(2, pick.requestCode);
        Uri picked = Uri.parse("content://media/external/images/media/9");
        shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, HomeJobsTest.editorIntent(camera).getParcelableExtra("uri"));
        assertEquals(AppState.PhotoSource.GALLERY, AppState.source);
    }

    @Test
    public void settingButtonWithCameraAsHomeOpensSettings() throws Exception {
        cameras();
        Preferences.setCameraAsDefault(Start.device(), true);
        EntryActivity home = HomeJobsTest.home("home");
        CameraActivity camera = opened((CameraActivity) Start.open(shadowOf(home).getNextStartedActivity(), "camera-home"), "camera-home");
        // With the camera as home, the corner button shows settings; otherwise it shows back, as
        // in the next test. Here it opens SettingActivity and finishes the camera screen.
        assertEquals(R.drawable.ic_setting, icon(camera, R.id.setting));
        camera.findViewById(R.id.setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
        assertTrue(camera.isFinishing());
    }

    @Test
    public void backButtonAndBackKeyReturnHome() throws Exception {
        CameraActivity camera = openCamera("camera");
        assertEquals(R.drawable.icon_back, icon(camera, R.id.setting));
        camera.findViewById(R.id.setting).performClick();
        Intent back = shadowOf(camera).getNextStartedActivity();
        assertEquals(EntryActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(camera.isFinishing());

        // Home is reopened from the intent the back button produced, so the back key is then tried
        // on a fresh camera screen.
        EntryActivity home = (EntryActivity) Start.open(back, "home");
        home.findViewById(R.id.btn_camera).performClick();
        CameraActivity again = opened((CameraActivity) Start.open(shadowOf(home).getNextStartedActivity(), "camera"), "camera");
        key(again, KeyEvent.KEYCODE_BACK);
        assertEquals(EntryActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** A camera another app holds: three reopen attempts, then home, whose camera button takes the system camera. */
    @Test
    @Config(shadows = BusyCamera.class)
    public void threeFailedOpensLeadHomeToTheSystemCamera() throws Exception {
        // Only camera info is registered, and BusyCamera makes every open throw. The screen gives
        // up and finishes on its own.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        EntryActivity home = HomeJobsTest.home("home");
        home.findViewById(R.id.btn_camera).performClick();
        CameraActivity camera = (CameraActivity) Start.open(shadowOf(home).getNextStartedActivity(), "camera-busy");
        until(camera::isFinishing);
        Intent next = shadowOf(camera).getNextStartedActivity();
        // The home intent carries UseSystemCamera, and home's camera button then asks the system
        // camera through ACTION_IMAGE_CAPTURE for a result.
        assertTrue(next.getBooleanExtra("UseSystemCamera", false));
        EntryActivity fallback = (EntryActivity) Start.open(next, "home-system-camera");
        fallback.findViewById(R.id.btn_camera).performClick();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE,
                shadowOf(fallback).getNextStartedActivityForResult().intent.getAction());
    }
}
