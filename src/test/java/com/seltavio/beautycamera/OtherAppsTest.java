/*
 * Other apps' intents are handed to whichever activity of this app the manifest resolves them to,
 * and each test checks what the caller gets back. Every test first mounts storage and writes a
 * 400x300 single-colour JPEG. Capture and reply intents go through the home screen's gallery
 * button and a faked pick result into the editor, then the editor's save runs in the background
 * and waitUntilFinishing polls until the entry activity finishes. Share, view and edit intents
 * open the editor directly, and showsPhoto polls screenshots until the photo's colour appears.
 * Results are read from streams registered on the shadowed content resolver, from the entry's
 * result intent, or from files in the work directory.
 */
package com.seltavio.beautycamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.seltavio.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;

/** Other apps' entries: a photo asked for, a photo shared or viewed, and a reply to Messenger. */
@RunWith(RobolectricTestRunner.class)
public class OtherAppsTest {
    /**
     * The photo's only colour; showsPhoto accepts a pixel whose channels are each within 8 of 200,
     * 120 and 90, which leaves room for JPEG compression.
     */
    private static final int SKIN = Color.rgb(200, 120, 90);

    private static Application device() {
        Application app = Start.device();
        // Storage is mounted in every test because saves depend on it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return app;
    }

    /** A 400x300 JPEG of one colour, as another app's picture. */
    private static File photo(Application app) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(SKIN);
        // A fixed name in the cache directory, so each call overwrites the same file.
        File file = new File(app.getCacheDir(), "other_app.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** The activity of this app that the manifest gives another app's intent to. */
    private static Intent resolved(Application app, Intent intent) {
        // resolveActivity returns null when no filter matches, so a missing manifest entry shows
        // up here as a NullPointerException.
        String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        // With the component set, Start.open launches exactly the activity the manifest chose.
        return intent.setComponent(new ComponentName(app, name));
    }

    /** From the home screen the entry opened: the gallery button, the photo picked, the editor. */
    private static Activity pickIntoEditor(Activity entry, File photo, String shot) throws Exception {
        // The entry activity must already have started the home screen; that next started intent
        // is what gets opened.
        Activity home = Start.open(shadowOf(entry).getNextStartedActivity(), shot + "-home");
        home.findViewById(R.id.btn_gallery).performClick();
        // The picker never runs: the pending request is answered by hand with RESULT_OK and the
        // photo's file URI, after which the home screen starts the editor.
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return Start.open(shadowOf(home).getNextStartedActivity(), shot + "-editor");
    }

    /** The save runs in the background: up to two minutes of real time on a busy machine. */
    private static void waitUntilFinishing(Activity activity) throws Exception {
        // 240 tries of 500 ms give two minutes. The loop stops early once the activity finishes
        // and never fails on its own, so the caller's asserts report a timeout.
        for (int i = 0; i < 240 && !activity.isFinishing(); i++) {
            Thread.sleep(500);
            // Settling after each sleep lets the work the save posted to the main thread run.
            Start.settle();
        }
    }

    private static Bitmap decode(File file) throws Exception {
        try (FileInputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** Whether the editor's preview comes to show the photo's colour, on a screenshot. */
    private static boolean showsPhoto(Activity editor, String shot) throws Exception {
        // About a minute of tries. Each one takes a screenshot with Start.screen and reads pixel
        // (240, 340) from the PNG under target/screens named after shot; the method returns false
        // if the colour never appears.
        for (int i = 0; i < 120; i++) {
            Start.screen(editor, shot);
            int pixel = decode(new File("target/screens/" + shot + ".png")).getPixel(240, 340);
            if (Math.abs(Color.red(pixel) - 200) < 8 && Math.abs(Color.green(pixel) - 120) < 8
                    && Math.abs(Color.blue(pixel) - 90) < 8) {
                return true;
            }
            Thread.sleep(500);
            Start.settle();
        }
        return false;
    }

    @Test
    public void photoAskedForIsWrittenToTheCallersOutputUri() throws Exception {
        Application app = device();
        File photo = photo(app);
        // No provider backs this URI; the output stream registered for it captures whatever the
        // save writes.
        Uri output = Uri.parse("content://com.example.notes.files/photos/1.jpg");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        shadowOf(app.getContentResolver()).registerOutputStream(output, written);

        Activity capture = Start.open(resolved(app,
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output)), "capture");
        assertTrue(capture instanceof CaptureImageActivity);
        Activity editor = pickIntoEditor(capture, photo, "capture");
        assertTrue(showsPhoto(editor, "capture-editor"));
        editor.findViewById(R.id.save).performClick();
        // The wait is on the capture activity, since it finishes only after its result is set.
        waitUntilFinishing(capture);

        assertTrue(editor.isFinishing());
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // With EXTRA_OUTPUT given, the result carries no intent: the full 400x300 photo is only in
        // the written stream.
        assertNull(shadowOf(capture).getResultIntent());
        byte[] jpeg = written.toByteArray();
        Bitmap result = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(400, result.getWidth());
        assertEquals(300, result.getHeight());
    }

    @Test
    public void photoAskedForWithoutOutputComesBackAsAThumbnail() throws Exception {
        Application app = device();
        File photo = photo(app);
        Activity capture = Start.open(resolved(app, new Intent(MediaStore.ACTION_IMAGE_CAPTURE)), "thumb");
        Activity editor = pickIntoEditor(capture, photo, "thumb");
        editor.findViewById(R.id.save).performClick();
        waitUntilFinishing(capture);

        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        Intent data = shadowOf(capture).getResultIntent();
        assertEquals("inline-data", data.getAction());
        Bitmap thumbnail = data.getParcelableExtra("data");
        // 266x200 matches the 400x300 photo scaled to a height of 200, with the width of 266.67
        // cut to 266.
        assertEquals(266, thumbnail.getWidth());
        assertEquals(200, thumbnail.getHeight());
        // No work file named .fake may remain after the thumbnail result.
        assertFalse(new File(FileUtils.getWorkDir(app), ".fake").exists());
    }

    @Test
    public void sharedPhotoStreamIsCopiedAndOpensInTheEditor() throws Exception {
        Application app = device();
        File photo = photo(app);
        Uri stream = Uri.parse("content://com.example.gallery/photos/7");
        // The gallery's stream takes a moment to start, as a photo kept in its cloud does.
        shadowOf(app.getContentResolver()).registerInputStream(stream, new FilterInputStream(new FileInputStream(photo)) {
            @Override
            public int read(byte[] buffer, int offset, int count) throws IOException {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                return super.read(buffer, offset, count);
            }
        });
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, stream);
        Activity editor = Start.open(resolved(app, send), "send");

        assertTrue(editor instanceof BeautyCameraActivity);
        assertFalse(editor.isFinishing());
        assertTrue(showsPhoto(editor, "send"));
        // The shared stream is copied into .share in the work directory; equal length shows the
        // whole slowed stream arrived.
        File copy = new File(FileUtils.getWorkDir(app), ".share");
        assertEquals(photo.length(), copy.length());
    }

    @Test
    public void viewedOrEditedPhotoOpensInTheEditor() throws Exception {
        Application app = device();
        File photo = photo(app);
        // Both actions use the same photo file, and each opens its own editor.
        for (String action : new String[]{Intent.ACTION_VIEW, Intent.ACTION_EDIT}) {
            Intent view = new Intent(action).setDataAndType(Uri.fromFile(photo), "image/jpeg");
            // The shot name is the action's last dotted part in lower case, e.g.
            // "android.intent.action.VIEW" becomes "view".
            String shot = action.replaceAll(".*\\.", "").toLowerCase();
            Activity editor = Start.open(resolved(app, view), shot);
            assertTrue(editor instanceof BeautyCameraActivity);
            assertFalse(editor.isFinishing());
            assertTrue(showsPhoto(editor, shot));
        }
    }

    @Test
    public void messengerReplySendsTheEditedPhotoBackToTheThread() throws Exception {
        Application app = device();
        File photo = photo(app);
        // Messenger's reply intent carries the thread in its app link data.
        Bundle thread = new Bundle();
        // The thread token sits in a bundle under "extras", nested in the al_applink_data bundle.
        thread.putString("com.facebook.orca.extra.THREAD_TOKEN", "thread-42");
        Bundle appLink = new Bundle();
        appLink.putBundle("extras", thread);
        // ACTION_PICK with the default and platform thread categories is what the manifest routes
        // to MessengerReplyActivity.
        Intent reply = new Intent(Intent.ACTION_PICK).addCategory(Intent.CATEGORY_DEFAULT)
                .addCategory("com.facebook.orca.category.PLATFORM_THREAD_20150314")
                .putExtra("al_applink_data", appLink);
        Activity messenger = Start.open(resolved(app, reply), "messenger");
        assertTrue(messenger instanceof MessengerReplyActivity);
        assertFalse(messenger.isFinishing());

        Activity editor = pickIntoEditor(messenger, photo, "messenger");
        View send = editor.findViewById(R.id.messenger_send_button);
        // In reply mode the editor shows its send button in place of save.
        assertEquals(View.VISIBLE, send.getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.save).getVisibility());
        send.performClick();
        waitUntilFinishing(messenger);

        assertTrue(editor.isFinishing());
        assertTrue(messenger.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(messenger).getResultCode());
        Intent result = shadowOf(messenger).getResultIntent();
        // The result echoes the thread token, is typed image/jpeg, and points at a saved file
        // whose width of 400 shows the photo was sent at full size.
        assertEquals("thread-42", result.getStringExtra("com.facebook.orca.extra.THREAD_TOKEN"));
        assertEquals("image/jpeg", result.getType());
        Bitmap sent = decode(new File(result.getData().getPath()));
        assertEquals(400, sent.getWidth());
    }
}
