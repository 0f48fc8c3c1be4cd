package com.seltavio.beautycamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.seltavio.beautycamera.item.BaseItem;
import com.seltavio.beautycamera.item.EmojiItem;
import com.seltavio.beautycamera.item.ImageItem;
import com.seltavio.beautycamera.item.ItemHolder;
import com.seltavio.beautycamera.item.TextItem;
import com.seltavio.beautycamera.settings.ColorPalette;
import com.seltavio.beautycamera.settings.Preferences;

import photoeditor.twitteremoji.sticker.StickerDrawableHelper;
import photoeditor.twitteremoji.sticker.TwitterStickerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** The edit screen's jobs, run on the intent the beautify editor's Next builds. */
@RunWith(RobolectricTestRunner.class)
public class ImageEditJobsTest {

    /** A photo of two halves (red left, blue right) written as JPEG to the cache dir. */
    static Uri photo(Application app, String name, int w, int h) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.RED);
        canvas.clipRect(w / 2, 0, w, h);
        canvas.drawColor(Color.BLUE);
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return Uri.fromFile(file);
    }

    /** The intent BeautyCameraActivity.openImageEdit builds on a first pass: the beautified image
     *  as data, the beautify state (with the source under "FilePath") plus "ChangeAfterSave". */
    static Intent nextIntent(Application app) throws Exception {
        Bundle beauty = new Bundle();
        beauty.putInt("FilterType", 0);
        beauty.putInt("Rotate", 0);
        Uri source = photo(app, "source.jpg", 800, 600);
        ExifInterface exif = new ExifInterface(source.getPath());
        exif.setAttribute(ExifInterface.TAG_MAKE, "TestMake");
        exif.saveAttributes();
        beauty.putParcelable("FilePath", source);
        beauty.putBoolean("ChangeAfterSave", true);
        return new Intent(app, ImageEditActivity.class).setData(photo(app, "beautified.jpg", 800, 600)).putExtras(beauty);
    }

    static void click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        Start.settle();
    }

    /** Opens the emoji picker and waits for its sprite sheets, which load on a queue. */
    static void picker(Activity activity) throws Exception {
        click(activity, R.id.btn_emoji);
        until(() -> StickerDrawableHelper.getInstance().getGroupBitmap(photoeditor.twitteremoji.R.drawable.emojisample_symbols) != null);
    }

    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The centre of the list cell at an adapter position, in the list's coordinates. */
    static PointF cell(RecyclerView list, int position) {
        View view = list.findViewHolderForAdapterPosition(position).itemView;
        return new PointF(view.getLeft() + view.getWidth() / 2f, view.getTop() + view.getHeight() / 2f);
    }

    /** Types as the keyboard does, through the field's input connection. */
    static void type(EditText input, String text) {
        input.onCreateInputConnection(new EditorInfo()).commitText(text, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int firstVisible(RecyclerView list) {
        return ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
    }

    static void tap(View view, PointF at) {
        tap(view, at.x, at.y);
    }

    /** A handle of a selected item: its box corner on the side (sx, sy) = (±1, ±1) of the
     *  centre, in the overlay's coordinates, turned as the item is (slant counts clockwise on
     *  screen). */
    static PointF corner(BaseItem item, int sx, int sy) {
        float ratio = (float) Math.max(item.getPreviewWidth(), item.getPreviewHeight()) / item.getLayoutWidth();
        float x = sx * item.getWidth() * ratio / 2, y = sy * item.getHeight() * ratio / 2;
        double turn = Math.toRadians(item.slant);
        PointF c = item.getCenterPoint();
        return new PointF((float) (c.x + x * Math.cos(turn) - y * Math.sin(turn)),
                (float) (c.y + x * Math.sin(turn) + y * Math.cos(turn)));
    }

    static MotionEvent event(long downTime, int action, PointF... fingers) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers.length];
        for (int i = 0; i < fingers.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Whole pixels: the overlay reads turns from whole pixels.
            coords[i].x = Math.round(fingers[i].x);
            coords[i].y = Math.round(fingers[i].y);
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, fingers.length, properties, coords,
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** Presses, holds past the overlay's 200 ms wait, and moves in steps to the end point. With a
     *  pivot the path turns around it in steps of 3 degrees (the overlay reads a turn from whole
     *  pixels, so smaller steps can read as no turn), its radius growing or shrinking evenly. */
    static void drag(View view, PointF from, PointF to, PointF... pivot) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, from));
        // The overlay times presses by the wall clock.
        Thread.sleep(250);
        double a0 = 0, a1 = 0, r0 = 0, r1 = 0;
        int steps = 20;
        if (pivot.length > 0) {
            PointF c = pivot[0];
            a0 = Math.atan2(from.y - c.y, from.x - c.x);
            a1 = Math.atan2(to.y - c.y, to.x - c.x);
            if (a1 - a0 > Math.PI) a1 -= 2 * Math.PI;
            if (a0 - a1 > Math.PI) a1 += 2 * Math.PI;
            r0 = Math.hypot(from.x - c.x, from.y - c.y);
            r1 = Math.hypot(to.x - c.x, to.y - c.y);
            steps = (int) Math.ceil(Math.abs(Math.toDegrees(a1 - a0)) / 3);
        }
        for (int i = 1; i <= steps; i++) {
            float t = i / (float) steps;
            PointF at = new PointF(from.x + (to.x - from.x) * t, from.y + (to.y - from.y) * t);
            if (pivot.length > 0) {
                double a = a0 + (a1 - a0) * t, r = r0 + (r1 - r0) * t;
                at = new PointF((float) (pivot[0].x + r * Math.cos(a)), (float) (pivot[0].y + r * Math.sin(a)));
            }
            view.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, at));
        }
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, to));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View overlay(Activity activity) {
        return activity.findViewById(R.id.image_edit_preview);
    }

    /** What the overlay draws now. */
    static Bitmap drawn(Activity activity) {
        View view = overlay(activity);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A pixel of what the overlay draws now. */
    static int pixel(Activity activity, int x, int y) {
        return drawn(activity).getPixel(x, y);
    }

    /** The overlay draws through a software layer whose cache Robolectric's first draw leaves
     *  blank, so it is invalidated before the screen is drawn. */
    static void shot(Activity activity, String name) throws Exception {
        overlay(activity).invalidate();
        Start.screen(activity, name);
    }

    static Bitmap decode(File file) throws Exception {
        try (FileInputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** Runs the main looper until the condition holds: the app's background work (image load,
     *  save) takes real time. */
    static void until(Callable<Boolean> condition) throws Exception {
        boolean done = false;
        for (int i = 0; i < 300 && !(done = condition.call()); i++) {
            Start.settle();
            Thread.sleep(100);
        }
        assertTrue(done);
        Start.settle();
    }

    /** The last screen of the given class started so far, or null. Other starts are passed over:
     *  AdActivity.restart (run when a screen opens in a process where the launcher has not run)
     *  and the gallery's chooser. */
    static Intent opened(Class<?> screen) {
        Intent found = null;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) {
                found = intent;
            }
        }
        return found;
    }

    static Intent started(final Class<?> screen) throws Exception {
        final Intent[] found = new Intent[1];
        until(() -> (found[0] = opened(screen)) != null);
        return found[0];
    }

    static ImageEditActivity open(String shot) throws Exception {
        Application app = Start.device();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return edit(nextIntent(app), shot);
    }

    /** Opens the edit screen and waits for its image to load. */
    static ImageEditActivity edit(Intent intent, String shot) throws Exception {
        ImageEditActivity edit = (ImageEditActivity) Start.open(intent, shot);
        until(() -> overlay(edit) != null && ItemHolder.getInstance().getImageItem().getBitmap() != null);
        return edit;
    }

    /** From the launcher: home, gallery, the beautify editor's Next, then this screen. An emoji
     *  saved goes to the result page, whose Back brings the canvas back; Back from here returns
     *  to the beautify editor with this screen's state, and its Next brings the canvas again. */
    @Test
    public void fromTheAppStart() throws Exception {
        Application app = Start.device();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity launcher = Start.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), "route-0");
        Activity home = Start.open(shadowOf(launcher).getNextStartedActivity(), "route-1");
        home.findViewById(R.id.btn_gallery).performClick();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(photo(app, "picked.jpg", 800, 600)));
        Activity beautify = Start.open(started(BeautyCameraActivity.class), "route-2");
        click(beautify, R.id.next);
        ImageEditActivity edit = edit(started(ImageEditActivity.class), "route-3");
        picker(edit);
        RecyclerView grid = edit.findViewById(R.id.emoji_list_view);
        tap(grid, cell(grid, 1));
        click(edit, R.id.panel_submit);
        shot(edit, "route-4");
        click(edit, R.id.right_bar_button);
        Activity page = Start.open(started(ResultPageActivity.class), "route-5");
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        edit = edit(started(ImageEditActivity.class), "route-6");
        assertEquals(1, ItemHolder.getInstance().effectItems.size());
        shot(edit, "route-6b");

        click(edit, R.id.left_bar_butotn);
        Intent back = started(BeautyCameraActivity.class);
        assertEquals("com.seltavio.beautycamera.backfromimageedit", back.getAction());
        assertNotNull(back.getFloatArrayExtra("matrix"));
        assertNotNull(back.getBundleExtra("BeautyInstance").getParcelable("FilePath"));
        assertTrue(edit.isFinishing());
        beautify = Start.open(back, "route-7");
        click(beautify, R.id.next);
        edit = edit(started(ImageEditActivity.class), "route-8");
        assertEquals(1, ItemHolder.getInstance().effectItems.size());
    }

    /** Save renders the canvas at full size into BC<time>.jpg in the photo folder, copies the
     *  EXIF of the beautify source and opens the result page on that file. */
    @Test
    public void saveWritesTheJpegAndOpensTheResultPage() throws Exception {
        ImageEditActivity edit = open("edit-save");
        edit.findViewById(R.id.right_bar_button).performClick();
        Intent result = started(ResultPageActivity.class);
        File saved = new File(result.getData().getPath());
        assertTrue(saved.getName().matches("BC\\d{8}_\\d{6}\\.jpg"));
        assertEquals(Preferences.getPhotoSavePath(edit), saved.getParent());
        Bitmap out = decode(saved);
        assertEquals(800, out.getWidth());
        assertEquals(600, out.getHeight());
        assertEquals("TestMake", new ExifInterface(saved.getPath()).getAttribute(ExifInterface.TAG_MAKE));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void backgroundBlurAndOriginal() throws Exception {
        ImageEditActivity edit = open("edit-bg");
        ImageItem image = ItemHolder.getInstance().getImageItem();
        click(edit, R.id.menu_background);
        click(edit, R.id.btn_blur);
        shot(edit, "edit-bg-blur");
        assertEquals(2, image.getBlurLevel());
        assertEquals(1, image.getPositionMode());
        // Above the image, where red meets blue in the crop, the blur mixes the two.
        int above = pixel(edit, overlay(edit).getWidth() / 2, 3);
        assertTrue(Integer.toHexString(above), Color.red(above) > 60 && Color.blue(above) > 60);

        click(edit, R.id.btn_original);
        assertEquals(-1, image.getBlurLevel());
        assertEquals(7, image.getPositionMode());
        assertEquals(0, Color.alpha(pixel(edit, overlay(edit).getWidth() / 2, 3)));
    }

    /** Colour panel: a tap on the bar paints the background, apply keeps it, cancel restores it. */
    @Test
    public void backgroundColourPanelAppliesAndCancels() throws Exception {
        ImageEditActivity edit = open("edit-colour");
        ImageItem image = ItemHolder.getInstance().getImageItem();
        click(edit, R.id.menu_background);
        click(edit, R.id.btn_color);
        View bar = edit.findViewById(R.id.color_selector_bar);
        tap(bar, bar.getWidth() * 7.5f / ColorPalette.colors.length, bar.getHeight() / 2f);
        shot(edit, "edit-colour-panel");
        int chosen = Color.parseColor(ColorPalette.colors[7]);
        assertEquals(chosen, pixel(edit, overlay(edit).getWidth() / 2, 3));
        // A press on the sixth slot that slides a few pixels on into the seventh, as its scroll
        // view hands it down, ends on the seventh's colour.
        View scroll = (View) bar.getParent();
        float slot = bar.getWidth() / (float) ColorPalette.colors.length, y = bar.getTop() + bar.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, bar.getLeft() + slot * 6.9f, y, 0));
        assertEquals(Color.parseColor(ColorPalette.colors[6]), image.getBgColor());
        scroll.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, bar.getLeft() + slot * 7.1f, y, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, bar.getLeft() + slot * 7.1f, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(chosen, image.getBgColor());
        click(edit, R.id.panel_submit);
        assertNotNull(edit.findViewById(R.id.menu_background));
        assertEquals(chosen, image.getBgColor());
        assertEquals(1, image.getPositionMode());

        click(edit, R.id.btn_color);
        tap(bar = edit.findViewById(R.id.color_selector_bar), bar.getWidth() * 0.5f / ColorPalette.colors.length, 10);
        assertEquals(Color.WHITE, image.getBgColor());
        click(edit, R.id.panel_cancel);
        assertEquals(chosen, image.getBgColor());
        assertEquals(chosen, pixel(edit, overlay(edit).getWidth() / 2, 3));
    }

    /** Emoji: the picker lists the categories, a tap on a cell puts that emoji on the canvas,
     *  the quick-search bar jumps to a category, and the next opening shows the recent row. */
    @Test
    public void emojiPickerAddsTheEmoji() throws Exception {
        ImageEditActivity edit = open("edit-emoji");
        picker(edit);
        RecyclerView grid = edit.findViewById(R.id.emoji_list_view);
        RecyclerView bar = edit.findViewById(R.id.quick_search_view);
        // The animals button of the quick-search bar scrolls the grid to the animals header.
        // (Recents of an earlier test in this process may head the grid.)
        tap(bar, cell(bar, 2));
        Start.settle();
        int animals = firstVisible(grid) + 1;
        assertEquals("emoji_animals_0001", TwitterStickerHelper.getInstance().getUnitAt(animals).getName());

        tap(grid, cell(grid, animals));
        shot(edit, "edit-emoji-picked");
        assertEquals(1, ItemHolder.getInstance().effectItems.size());
        EmojiItem emoji = (EmojiItem) ItemHolder.getInstance().effectItems.get(0);
        assertTrue(ItemHolder.getInstance().getSelectedItem() == emoji);
        // The animals' brown: the picked cell's image, emoji_animals_0001.
        PointF centre = emoji.getCenterPoint();
        assertEquals(Color.rgb(141, 110, 99), pixel(edit, (int) centre.x, (int) centre.y));
        // In the same opening the grid has no recent row yet: the bar still finds the animals.
        tap(bar, cell(bar, 2));
        Start.settle();
        assertEquals("emoji_animals_0001", TwitterStickerHelper.getInstance().getUnitAt(firstVisible(grid) + 1).getName());

        click(edit, R.id.panel_submit);
        assertNotNull(edit.findViewById(R.id.right_bar_button));
        assertEquals(1, ItemHolder.getInstance().effectItems.size());

        // Opened again, the grid starts with the recent row; the bar still finds the animals.
        picker(edit);
        shot(edit, "edit-emoji-recent");
        grid = edit.findViewById(R.id.emoji_list_view);
        assertEquals(100, TwitterStickerHelper.getInstance().getUnitAt(0).getCategory());
        assertEquals("emoji_animals_0001", TwitterStickerHelper.getInstance().getUnitAt(1).getName());
        bar = edit.findViewById(R.id.quick_search_view);
        tap(bar, cell(bar, 2));
        Start.settle();
        assertEquals("emoji_animals_0001", TwitterStickerHelper.getInstance().getUnitAt(firstVisible(grid) + 1).getName());
    }

    /** Text: the placeholder, typing, the keyboard, the font and style tabs; apply keeps the
     *  text and stores its style for the next text. */
    @Test
    public void textIsTypedStyledAndApplied() throws Exception {
        ImageEditActivity edit = open("edit-text");
        String placeholder = edit.getString(R.string.type_something);
        click(edit, R.id.btn_text);
        EditText input = edit.findViewById(R.id.edittext_input);
        TextItem item = ItemHolder.getInstance().getSelectedSticker();
        assertEquals(View.VISIBLE, input.getVisibility());
        assertEquals(placeholder, input.getText().toString());
        assertEquals(placeholder, item.getText());
        InputMethodManager keyboard = (InputMethodManager) edit.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        assertTrue(readable(edit, item));

        type(input, "Hello");
        assertEquals("Hello", input.getText().toString());
        assertEquals("Hello", item.getText());

        click(edit, R.id.text_font_btn);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        ViewGroup fonts = edit.findViewById(R.id.font_list_layout);
        assertEquals(17, fonts.getChildCount());
        fonts.getChildAt(12).performClick();
        assertEquals("Lobster_1.3.otf", edit.getTextStyle().getFontName());

        click(edit, R.id.text_fontstyle_btn);
        View colours = edit.findViewById(R.id.font_color_selector_bar);
        tap(colours, colours.getWidth() * 27.5f / ColorPalette.colors.length, colours.getHeight() / 2f);
        int blue = Color.parseColor(ColorPalette.colors[27]);
        assertEquals(blue, item.getTextColor());
        click(edit, R.id.alignment_left);
        assertEquals(Layout.Alignment.ALIGN_NORMAL, item.getAlignment());
        shot(edit, "edit-text-styled");

        click(edit, R.id.btn_apply);
        assertEquals(View.GONE, input.getVisibility());
        assertEquals(1, ItemHolder.getInstance().stickerItems.size());
        assertEquals("Hello", item.getText());
        assertEquals("Lobster_1.3.otf", item.getFontName());
        SharedPreferences prefs = Preferences.getPreferences(edit);
        assertEquals("Lobster_1.3.otf", prefs.getString("KEY_TEXT_FONT", null));
        assertEquals(blue, prefs.getInt("KEY_TEXT_COLOR", 0));
        assertEquals("ALIGN_NORMAL", prefs.getString("KEY_TEXT_ALIGNMENT", null));

        click(edit, R.id.btn_text);
        TextItem next = ItemHolder.getInstance().getSelectedSticker();
        assertEquals("Lobster_1.3.otf", next.getFontName());
        assertEquals(Layout.Alignment.ALIGN_NORMAL, next.getAlignment());
    }

    /** Whether the selected text's box shows pixels of its text colour on a ground (its most common colour) far from it. */
    static boolean readable(Activity activity, TextItem item) {
        Bitmap drawn = drawn(activity);
        PointF from = corner(item, -1, -1), to = corner(item, 1, 1);
        java.util.Map<Integer, Integer> counts = new java.util.HashMap<>();
        boolean text = false;
        for (int x = (int) from.x; x < to.x; x++) {
            for (int y = (int) from.y; y < to.y; y++) {
                int pixel = drawn.getPixel(x, y);
                counts.merge(pixel, 1, Integer::sum);
                text |= distance(pixel, item.getTextColor()) < 30;
            }
        }
        int ground = java.util.Collections.max(counts.entrySet(), java.util.Map.Entry.comparingByValue()).getKey();
        return text && distance(ground, item.getTextColor()) > 200;
    }

    static int distance(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b));
    }

    /** Sticker gestures: drag moves an emoji, the rotate handle turns and scales it, the delete
     *  handle removes it at once; a text asks first. */
    @Test
    public void stickerGestures() throws Exception {
        ImageEditActivity edit = open("edit-gestures");
        picker(edit);
        RecyclerView grid = edit.findViewById(R.id.emoji_list_view);
        tap(grid, cell(grid, 1));
        click(edit, R.id.panel_submit);
        EmojiItem emoji = (EmojiItem) ItemHolder.getInstance().effectItems.get(0);
        View view = overlay(edit);
        PointF start = emoji.getCenterPoint();
        PointF press = new PointF(Math.round(start.x), Math.round(start.y));
        drag(view, press, new PointF(press.x + 30, press.y + 20));
        PointF moved = emoji.getCenterPoint();
        // The finger's pixels move the item in layout units, drawn at the preview's scale.
        float ratio = (float) Math.max(emoji.getPreviewWidth(), emoji.getPreviewHeight()) / emoji.getLayoutWidth();
        assertEquals(start.x + 30 * ratio, moved.x, 0.5f);
        assertEquals(start.y + 20 * ratio, moved.y, 0.5f);
        assertTrue(ItemHolder.getInstance().getSelectedItem() == emoji);
        // Steps of part of a pixel add up: ten steps of 0.7 px move it 7 px.
        press = new PointF(Math.round(moved.x), Math.round(moved.y));
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, press.x, press.y, 0));
        Thread.sleep(250);
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, press.x + 0.7f * i, press.y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, press.x + 7, press.y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(moved.x + 7 * ratio, emoji.getCenterPoint().x, 0.5f);
        moved = emoji.getCenterPoint();

        // A quarter turn clockwise, the finger going half as far again from the centre.
        int width = emoji.getWidth();
        pixel(edit, 0, 0);
        PointF handle = corner(emoji, 1, 1);
        float dx = handle.x - moved.x, dy = handle.y - moved.y;
        drag(view, handle, new PointF(moved.x - dy * 1.5f, moved.y + dx * 1.5f), moved);
        assertEquals(90f, emoji.slant, 0.01f);
        // The first move only takes the finger's distance, so the scale falls a little short.
        assertEquals(width * 1.5f, emoji.getWidth(), width * 0.1f);
        shot(edit, "edit-gestures-turned");

        pixel(edit, 0, 0);
        tap(view, corner(emoji, -1, -1));
        assertEquals(0, ItemHolder.getInstance().effectItems.size());

        click(edit, R.id.btn_text);
        type((EditText) edit.findViewById(R.id.edittext_input), "Hi");
        click(edit, R.id.btn_apply);
        TextItem text = (TextItem) ItemHolder.getInstance().stickerItems.get(0);
        Thread.sleep(350);
        drag(view, text.getCenterPoint(), new PointF(text.getCenterPoint().x + 5, text.getCenterPoint().y));
        pixel(edit, 0, 0);
        tap(view, corner(text, -1, -1));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(1, ItemHolder.getInstance().stickerItems.size());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Start.settle();
        assertEquals(0, ItemHolder.getInstance().stickerItems.size());
        assertEquals(View.GONE, edit.findViewById(R.id.edittext_input).getVisibility());
    }

    /** Image gestures (outside "original", where the image is fixed): a drag moves the image and
     *  snaps it back to the centre with the guide line showing; a pinch zooms it. */
    @Test
    public void imageDragAndZoom() throws Exception {
        ImageEditActivity edit = open("edit-drag");
        click(edit, R.id.menu_background);
        click(edit, R.id.btn_blur);
        ImageItem image = ItemHolder.getInstance().getImageItem();
        View view = overlay(edit);
        View guide = edit.findViewById(R.id.img_alignline_v);
        float centre = image.getImageBounds().centerX();
        PointF c = new PointF(view.getWidth() / 2, view.getHeight() / 2);

        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, c));
        for (int x = 5; x <= 60; x += 5) {
            view.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, new PointF(c.x + x, c.y)));
        }
        assertEquals(centre + 60, image.getImageBounds().centerX(), 1f);
        assertEquals(View.GONE, guide.getVisibility());
        for (int x = 55; x >= 5; x -= 5) {
            view.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, new PointF(c.x + x, c.y)));
        }
        assertEquals(c.x, image.getImageBounds().centerX(), 0.5f);
        assertEquals(View.VISIBLE, guide.getVisibility());
        shot(edit, "edit-drag-guide");
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, new PointF(c.x + 5, c.y)));
        assertEquals(View.GONE, guide.getVisibility());

        float width = image.getImageBounds().width();
        down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, new PointF(c.x - 90, c.y)));
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                new PointF(c.x - 90, c.y), new PointF(c.x + 90, c.y)));
        for (int d = 95; d <= 135; d += 5) {
            view.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, new PointF(c.x - d, c.y), new PointF(c.x + d, c.y)));
        }
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                new PointF(c.x - 135, c.y), new PointF(c.x + 135, c.y)));
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, new PointF(c.x - 135, c.y)));
        // Zoomed around the point between the fingers (the scale starts once their span passes
        // the platform's minimum, so it falls short of the fingers' 1.5).
        assertTrue(image.getImageBounds().width() > width * 1.2f);
        assertEquals(c.x, image.getImageBounds().centerX(), 1f);
        assertTrue(image.isChanged());
    }
}
