package com.seltavio.beautycamera;

import static com.seltavio.beautycamera.ImageEditJobsTest.click;
import static com.seltavio.beautycamera.ImageEditJobsTest.corner;
import static com.seltavio.beautycamera.ImageEditJobsTest.drag;
import static com.seltavio.beautycamera.ImageEditJobsTest.opened;
import static com.seltavio.beautycamera.ImageEditJobsTest.started;
import static com.seltavio.beautycamera.ImageEditJobsTest.until;
import static com.seltavio.beautycamera.ImageEditJobsTest.open;
import static com.seltavio.beautycamera.ImageEditJobsTest.overlay;
import static com.seltavio.beautycamera.ImageEditJobsTest.picker;
import static com.seltavio.beautycamera.ImageEditJobsTest.pixel;
import static com.seltavio.beautycamera.ImageEditJobsTest.tap;
import static com.seltavio.beautycamera.ImageEditJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.content.Context;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavio.beautycamera.item.EmojiItem;
import com.seltavio.beautycamera.item.ImageItem;
import com.seltavio.beautycamera.item.ItemHolder;
import com.seltavio.beautycamera.item.TextItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;

/** The rules the edit screen's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ImageEditRulesTest {

    static EmojiItem addEmoji(ImageEditActivity edit, int cell) throws Exception {
        picker(edit);
        RecyclerView grid = edit.findViewById(R.id.emoji_list_view);
        tap(grid, ImageEditJobsTest.cell(grid, cell));
        click(edit, R.id.panel_submit);
        return (EmojiItem) ItemHolder.getInstance().effectItems.get(ItemHolder.getInstance().effectItems.size() - 1);
    }

    static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The placeholder goes as soon as the user types or deletes; applying it untouched, or
     *  cancelling a new text, removes the item. */
    @Test
    public void textPlaceholder() throws Exception {
        ImageEditActivity edit = open("rules-placeholder");
        EditText input = edit.findViewById(R.id.edittext_input);
        click(edit, R.id.btn_text);
        ImageView style = edit.findViewById(R.id.text_fontstyle_btn);
        assertEquals(51, style.getImageAlpha());
        type(input, "X");
        assertEquals("X", input.getText().toString());
        assertEquals("X", ItemHolder.getInstance().getSelectedSticker().getText());
        assertEquals(255, style.getImageAlpha());
        click(edit, R.id.btn_cancel);
        assertEquals(0, ItemHolder.getInstance().stickerItems.size());

        click(edit, R.id.btn_text);
        style = edit.findViewById(R.id.text_fontstyle_btn);
        input.onCreateInputConnection(new android.view.inputmethod.EditorInfo()).deleteSurroundingText(1, 0);
        assertEquals("", input.getText().toString());
        assertEquals(51, style.getImageAlpha());

        click(edit, R.id.btn_cancel);
        click(edit, R.id.btn_text);
        click(edit, R.id.btn_apply);
        assertEquals(0, ItemHolder.getInstance().stickerItems.size());
    }

    /** The keyboard is read from the root's height: more than 100 px shorter than at first means
     *  open; back to full height closes it, which hides the text field and brings the toolbar. */
    @Test
    public void keyboardShowsAndHidesTheTextField() throws Exception {
        ImageEditActivity edit = open("rules-keyboard");
        click(edit, R.id.btn_text);
        EditText input = edit.findViewById(R.id.edittext_input);
        View root = edit.findViewById(R.id.edit_root_view);
        int full = root.getHeight();
        root.getLayoutParams().height = full - 300;
        root.requestLayout();
        Start.settle();
        assertEquals(View.VISIBLE, input.getVisibility());
        assertNull(edit.findViewById(R.id.right_bar_button));

        root.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        root.requestLayout();
        Start.settle();
        assertEquals(full, root.getHeight());
        assertEquals(View.GONE, input.getVisibility());
        assertNotNull(edit.findViewById(R.id.right_bar_button));
    }

    /** What a double tap on a text posts while the text editor is open: the editor goes back to
     *  its keyboard tab. */
    @Test
    public void reopeningTheTextEditorReturnsToTheKeyboardTab() throws Exception {
        ImageEditActivity edit = open("rules-reopen-text");
        click(edit, R.id.btn_text);
        type((EditText) edit.findViewById(R.id.edittext_input), "Hi");
        click(edit, R.id.text_font_btn);
        InputMethodManager keyboard = (InputMethodManager) edit.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertNotNull(edit.findViewById(R.id.font_list_layout));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        edit.openTextEditor();
        Start.settle();
        assertNull(edit.findViewById(R.id.font_list_layout));
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
    }

    /** A turn snaps to an axis once the item comes within 5 degrees of it, and not before. */
    @Test
    public void rotationSnapsToTheAxes() throws Exception {
        ImageEditActivity edit = open("rules-snap");
        EmojiItem emoji = addEmoji(edit, 1);
        View view = overlay(edit);
        PointF c = emoji.getCenterPoint();
        drag(view, new PointF(Math.round(c.x), Math.round(c.y)), new PointF(Math.round(c.x) + 1, Math.round(c.y)));
        c = emoji.getCenterPoint();
        turn(edit, emoji, 60);
        // The handle jumps to the finger once it has turned 8 degrees, so the turn ends near 60.
        assertEquals(60f, emoji.slant, 4f);
        turn(edit, emoji, 87 - emoji.slant);
        assertEquals(90f, emoji.slant, 0.01f);
    }

    static void turn(ImageEditActivity edit, EmojiItem item, double degrees) throws Exception {
        pixel(edit, 0, 0);
        PointF c = item.getCenterPoint(), from = corner(item, 1, 1);
        double a = Math.atan2(from.y - c.y, from.x - c.x) + Math.toRadians(degrees);
        double r = Math.hypot(from.x - c.x, from.y - c.y);
        drag(overlay(edit), from, new PointF((float) (c.x + r * Math.cos(a)), (float) (c.y + r * Math.sin(a))), c);
    }

    /** A press selects the topmost item under the finger; a tap without moving lets it go again,
     *  and a press on the bare image selects nothing. */
    @Test
    public void pressSelectsTheTopItem() throws Exception {
        ImageEditActivity edit = open("rules-select");
        EmojiItem below = addEmoji(edit, 1);
        // The picker opens again with the first pick in its recent row, at cell 1.
        EmojiItem top = addEmoji(edit, 1);
        assertNotSame(below, top);
        View view = overlay(edit);
        PointF c = top.getCenterPoint();
        assertTrue(below.containsPoint(c.x, c.y));
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(ImageEditJobsTest.event(down, MotionEvent.ACTION_DOWN, c));
        assertTrue(ItemHolder.getInstance().getSelectedItem() == top);
        view.dispatchTouchEvent(ImageEditJobsTest.event(down, MotionEvent.ACTION_UP, c));
        assertNull(ItemHolder.getInstance().getSelectedItem());

        Thread.sleep(350);
        drag(view, new PointF(Math.round(c.x), Math.round(c.y)), new PointF(Math.round(c.x) + 4, Math.round(c.y)));
        assertTrue(ItemHolder.getInstance().getSelectedItem() == top);
        Thread.sleep(350);
        tap(view, 3, view.getHeight() / 2f);
        assertNull(ItemHolder.getInstance().getSelectedItem());

        // Removing an item listed before the selected one keeps the selection where it is.
        Thread.sleep(350);
        drag(view, new PointF(Math.round(c.x), Math.round(c.y)), new PointF(Math.round(c.x) + 4, Math.round(c.y)));
        assertTrue(ItemHolder.getInstance().getSelectedItem() == top);
        ItemHolder.getInstance().removeItem(below);
        assertTrue(ItemHolder.getInstance().getSelectedItem() == top);
    }

    /** A fit mode that moves the image (4: a landscape image to the top of the square) shows it
     *  in the preview where the saved file has it: laid out as a load lays it out, the image
     *  fills the top three quarters of both. */
    @Test
    public void fitModeShowsWhereTheSaveDrawsIt() throws Exception {
        ImageEditActivity edit = open("rules-fit-top");
        ImageItem image = ItemHolder.getInstance().getImageItem();
        edit.setPositionMode(4);
        image.reposition();
        RectF layout = image.getImageBounds(), preview = image.getPreviewBounds();
        float ratio = (float) image.getPreviewWidth() / image.getLayoutWidth();
        assertEquals(0, layout.top, 1f);
        assertEquals(layout.top * ratio, preview.top, 1f);
        assertEquals(layout.bottom * ratio, preview.bottom, 1f);
        View view = overlay(edit);
        int red = pixel(edit, view.getWidth() / 4, view.getHeight() * 7 / 10);
        assertTrue(Integer.toHexString(red), Color.red(red) > 200 && Color.green(red) < 60);

        click(edit, R.id.right_bar_button);
        Bitmap saved = ImageEditJobsTest.decode(new File(started(ResultPageActivity.class).getData().getPath()));
        red = saved.getPixel(saved.getWidth() / 4, saved.getHeight() * 7 / 10);
        assertTrue(Integer.toHexString(red), Color.red(red) > 200 && Color.green(red) < 60);
    }

    /** A failed save shows 5000 + its step and puts the screen back: 100 without storage, 205
     *  when every size from the image's own down to 320 failed. */
    @Test
    public void saveErrors() throws Exception {
        ImageEditActivity edit = open("rules-save-errors");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        click(edit, R.id.right_bar_button);
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && dialogMessage().endsWith("5100"));
        assertNull(opened(ResultPageActivity.class));
        assertNotNull(edit.findViewById(R.id.right_bar_button));
        assertNotNull(overlay(edit));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(new File(edit.getIntent().getData().getPath()).delete());
        click(edit, R.id.right_bar_button);
        until(() -> dialogMessage().endsWith("5205"));
        assertNull(opened(ResultPageActivity.class));
        assertNotNull(edit.findViewById(R.id.menu_background));
    }

    /** A device whose memory runs out rendering a canvas wider than 700 px. */
    @Implements(ImageItem.class)
    public static class ShadowSmallMemory {
        @RealObject
        private ImageItem realItem;

        @Implementation
        protected void renderBitmap(Bitmap bitmap, Uri uri) {
            if (bitmap.getWidth() > 700) {
                throw new OutOfMemoryError("test device");
            }
            reflector(Render.class, realItem).renderBitmap(bitmap, uri);
        }

        @ForType(ImageItem.class)
        interface Render {
            @Direct
            void renderBitmap(Bitmap bitmap, Uri uri);
        }
    }

    /** Out of memory at one size, the save tries the next smaller one: an 800x600 image in its
     *  own aspect goes 600 (800x600), then 480 (640x480). */
    @Test
    @Config(shadows = ShadowSmallMemory.class, instrumentedPackages = "com.seltavio.beautycamera.item")
    public void saveStepsDownOnOutOfMemory() throws Exception {
        ImageEditActivity edit = open("rules-save-oom");
        click(edit, R.id.right_bar_button);
        Bitmap saved = ImageEditJobsTest.decode(new File(started(ResultPageActivity.class).getData().getPath()));
        assertEquals(640, saved.getWidth());
        assertEquals(480, saved.getHeight());
    }
}
