/*
 * Drives the beautify editor, BeautyCameraActivity, through its layouts and checks three results:
 * the filters ShadowGpuRenderer recorded, the pixels of the shown and saved bitmaps, and the
 * Bundle from onSaveInstanceState. setUp gives AsyncTask a one-thread executor that done() can
 * watch until it is idle and empty. Every UI helper (tap, tapItem, slide, back) ends with done(),
 * so an assertion sees the work its action started. Test photos come from photo(): a blue JPEG
 * with a red top-left quarter whose new place shows turns, flips and EXIF handling. editor() opens
 * an activity and waits until it shows a picture, finishes or shows a dialog.
 */
package com.seltavio.beautycamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.seltavio.beautycamera.beautify.entity.CropProperties;
import com.seltavio.beautycamera.camera.CameraFacing;
import com.seltavio.beautycamera.camera.entity.CameraProperties;
import com.seltavio.beautycamera.filter2.AdjustFilterGroup;
import com.seltavio.beautycamera.filter2.EffectColorFilter;
import com.seltavio.beautycamera.filter2.FilterGroupBase;
import com.seltavio.beautycamera.filter2.FlareGpuFilter;
import com.seltavio.beautycamera.filter2.MaskBlendFilterGroup;
import com.seltavio.beautycamera.filter2.ScreenBlendFilter;
import com.seltavio.beautycamera.settings.AppState;
import com.seltavio.beautycamera.settings.Preferences;
import com.seltavio.beautycamera.ui.AnimCircleView;
import com.seltavio.util.FileUtils;
import com.seltavio.util.StorageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMultiplyBlendFilter;

/**
 * The beautify editor's jobs, run as a user runs them: taps, slides and keys on the views the
 * layouts show. The renderer passes pictures through, so the GPU work is checked on the filters
 * the app hands it (ShadowGpuRenderer) and the CPU work (crop, turn, flip) on the pixels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGpuRenderer.class, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
public class BeautifyJobsTest {
    private static final int RED = 0xFFFF0000;
    // The flare strip's thumbnails in the order of its rows 1 to 11.
    private static final int[] FLARES = {R.drawable.thumbnail_texture_01, R.drawable.thumbnail_texture_02,
            R.drawable.thumbnail_texture_03, R.drawable.thumbnail_texture_04, R.drawable.thumbnail_texture_08,
            R.drawable.thumbnail_texture_05, R.drawable.thumbnail_texture_06, R.drawable.thumbnail_texture_07,
            R.drawable.thumbnail_texture_09, R.drawable.thumbnail_texture_10, R.drawable.thumbnail_texture_11};
    // The app's AsyncTasks run here, one at a time as on a device, so a test can wait for them.
    private static ThreadPoolExecutor tasks;
    private Application app;

    @Before
    public void setUp() {
        // The external storage is mounted and the storage info refreshed, so saving works unless a
        // test changes them.
        app = Start.device();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StorageUtils.updateStorageInfo(app);
        // RunTest false skips the first-run renderer measurement. Only
        // firstRunMeasuresTheRendererBeforeEditing turns it back on.
        Preferences.putBoolean(app, "RunTest", false);
        // AppState fields are static and one test sets CAMERA and FRONT_CAMERA, so each test
        // starts again from a gallery photo.
        AppState.source = AppState.PhotoSource.GALLERY;
        AppState.cameraType = CameraFacing.UNKNOWN;
        // Cleared so rendered() finds only filters from this test.
        ShadowGpuRenderer.filters.clear();
        // Core and maximum size are both 1 and the queue is unbounded, so tasks run one after
        // another in submit order. done() reads the active count and the queue of this executor,
        // which is why each test gets a fresh one.
        tasks = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        ShadowPausedAsyncTask.overrideExecutor(tasks);
    }

    // ---- the jobs ----

    @Test
    public void openFromTheHomeScreenCopiesAndShowsThePhoto() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher starts the home screen, which started() finds among the launcher's started
        // activities.
        Activity home = Start.open(started(Start.open(launch, "beautify-launcher"), EntryActivity.class), "beautify-home");
        home.findViewById(R.id.btn_gallery).performClick();
        // The gallery button starts an activity for a result. Its intent is answered below with
        // the picked uri.
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        // The gallery answers with a content uri of a portrait shot stored turned (EXIF 90°).
        Uri picked = stream("content://media/external/images/media/9", photo("picked.jpg", 400, 300, ExifInterface.ORIENTATION_ROTATE_90));
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        BeautyCameraActivity editor = editor(started(home, BeautyCameraActivity.class), "beautify-open");

        assertTrue(new File(FileUtils.getWorkDir(app), ".share").exists());
        Bitmap shown = shown(editor);
        // Portrait, with the red quarter moved from the top left to the top right, as a clockwise
        // quarter turn does.
        assertTrue(shown.getHeight() > shown.getWidth());
        assertTrue(red(shown.getPixel(shown.getWidth() - 1, 0)));
        assertEquals(app.getString(R.string.beauty), text(editor, R.id.title));
    }

    @Test
    public void smoothSliderRendersTheChosenLevel() throws Exception {
        BeautyCameraActivity editor = editor(photo("smooth.jpg", 400, 300, 0), "beautify-smooth");
        View slider = editor.findViewById(R.id.smooth_seekbar);
        slide(slider, 8);

        assertEquals("8", label(slider));
        // The first filter of the last group rendered has the same fragment shader source as an
        // EffectColorFilter built with level 8, so level 8 reached the renderer.
        GPUImageFilter effect = ((FilterGroupBase) rendered(FilterGroupBase.class)).getFilters().get(0);
        assertEquals(param(new EffectColorFilter(8), "fragmentShader"), param(effect, "fragmentShader"));
        assertEquals(8, state(editor).getInt("Smooth"));
    }

    @Test
    public void filterStripWithItsOpacityBar() throws Exception {
        BeautyCameraActivity editor = editor(photo("filter.jpg", 400, 300, 0), "beautify-filter-0");
        tap(editor, R.id.menu_filter);
        RecyclerView strip = (RecyclerView) editor.findViewById(R.id.filter_list_view);
        String[] names = app.getResources().getStringArray(R.array.filter_names);
        // One thumbnail per filter name.
        assertEquals(30, strip.getAdapter().getItemCount());
        assertEquals(30, names.length);
        assertEquals(names[1], text(strip.findViewHolderForAdapterPosition(1).itemView, R.id.filter_name));

        tapItem(editor, R.id.filter_list_view, 3);
        assertEquals(names[3], text(strip.findViewHolderForAdapterPosition(3).itemView, R.id.filter_name));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.filter_alpha_layout).getVisibility());
        assertEquals("100%", text(editor, R.id.filter_alpha_textview));
        // At 100% opacity the blend filter's mix is 0, so mix runs opposite to the bar.
        assertEquals(0f, param(((MaskBlendFilterGroup) rendered(MaskBlendFilterGroup.class)).getFilters().get(1), "mix"));

        slide(editor.findViewById(R.id.filter_alpha_seekbar), 4);
        Start.screen(editor, "beautify-filter-1");
        assertEquals("40%", text(editor, R.id.filter_alpha_textview));
        // Value 4 reads as 40%, 10% per step, and gives mix 1 - 0.4 = 0.6.
        assertEquals(0.6f, (Float) param(((MaskBlendFilterGroup) rendered(MaskBlendFilterGroup.class)).getFilters().get(1), "mix"), 0.001f);
        Bundle state = state(editor);
        assertEquals(3, state.getInt("FilterType"));
        assertEquals(4, state.getInt("FilterAlpha"));
    }

    @Test
    public void flareStripTurnsOnASecondTapAndFades() throws Exception {
        BeautyCameraActivity editor = editor(photo("flare.jpg", 400, 300, 0), "beautify-flare-0");
        tap(editor, R.id.menu_flare);
        // Row 0 plus the 11 flare rows of FLARES.
        assertEquals(12, ((RecyclerView) editor.findViewById(R.id.filter_list_view)).getAdapter().getItemCount());
        tapItem(editor, R.id.filter_list_view, 2);
        Bitmap full = (Bitmap) param(rendered(FlareGpuFilter.class), "bitmap");
        assertEquals("100%", text(editor, R.id.filter_alpha_textview));

        // A second tap on the selected row turns the flare, which shows as FlareRotateDegree 90
        // below.
        tapItem(editor, R.id.filter_list_view, 2);
        slide(editor.findViewById(R.id.filter_alpha_seekbar), 5);
        Start.screen(editor, "beautify-flare-1");
        assertEquals("50%", text(editor, R.id.filter_alpha_textview));
        Bitmap texture = (Bitmap) param(rendered(FlareGpuFilter.class), "bitmap");
        int x = texture.getWidth() / 2, y = texture.getHeight() / 2;
        // At 50% the texture's alpha is scaled by 127/255. For example, a full alpha of 255
        // becomes 127, with a tolerance of 1. >>> 24 takes the alpha byte without sign.
        assertEquals((full.getPixel(x, y) >>> 24) * 127 / 255f, texture.getPixel(x, y) >>> 24, 1f);
        Bundle state = state(editor);
        assertEquals(2, state.getInt("FlareFilterType"));
        assertEquals(90, state.getInt("FlareRotateDegree"));
        assertEquals(5, state.getInt("FlareFilterAlpha"));
    }

    @Test
    public void thumbnailStripsKeepEachRowsThumbnailWhenScrolledWhileLoading() throws Exception {
        BeautyCameraActivity editor = editor(photo("strips.jpg", 400, 300, 0), "beautify-strips");
        for (int menu : new int[]{R.id.menu_flare, R.id.menu_filter}) {
            tap(editor, menu);
            RecyclerView strip = (RecyclerView) editor.findViewById(R.id.filter_list_view);
            Map<Integer, Bitmap> shown = thumbnails(strip);
            // The rows go out and come back while the thumbnails of the rows passed still load.
            CountDownLatch loading = new CountDownLatch(1);
            // Holds the executor's only thread on a latch, so every thumbnail load started by the
            // scrolling waits behind it.
            tasks.execute(() -> {
                try {
                    loading.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
            // The width of one row, taken from the second child.
            int row = strip.getChildAt(1).getWidth();
            // Eight rows right, then eight back, so rows are recycled and reused while their loads
            // are still queued.
            for (int step : new int[]{row, -row}) {
                for (int i = 0; i < 8; i++) {
                    strip.scrollBy(step, 0);
                    Start.settle();
                }
            }
            // Lets the queued loads run. Each row must then show the same bitmap it showed before
            // the scrolling.
            loading.countDown();
            done();
            assertEquals(shown, thumbnails(strip));
        }
    }

    @Test
    @Config(qualifiers = "xxxhdpi")
    public void flareStripOnADenseScreenShowsEachRowsOwnFlareAsItScrolls() throws Exception {
        // A small heap and large thumbnails: the cache keeps only a few flares at a time.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(16);
        BeautyCameraActivity editor = editor(photo("dense.jpg", 400, 300, 0), "beautify-dense");
        tap(editor, R.id.menu_flare);
        RecyclerView strip = (RecyclerView) editor.findViewById(R.id.filter_list_view);
        int row = strip.getChildAt(1).getWidth();
        // Jumps by position, back to the start between jumps.
        for (int flare : new int[]{6, 0, 10, 0, 8}) {
            strip.scrollToPosition(flare);
            assertOwnFlares(strip);
        }
        // Scrolls by whole and half rows both ways, so rows come back partly shown as well as
        // whole.
        strip.scrollBy(2 * row, 0);
        assertOwnFlares(strip);
        strip.scrollBy(3 * row / 2, 0);
        assertOwnFlares(strip);
        strip.scrollToPosition(2);
        assertOwnFlares(strip);
        strip.scrollBy(-3 * row, 0);
        assertOwnFlares(strip);
    }

    @Test
    public void colourAdjustCancelsOrConfirmsEachValue() throws Exception {
        BeautyCameraActivity editor = editor(photo("adjust.jpg", 400, 300, 0), "beautify-adjust-0");
        tap(editor, R.id.menu_color);
        adjust(editor, R.id.btn_brightness, 40, R.id.panel_submit);
        // Contrast is cancelled, so it stays at 25 in the state and renders as contrast 1.0.
        adjust(editor, R.id.btn_contrast, 50, R.id.panel_cancel);
        adjust(editor, R.id.btn_saturation, 10, R.id.panel_submit);
        View slider = adjust(editor, R.id.btn_dark_corner, 60, R.id.panel_submit);
        assertEquals("60", label(slider));

        AdjustFilterGroup colour = (AdjustFilterGroup) rendered(AdjustFilterGroup.class);
        assertEquals(1.0f, param(colour.getFilters().get(1), "contrast"));
        // Saturation 10 renders as 0.4.
        assertEquals(0.4f, (Float) param(colour.getFilters().get(2), "saturation"), 0.001f);
        List<GPUImageFilter> partial = ((FilterGroupBase) rendered(FilterGroupBase.class)).getFilters();
        // Dark corner 60 renders as opacity 0.3 on the first filter of the last plain group, which
        // ends with a multiply blend.
        assertEquals(0.3f, (Float) param(partial.get(0), "opacity"), 0.001f);
        assertTrue(partial.get(partial.size() - 1) instanceof GPUImageMultiplyBlendFilter);
        Bundle state = state(editor);
        assertEquals(40, state.getInt("Brightness"));
        assertEquals(25, state.getInt("Contrast"));
        assertEquals(10, state.getInt("Saturation"));
        assertEquals(60, state.getInt("DarkCorner"));
    }

    @Test
    public void rotateAndFlipTurnTheSharedPhotoAndKeepIt() throws Exception {
        Uri shared = stream("content://media/external/images/media/7", photo("shared.jpg", 400, 300, 0));
        // A photo shared to the editor with ACTION_SEND and EXTRA_STREAM, read through the
        // registered content uri.
        BeautyCameraActivity editor = editor(new Intent(Intent.ACTION_SEND).setClass(app, BeautyCameraActivity.class)
                .setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, shared), "beautify-rotate-0");
        tap(editor, R.id.menu_rotate);
        tap(editor, R.id.btn_rotate);
        Bitmap turned = shown(editor);
        // The 400x300 photo turned clockwise: portrait, with red at the top right.
        assertTrue(turned.getHeight() > turned.getWidth());
        assertTrue(red(turned.getPixel(turned.getWidth() - 1, 0)));

        tap(editor, R.id.btn_flip);
        Start.screen(editor, "beautify-rotate-1");
        Bitmap flipped = shown(editor);
        // A horizontal flip of the turned photo brings the red corner back to the top left.
        assertTrue(red(flipped.getPixel(0, 0)));
        assertFalse(red(flipped.getPixel(flipped.getWidth() - 1, 0)));
        assertTrue(new File(FileUtils.getWorkDir(app), ".share").exists());
        // The last dialog shown is no longer up once the turn and flip are done.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cropScreenTakesARatioAndItsTurn() throws Exception {
        Uri viewed = stream("content://media/external/images/media/8", photo("viewed.jpg", 400, 300, 0));
        // A photo opened with ACTION_VIEW, its uri in the intent's data.
        BeautyCameraActivity editor = editor(new Intent(Intent.ACTION_VIEW).setClass(app, BeautyCameraActivity.class)
                .setDataAndType(viewed, "image/jpeg"), "beautify-crop-0");
        tap(editor, R.id.menu_rotate);
        tap(editor, R.id.btn_crop);
        until(() -> editor.findViewById(R.id.crop_size_list) != null);
        // The next button is not shown while the crop screen is open; it comes back after the crop
        // is confirmed.
        assertNull(editor.findViewById(R.id.next));
        RecyclerView ratios = (RecyclerView) editor.findViewById(R.id.crop_size_list);
        assertEquals(6, ratios.getAdapter().getItemCount());
        // A landscape photo lists the landscape ratios; tapping the chosen one again turns it.
        assertEquals(app.getString(R.string.crop_4_3), text(ratios.findViewHolderForAdapterPosition(3).itemView, R.id.crop_size_title));
        // The first tap picks 4:3. The second tap on the same ratio turns it, and the row then
        // reads 3:4.
        tapItem(editor, R.id.crop_size_list, 3);
        tapItem(editor, R.id.crop_size_list, 3);
        Start.screen(editor, "beautify-crop-1");
        assertEquals(app.getString(R.string.crop_3_4), text(ratios.findViewHolderForAdapterPosition(3).itemView, R.id.crop_size_title));

        tap(editor, R.id.panel_submit);
        Bitmap cropped = shown(editor);
        // 3:4 is 0.75 width to height, within 0.02.
        assertEquals(0.75f, cropped.getWidth() / (float) cropped.getHeight(), 0.02f);
        assertNotNull(editor.findViewById(R.id.next));
        assertTrue(new File(FileUtils.getWorkDir(app), ".share").exists());
        assertTrue(((CropProperties) state(editor).getParcelable("Crop")).hasCropRect());
    }

    @Test
    public void holdingCompareShowsTheOriginal() throws Exception {
        BeautyCameraActivity editor = editor(photo("compare.jpg", 400, 300, 0), "beautify-compare");
        Bitmap after = shown(editor);
        View compare = editor.findViewById(R.id.compare);
        long t = SystemClock.uptimeMillis();
        // Pressing compare shows a different bitmap, the photo before edits.
        compare.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 4, 4, 0));
        done();
        assertNotSame(after, shown(editor));
        // Letting go shows the very same edited bitmap instance again.
        compare.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 4, 4, 0));
        done();
        assertSame(after, shown(editor));
    }

    @Test
    public void saveWritesTheEditedJpegAndOpensTheResultPage() throws Exception {
        // 800x600, so the red quarter is 200x150.
        BeautyCameraActivity editor = editor(photo("save.jpg", 800, 600, 0), "beautify-save-0");
        tap(editor, R.id.menu_rotate);
        tap(editor, R.id.btn_rotate);
        tap(editor, R.id.btn_flip);
        // Ratio position 1 keeps the middle square, per the comment below.
        crop(editor, 1);
        tap(editor, R.id.save);

        Intent result = started(editor, ResultPageActivity.class);
        File saved = new File(result.getData().getPath());
        assertEquals(new File(Preferences.getPhotoSavePath(app)), saved.getParentFile());
        // The name is BC, 8 digits, an underscore, 6 digits and .jpg.
        assertTrue(saved.getName(), saved.getName().matches("BC\\d{8}_\\d{6}\\.jpg"));
        Bitmap jpeg = decode(result);
        // Turned to 600x800 with the red corner back at the top left, then cut to its middle square.
        assertEquals(600, jpeg.getWidth(), 8);
        assertEquals(600, jpeg.getHeight(), 8);
        assertTrue(red(jpeg.getPixel(10, 10)));
        assertFalse(red(jpeg.getPixel(10, 150)));
        assertFalse(red(jpeg.getPixel(590, 10)));
        assertEquals(90, result.getIntExtra("Rotate", 0));
        assertTrue(editor.isFinishing());
        Start.open(result, "beautify-save-1");
    }

    @Test
    public void nextAndBackFromImageEditOrTheResultPageKeepEverySetting() throws Exception {
        BeautyCameraActivity editor = editor(photo("next.jpg", 400, 300, 0), "beautify-next-0");
        slide(editor.findViewById(R.id.smooth_seekbar), 7);
        tap(editor, R.id.menu_filter);
        tapItem(editor, R.id.filter_list_view, 4);
        slide(editor.findViewById(R.id.filter_alpha_seekbar), 6);
        tap(editor, R.id.menu_flare);
        // Tapped twice, so the flare is chosen and then turned.
        tapItem(editor, R.id.filter_list_view, 3);
        tapItem(editor, R.id.filter_list_view, 3);
        slide(editor.findViewById(R.id.filter_alpha_seekbar), 8);
        tap(editor, R.id.menu_color);
        adjust(editor, R.id.btn_brightness, 30, R.id.panel_submit);
        adjust(editor, R.id.btn_contrast, 20, R.id.panel_submit);
        adjust(editor, R.id.btn_saturation, 35, R.id.panel_submit);
        adjust(editor, R.id.btn_dark_corner, 70, R.id.panel_submit);
        tap(editor, R.id.menu_rotate);
        tap(editor, R.id.btn_rotate);
        tap(editor, R.id.btn_flip);
        crop(editor, 1);
        // A snapshot of every setting, compared after each round trip.
        Bundle settings = state(editor);

        tap(editor, R.id.next);
        Intent next = started(editor, ImageEditActivity.class);
        // The editor hands on its working file, named ".BC", together with its settings as extras.
        assertEquals(".BC", new File(next.getData().getPath()).getName());
        assertSameSettings(settings, next.getExtras());
        Activity imageEdit = Start.open(next, "beautify-next-1");
        // Back from image edit starts the editor again with the same settings.
        back(imageEdit);
        BeautyCameraActivity again = editor(started(imageEdit, BeautyCameraActivity.class), "beautify-next-2");
        assertSameSettings(settings, state(again));

        // Saving, then pressing back on the result page, must also start the editor with the same
        // settings.
        tap(again, R.id.save);
        Activity resultPage = Start.open(started(again, ResultPageActivity.class), "beautify-next-3");
        back(resultPage);
        BeautyCameraActivity last = editor(started(resultPage, BeautyCameraActivity.class), "beautify-next-4");
        assertSameSettings(settings, state(last));
    }

    @Test
    public void backKeyCancelsThePanelThenAsksOrWarnsBeforeLeaving() throws Exception {
        // With "clicked save" false, leaving asks in a dialog instead of showing the discard
        // toast.
        Preferences.setClickSave(app, false);
        BeautyCameraActivity editor = editor(photo("back.jpg", 400, 300, 0), "beautify-back-0");
        tap(editor, R.id.menu_color);
        tap(editor, R.id.btn_saturation);
        slide(editor.findViewById(R.id.panel_seekbar), 5);
        // Back first closes the open panel, dropping the unconfirmed saturation: the menu is back
        // and the value is still 25.
        back(editor);
        assertNotNull(editor.findViewById(R.id.menu_color));
        assertEquals(25, state(editor).getInt("Saturation"));

        // The save button pulses until the dialog goes; frames then run only as the clock moves.
        ShadowChoreographer.setPaused(true);
        // With the panel closed, Back shows the leave dialog and the pulsing circle.
        back(editor);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.circle_view).getVisibility());
        Start.screen(editor, "beautify-back-1");
        // The negative button leaves for the home screen.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        done();
        assertNotNull(started(editor, EntryActivity.class));
        // The pulse stops with the dialog.
        AnimCircleView circle = (AnimCircleView) editor.findViewById(R.id.circle_view);
        // Settling runs no more frames of the circle, so its progress stays where it was.
        float pulse = circle.getAnimationProgress();
        Start.settle();
        assertEquals(pulse, circle.getAnimationProgress(), 0f);

        // Once the user has saved, an edited photo warns on the first Back and leaves on the second.
        BeautyCameraActivity edited = editor(photo("back2.jpg", 400, 300, 0), "beautify-back-2");
        slide(edited.findViewById(R.id.smooth_seekbar), 2);
        Preferences.setClickSave(app, true);
        // Edited and "clicked save" true: the first Back shows a toast and keeps the editor open,
        // and the second Back finishes it.
        back(edited);
        assertEquals(app.getString(R.string.exit_app_discard_edit_warn), ShadowToast.getTextOfLatestToast());
        assertFalse(edited.isFinishing());
        back(edited);
        assertTrue(edited.isFinishing());
    }

    @Test
    public void firstRunMeasuresTheRendererBeforeEditing() throws Exception {
        Preferences.putBoolean(app, "RunTest", true);
        // -1 marks the measurement as not yet taken.
        Preferences.putLong(app, "TestTime", -1);
        // A gallery photo: its copy may be done before the editor's screen is.
        Uri picked = stream("content://media/external/images/media/5", photo("first.jpg", 400, 300, 0));
        BeautyCameraActivity editor = editor(new Intent(app, BeautyCameraActivity.class).putExtra("uri", picked), "beautify-first");
        // The editor clears RunTest once the measurement is done and stores a time of 0 or more.
        until(() -> !Preferences.getBoolean(app, "RunTest", true));
        done();
        assertTrue(Preferences.getLong(app, "TestTime", -1) >= 0);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Compares the exact class, so only plain AlertDialogs count, not subclasses.
            assertFalse(dialog.isShowing() && dialog.getClass() == AlertDialog.class);
        }
        assertNotNull(shown(editor));
    }

    // ---- the rules they rest on ----

    @Test
    public void anUnreadablePhotoShowsItsCodeAndGoesHome() throws Exception {
        // Text bytes in a .jpg file, so decoding fails.
        File broken = new File(app.getCacheDir(), "broken.jpg");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a picture".getBytes());
        }
        BeautyCameraActivity editor = editor(broken, "beautify-unreadable");
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        // The error dialog's message contains the code 1500, and its positive button goes home.
        assertTrue(text(error.getWindow().getDecorView(), android.R.id.message).contains("1500"));
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        done();
        assertNotNull(started(editor, EntryActivity.class));
    }

    @Test
    public void aNewPhotoDoesNotShowTheWorkFilesOfTheLastOne() throws Exception {
        editor(photo("first.jpg", 400, 300, 0), "beautify-new-0");
        // The next one is taller than wide: a stale landscape preview would show instead.
        BeautyCameraActivity editor = editor(photo("second.jpg", 300, 400, 0), "beautify-new-1");
        // Taller than wide, as the new photo is.
        assertTrue(shown(editor).getHeight() > shown(editor).getWidth());
    }

    @Test
    public void aCameraShotStartsFromTheCameraSettingsAPhotoToEditFromTheDefaults() throws Exception {
        // Camera settings: filter 5, opacity 6, exposure 0.2 and dark corner on.
        CameraProperties camera = new CameraProperties();
        camera.setFilterIndex((byte) 5);
        camera.setFilterAlpha(6);
        camera.setExposure(0.2f);
        camera.setDarkCorner(true);
        AppState.source = AppState.PhotoSource.CAMERA;
        AppState.cameraProperties = camera;
        AppState.cameraType = CameraFacing.FRONT_CAMERA;
        File shot = photo("shot.jpg", 400, 300, 0);
        BeautyCameraActivity editor = editor(shot, "beautify-camera");
        Bundle state = state(editor);
        assertEquals(5, state.getInt("FilterType"));
        assertEquals(6, state.getInt("FilterAlpha"));
        // Exposure 0.2 gives brightness 35, against the default of 25. Dark corner on gives 50.
        assertEquals(35, state.getInt("Brightness"));
        assertEquals(50, state.getInt("DarkCorner"));
        // A front camera shot is mirrored.
        assertTrue(red(shown(editor).getPixel(shown(editor).getWidth() - 1, 0)));

        // The same photo opened for editing is taken as a gallery photo.
        BeautyCameraActivity gallery = editor(new Intent(app, PhotoEditActivity.class).putExtra("uri", Uri.fromFile(shot)), "beautify-photo-edit");
        // AppState still says CAMERA, yet through PhotoEditActivity the photo takes the defaults
        // and is not mirrored: red stays at the top left.
        assertEquals(0, state(gallery).getInt("FilterType"));
        assertEquals(25, state(gallery).getInt("Brightness"));
        assertTrue(red(shown(gallery).getPixel(0, 0)));
    }

    @Test
    public void saveNeedsMountedStorageWithRoom() throws Exception {
        BeautyCameraActivity editor = editor(photo("nosave.jpg", 400, 300, 0), "beautify-nosave");
        // With storage unmounted, saving shows code 2100.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        tap(editor, R.id.save);
        assertSaveError(editor, "2100");

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mounted, but the storage directory does not exist once the info is refreshed, so saving
        // shows code 2101.
        ShadowEnvironment.setExternalStorageDirectory(new File(app.getCacheDir(), "gone").toPath());
        StorageUtils.updateStorageInfo(app);
        tap(editor, R.id.save);
        assertSaveError(editor, "2101");
    }

    @Test
    public void slowDevicesExportSmallerAndRenderOnRelease() throws Exception {
        File big = photo("big.jpg", 2000, 1500, 0);
        // Saved widths for a 2000-wide photo: TestTime 0 gives 2000, 2000 gives 1000 and 4000
        // gives 500.
        assertEquals(2000, savedWidth(big, 0));
        assertEquals(1000, savedWidth(big, 2000));
        assertEquals(500, savedWidth(big, 4000));

        // A slow device renders a slider's value only when it is let go.
        BeautyCameraActivity editor = editor(big, "beautify-slow");
        // Cleared after opening, so only renders caused by the slider count.
        ShadowGpuRenderer.filters.clear();
        SeekBar bar = (SeekBar) editor.findViewById(R.id.smooth_seekbar).findViewById(R.id.seekbar);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 4f, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, bar.getWidth() / 3f, bar.getHeight() / 2f, 0));
        // A press and a move without letting go: nothing rendered.
        done();
        assertTrue(ShadowGpuRenderer.filters.isEmpty());
        // Letting go renders the value.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, bar.getWidth() / 3f, bar.getHeight() / 2f, 0));
        done();
        assertFalse(ShadowGpuRenderer.filters.isEmpty());
    }

    // ---- helpers ----

    private int savedWidth(File photo, long testTime) throws Exception {
        // Set before the editor opens.
        Preferences.putLong(app, "TestTime", testTime);
        BeautyCameraActivity editor = editor(photo, "beautify-size-" + testTime);
        tap(editor, R.id.save);
        // The width of the JPEG the result page intent points to.
        return decode(started(editor, ResultPageActivity.class)).getWidth();
    }

    private void assertSaveError(BeautyCameraActivity editor, String code) throws Exception {
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(text(error.getWindow().getDecorView(), android.R.id.message).contains(code));
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        done();
        // Dismissing the error leaves the editor open, with no result page started and the picture
        // still shown.
        assertNull(started(editor, ResultPageActivity.class));
        assertNotNull(editor.findViewById(R.id.save));
        assertNotNull(shown(editor));
    }

    /** The next activity this one started of a class, passing over others (the ad screen). */
    private static Intent started(Activity activity, Class<? extends Activity> type) {
        // Consumes started activities in order until one of the given class. Those passed over are
        // dropped, intents without a component are skipped, and null means none matched.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    private static Bitmap decode(Intent result) throws Exception {
        // Reads the file at the result's data path. decodeStream gives null if the bytes are not
        // an image.
        try (FileInputStream in = new FileInputStream(result.getData().getPath())) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static void assertSameSettings(Bundle expected, Bundle actual) {
        for (String key : new String[]{"FilterType", "FilterAlpha", "FlareFilterType", "FlareRotateDegree",
                "FlareFilterAlpha", "Smooth", "Brightness", "Contrast", "Saturation", "DarkCorner", "Rotate"}) {
            assertEquals(key, expected.getInt(key), actual.getInt(key));
        }
        assertEquals(expected.getBoolean("FlipHorizontal"), actual.getBoolean("FlipHorizontal"));
        assertEquals(expected.getBoolean("FlipVertical"), actual.getBoolean("FlipVertical"));
        assertEquals(expected.getParcelable("FilePath"), actual.getParcelable("FilePath"));
        // Crop is compared by its rectangle.
        assertEquals(((CropProperties) expected.getParcelable("Crop")).getCropRect(),
                ((CropProperties) actual.getParcelable("Crop")).getCropRect());
    }

    private File photo(String name, int width, int height, int orientation) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A blue fill whose red channel is far below red()'s limit of 200.
        bitmap.eraseColor(0xFF3366CC);
        // A red top left quarter shows where the photo's corner went.
        for (int x = 0; x < width / 4; x++) {
            for (int y = 0; y < height / 4; y++) {
                bitmap.setPixel(x, y, RED);
            }
        }
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // Orientation 0 writes no EXIF tag. Any other value is written into the saved JPEG.
        if (orientation != 0) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
        return file;
    }

    /** A content uri another app serves the photo under. */
    private Uri stream(String uri, File photo) throws Exception {
        // Later reads of this uri through the content resolver get the photo's bytes.
        shadowOf(app.getContentResolver()).registerInputStream(Uri.parse(uri), new FileInputStream(photo));
        return Uri.parse(uri);
    }

    private BeautyCameraActivity editor(File photo, String shot) throws Exception {
        // Hands the photo to the editor as a file uri in the "uri" extra.
        return editor(new Intent(app, BeautyCameraActivity.class).putExtra("uri", Uri.fromFile(photo)), shot);
    }

    private static BeautyCameraActivity editor(Intent intent, String shot) throws Exception {
        BeautyCameraActivity editor = (BeautyCameraActivity) Start.open(intent, shot);
        // Waits for the first background work before checking the end states.
        done();
        // Stops on any of three outcomes: the editor finished, a dialog came up, or a picture is
        // shown. Error tests need the first two.
        until(() -> editor.isFinishing() || ShadowDialog.getLatestDialog() != null
                || ((ImageView) editor.findViewById(R.id.normal_image_view)).getDrawable() != null);
        Start.screen(editor, shot);
        return editor;
    }

    /** Settles until the app's background tasks have run and their results are in. */
    private static void done() throws Exception {
        // A 60-second limit, so a stuck task fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 60000;
        // Needs two quiet checks in a row, because a task's result handled on the main thread may
        // queue another task. Any busy check resets the count to 0, so the loop ends only after
        // settle, idle, settle, idle.
        for (int quiet = 0; quiet < 2; ) {
            Start.settle();
            quiet = tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty() ? quiet + 1 : 0;
            assertTrue("tasks still running", System.currentTimeMillis() < end);
        }
    }

    private static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        // Settles between checks until the condition holds or 60 seconds pass.
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Start.settle();
        }
    }

    private static void tap(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        done();
    }

    private static void tapItem(Activity activity, int listId, int position) throws Exception {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        // findViewHolderForAdapterPosition gives null for rows not laid out, so the row is
        // scrolled in and settled first.
        list.scrollToPosition(position);
        Start.settle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        done();
    }

    /** Each row's position in a thumbnail strip, and the thumbnail it shows. */
    private static Map<Integer, Bitmap> thumbnails(RecyclerView strip) {
        // A TreeMap keyed by adapter position, so two snapshots compare row by row. A drawable
        // that is not a bitmap is recorded as null.
        Map<Integer, Bitmap> shown = new TreeMap<Integer, Bitmap>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            View row = strip.getChildAt(i);
            Drawable thumbnail = ((ImageView) row.findViewById(R.id.filter_thumb)).getDrawable();
            shown.put(strip.getChildAdapterPosition(row),
                    thumbnail instanceof BitmapDrawable ? ((BitmapDrawable) thumbnail).getBitmap() : null);
        }
        return shown;
    }

    /** Once the strip has settled and loaded, each flare row shows the colour of its own flare. */
    private void assertOwnFlares(RecyclerView strip) throws Exception {
        Start.settle();
        done();
        for (Map.Entry<Integer, Bitmap> row : thumbnails(strip).entrySet()) {
            // Row 0 has no flare. For row n the flare is FLARES[n - 1]; for example, row 5 is
            // thumbnail_texture_08.
            if (row.getKey() > 0) {
                Bitmap flare = BitmapFactory.decodeResource(app.getResources(), FLARES[row.getKey() - 1]);
                Bitmap shown = row.getValue();
                // The flare's top-left colour must match the thumbnail at a quarter of its width
                // and height.
                assertEquals("row " + row.getKey(), flare.getPixel(0, 0), shown.getPixel(shown.getWidth() / 4, shown.getHeight() / 4));
            }
        }
    }

    /** Opens the crop screen from the rotate tab, picks a ratio and confirms it. */
    private static void crop(Activity activity, int ratio) throws Exception {
        tap(activity, R.id.btn_crop);
        // The crop screen comes up later, so the list is waited for before it is tapped.
        until(() -> activity.findViewById(R.id.crop_size_list) != null);
        tapItem(activity, R.id.crop_size_list, ratio);
        tap(activity, R.id.panel_submit);
    }

    /** Opens a colour panel, slides its bar to a value, then closes it with the given button. */
    private static View adjust(Activity activity, int button, int value, int close) throws Exception {
        tap(activity, button);
        View slider = activity.findViewById(R.id.panel_seekbar);
        slide(slider, value);
        // The panel is closed with submit or cancel, so the value is kept or dropped.
        tap(activity, close);
        return slider;
    }

    /** Touches the bar at the place of a value and lets go. */
    private static void slide(View bar, int value) throws Exception {
        SeekBar seekBar = bar instanceof SeekBar ? (SeekBar) bar : (SeekBar) bar.findViewById(R.id.seekbar);
        // The x of a value along the track inside the padding. With padding 0, width 1000 and max
        // 10, value 4 touches at x = 400.
        float x = seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) * value / (float) seekBar.getMax();
        long t = SystemClock.uptimeMillis();
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, seekBar.getHeight() / 2f, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, seekBar.getHeight() / 2f, 0));
        done();
        // Fails at once if the touch did not land on the intended value.
        assertEquals(value, seekBar.getProgress());
    }

    private static void back(Activity activity) throws Exception {
        // Calls onKeyDown directly, so the activity's own Back handling runs, not the system's.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        done();
    }

    private static Bitmap shown(Activity activity) {
        // Fails with a ClassCastException if the view shows something other than a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.normal_image_view)).getDrawable()).getBitmap();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static boolean red(int pixel) {
        // Loose limits, since JPEG compression moves the exact channel values.
        return (pixel >> 16 & 0xFF) > 200 && (pixel >> 8 & 0xFF) < 60 && (pixel & 0xFF) < 60;
    }

    private static String label(View slider) {
        return text(slider, R.id.seekbar_textview);
    }

    /** The settings as the editor hands them on. */
    private static Bundle state(BeautyCameraActivity editor) {
        Bundle state = new Bundle();
        // The Bundle onSaveInstanceState fills, which holds the same keys the editor hands on in
        // its intents.
        editor.onSaveInstanceState(state);
        return state;
    }

    /** The last filter of a kind the app rendered with. */
    private static GPUImageFilter rendered(Class<? extends GPUImageFilter> type) {
        // Reads under the list's lock and searches from the end, so the most recent filter of that
        // kind is returned.
        synchronized (ShadowGpuRenderer.filters) {
            for (int i = ShadowGpuRenderer.filters.size() - 1; i >= 0; i--) {
                if (type.isInstance(ShadowGpuRenderer.filters.get(i))) {
                    return ShadowGpuRenderer.filters.get(i);
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " rendered");
    }

    private static Object param(Object filter, String name) throws Exception {
        // getDeclaredField sees only a class's own fields, so the search climbs the superclasses
        // until one declares the name.
        for (Class<?> c = filter.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(filter);
            } catch (NoSuchFieldException ignored) {
                // a field of a superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
