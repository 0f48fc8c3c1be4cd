/*
 * Checks three camera rules under Robolectric: how CameraUtils names photos taken in the same
 * second, when it allows the in-app camera, and how MediaSaverImpl's size-limited queue accepts,
 * refuses and reports saves. Each test starts from HomeJobsTest.freshProcess so app statics from
 * another test do not leak in. The queue tests wait on background writes with that class's until
 * and pause, which sleep real time and idle the main looper.
 */
package com.seltavio.beautycamera;

import static com.seltavio.beautycamera.HomeJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;

import com.seltavio.beautycamera.camera.CameraUtils;
import com.seltavio.beautycamera.camera.model.ImageData;
import com.seltavio.beautycamera.camera.saver.MediaSaverImpl;
import com.seltavio.beautycamera.settings.Preferences;
import com.seltavio.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The rules the camera jobs rest on: photo names, when the in-app camera is used, the save queue. */
@RunWith(RobolectricTestRunner.class)
public class CameraRulesTest {

    @Before
    public void setUp() {
        // Resets the app statics shared with HomeJobsTest before each test.
        HomeJobsTest.freshProcess();
    }

    @Test
    public void photosTakenWithinOneSecondGetNumberedNames() {
        // A whole second in milliseconds, so offsets +200, +700 and +900 format to the same
        // HHmmss, and +1100 formats to the next second.
        long second = 1500000000000L;
        // The expected name uses the same pattern and default time zone as the names under test,
        // with IMG as a quoted literal.
        String name = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss").format(new Date(second));
        CameraUtils utils = CameraUtils.getInstance();
        assertEquals(name, utils.nextFileName(second + 200));
        // A second name in the same second gets _1 and a third gets _2.
        assertEquals(name + "_1", utils.nextFileName(second + 700));
        assertEquals(name + "_2", utils.nextFileName(second + 900));
        String next = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss").format(new Date(second + 1000));
        // A new second restarts the count, so the name has no suffix again.
        assertEquals(next, utils.nextFileName(second + 1100));
    }

    /** A camera, a model that is not listed (nor a variant of one), and the preference left on. */
    @Test
    public void inAppCameraNeedsACameraAnUnlistedModelAndThePreference() {
        // With no camera registered on the shadow, the in-app camera stays off whatever the model
        // and preference.
        assertFalse(CameraUtils.isCustomCameraEnabled());
        // Once camera 0 is registered, the default model and preference allow it.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        assertTrue(CameraUtils.isCustomCameraEnabled());
        // The listed model and a longer name starting with it are both refused, so the match is by
        // prefix.
        for (String model : new String[]{"GT-S5301", "GT-S5301L"}) {
            ShadowBuild.setModel(model);
            assertFalse(model, CameraUtils.isCustomCameraEnabled());
        }
        // A shorter name that only begins a listed model is allowed, so the listed entry must be a
        // prefix of the model and not the reverse.
        ShadowBuild.setModel("GT-S53");
        assertTrue(CameraUtils.isCustomCameraEnabled());
        // Turning the CustomCamera preference off disables the camera even for an allowed model.
        Preferences.putBoolean(RuntimeEnvironment.getApplication(), "CustomCamera", false);
        assertFalse(CameraUtils.isCustomCameraEnabled());
        // A null list or a null model gives false.
        assertFalse(CameraUtils.matchesAnyPrefix(null, "GT-S5301"));
        assertFalse(CameraUtils.matchesAnyPrefix(CameraUtils.blacklistedModels, null));
    }

    /**
     * The byte array's length is the image's size, so the queue limits can be reached without real
     * photos. The name becomes the file name in the cache dir.
     */
    static ImageData image(String name, int size) {
        ImageData image = new ImageData();
        image.setName(name);
        image.setData(new byte[size]);
        return image;
    }

    /** Images queued past 30 MiB are refused until the queued ones are written. */
    @Test
    public void saveQueueRefusesImagesWhileFull() throws Exception {
        // Two 16 MiB images queue 32 MiB, which is past the 30 MiB limit, so the queue reports
        // full straight after.
        MediaSaverImpl saver = new MediaSaverImpl();
        List<String> saved = new ArrayList<>();
        saver.save(image("a", 16 << 20), saved::add);
        saver.save(image("b", 16 << 20), saved::add);
        assertTrue(saver.isQueueFull());
        // Offered while the queue is full, c is refused, so it is never written and its callback
        // never fires.
        saver.save(image("c", 1), saved::add);
        until(() -> saved.size() == 2);
        // Gives the writer real time, so a stray third callback would show up in the count below.
        HomeJobsTest.pause();
        assertEquals(2, saved.size());
        // Once both writes finish, their bytes leave the queue and it accepts again.
        assertFalse(saver.isQueueFull());
        File cache = FileUtils.getCacheDir(RuntimeEnvironment.getApplication());
        assertTrue(saved.contains(new File(cache, "b").getAbsolutePath()));
        assertFalse(new File(cache, "c").exists());
        // d is offered after the queue drained, so it is written and brings the count to three.
        saver.save(image("d", 1), saved::add);
        until(() -> saved.size() == 3);
    }

    /** A failed write reports no path and leaves the queue as it was. */
    @Test
    public void failedSaveReportsNullAndFreesItsPlace() throws Exception {
        MediaSaverImpl saver = new MediaSaverImpl();
        List<String> saved = new ArrayList<>();
        // The test expects this image's write to fail.
        saver.save(image("", 30 << 20), saved::add);
        until(() -> saved.size() == 1);
        assertNull(saved.get(0));
        // The failed image's 30 MiB no longer counts, so the queue is not full.
        assertFalse(saver.isQueueFull());
        saver.save(image("e", 1), saved::add);
        until(() -> saved.size() == 2);
        // A successful save reports the absolute path of a cache-dir file named after the image.
        assertEquals(new File(FileUtils.getCacheDir(RuntimeEnvironment.getApplication()), "e").getAbsolutePath(), saved.get(1));
    }
}
