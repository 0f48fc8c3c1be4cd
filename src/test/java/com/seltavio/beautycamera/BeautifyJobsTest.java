package com.seltavio.beautycamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.seltavio.beautycamera.settings.Preferences;
import com.seltavio.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import jp.co.cyberagent.android.gpuimage.h;

/** The beautify editor's jobs, run as a user runs them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGpuRenderer.class, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
public class BeautifyJobsTest {
    private Application app;

    @Before
    public void setUp() {
        app = Start.device();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Preferences.putBoolean2(app, "RunTest", false);
        ShadowGpuRenderer.filters.clear();
    }

    File photo(String name, int width, int height, int orientation) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        // A red corner shows where the photo's top left went.
        for (int x = 0; x < width / 4; x++) {
            for (int y = 0; y < height / 4; y++) {
                bitmap.setPixel(x, y, 0xFFFF0000);
            }
        }
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        if (orientation != ExifInterface.ORIENTATION_NORMAL) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
        return file;
    }

    BeautyCameraActivity editor(Intent intent, String shot) throws Exception {
        BeautyCameraActivity editor = (BeautyCameraActivity) Start.open(intent, shot);
        done();
        return editor;
    }

    BeautyCameraActivity editor(File photo, String shot) throws Exception {
        return editor(new Intent(app, BeautyCameraActivity.class).putExtra("uri", Uri.fromFile(photo)), shot);
    }

    /** Settles until the app's background tasks have run and posted their results. */
    static void done() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 400 && (i < 2 || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            Start.settle();
            Thread.sleep(50);
        }
        Start.settle();
    }

    static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            Start.settle();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    static void tap(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        done();
    }

    static void tapItem(Activity activity, int listId, int position) throws Exception {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        list.scrollToPosition(position);
        Start.settle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        done();
    }

    /** Touches the bar at the place of a value and lets go. */
    static void slide(View bar, int value) throws Exception {
        SeekBar seekBar = bar instanceof SeekBar ? (SeekBar) bar : (SeekBar) bar.findViewById(R.id.seekbar);
        float x = seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) * value / (float) seekBar.getMax();
        long t = SystemClock.uptimeMillis();
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, seekBar.getHeight() / 2f, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, seekBar.getHeight() / 2f, 0));
        done();
        assertEquals(value, seekBar.getProgress());
    }

    static void back(Activity activity) throws Exception {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        done();
    }

    static Bitmap shown(Activity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.normal_image_view)).getDrawable()).getBitmap();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The settings as the editor hands them on. */
    static Bundle state(BeautyCameraActivity editor) {
        Bundle state = new Bundle();
        editor.onSaveInstanceState(state);
        return state;
    }

    /** The last filter the app rendered with whose class is named so. */
    static h rendered(Class<?> type) {
        synchronized (ShadowGpuRenderer.filters) {
            for (int i = ShadowGpuRenderer.filters.size() - 1; i >= 0; i--) {
                h filter = ShadowGpuRenderer.filters.get(i);
                if (type.isInstance(filter)) {
                    return filter;
                }
            }
        }
        return null;
    }

    static Object param(Object filter, String name) throws Exception {
        for (Class<?> c = filter.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(filter);
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        throw new NoSuchFieldException(name);
    }

    @Test
    public void explore() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = Start.open(launch, "b-launcher");
        Activity home = Start.open(shadowOf(launcher).getNextStartedActivity(), "b-home");
        home.findViewById(R.id.btn_gallery).performClick();
        Start.settle();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        System.out.println("pick " + pick.intent);
        File source = photo("picked.jpg", 600, 800, ExifInterface.ORIENTATION_ROTATE_90);
        Uri uri = Uri.parse("content://media/external/images/media/9");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new java.io.FileInputStream(source));
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        Intent open = shadowOf(home).getNextStartedActivity();
        System.out.println("open " + open + " " + open.getExtras());
        BeautyCameraActivity editor = editor(open, "b-editor");
        System.out.println("work " + java.util.Arrays.toString(FileUtils.getWorkDir(app).list()) + " shown " + shown(editor).getWidth() + "x" + shown(editor).getHeight() + " " + Integer.toHexString(shown(editor).getPixel(shown(editor).getWidth() - 1, 0)));
        View compare = editor.findViewById(R.id.compare);
        Bitmap after = shown(editor);
        long t = SystemClock.uptimeMillis();
        compare.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        done();
        Bitmap before = shown(editor);
        compare.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 5, 5, 0));
        done();
        System.out.println("compare " + (before != after) + " " + (shown(editor) == after));
        // save
        tap(editor, R.id.menu_rotate);
        tap(editor, R.id.btn_rotate);
        tap(editor, R.id.save);
        Intent result = shadowOf(editor).getNextStartedActivity();
        System.out.println("result " + result + " " + result.getExtras() + " path " + Preferences.getPhotoSavePath(app));
        Bitmap saved = android.graphics.BitmapFactory.decodeFile(result.getData().getPath());
        System.out.println("saved " + saved.getWidth() + "x" + saved.getHeight() + " " + Integer.toHexString(saved.getPixel(saved.getWidth() - 1, saved.getHeight() - 1)));
        Activity page = Start.open(result, "b-result");
        back(page);
        Intent again = shadowOf(page).getNextStartedActivity();
        System.out.println("again " + again + " " + again.getExtras());
        BeautyCameraActivity editor2 = editor(again, "b-editor2");
        System.out.println("state " + state(editor2));
    }

    @Test
    public void explore2() throws Exception {
        BeautyCameraActivity editor = editor(photo("next.jpg", 800, 600, ExifInterface.ORIENTATION_NORMAL), "n-editor");
        tap(editor, R.id.next);
        Intent next = shadowOf(editor).getNextStartedActivity();
        System.out.println("next " + next + " " + next.getExtras());
        Activity edit = Start.open(next, "n-edit");
        back(edit);
        Intent again = shadowOf(edit).getNextStartedActivity();
        System.out.println("again " + again + " " + again.getExtras());
        BeautyCameraActivity editor2 = editor(again, "n-editor2");
        System.out.println("state " + state(editor2));
        back(editor2);
        System.out.println("dialog " + org.robolectric.shadows.ShadowDialog.getLatestDialog() + " circle " + editor2.findViewById(R.id.circle_view).getVisibility());
        Start.screen(editor2, "n-exit");
    }
}
