/*
 * Covers the error path in three parts: ErrorDialogHelper's code-to-message mapping and which
 * codes offer Report; the Report button, which calls onRetry, starts a mail intent and leaves job
 * 1000 pending for LogIntentService; and the application's crash handler. A local HttpServer
 * captures what the service posts, so the test can split the form fields and decrypt the data
 * field. Before each test the JobIntentService cache is cleared, so getPendingJob looks at this
 * test's scheduler.
 */
package com.seltavio.beautycamera.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.JobIntentService;
import android.support.v7.app.AlertDialog;

import com.seltavio.beautycamera.BeautyCameraApplication;
import com.seltavio.beautycamera.EntryActivity;
import com.seltavio.beautycamera.R;
import com.seltavio.beautycamera.dialog.ErrorDialogHelper;
import com.seltavio.util.ErrorReporter2;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The error report: the dialog's Report queues the code for LogIntentService, which posts the
 * encrypted report of the tracker log to the address in the "ErrorReportUrl" setting (here a
 * receiver on this machine); and the crash handler's entry in that log.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorReportTest {

    /** Records the error dialog's callbacks. */
    static class Calls implements ErrorDialogHelper.ErrorCallback {
        /**
         * Keeps the callbacks in the order they arrived, so the list's toString, such as "[retry,
         * cancel]", checks both which callbacks ran and their sequence.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void onRetry() {
            calls.add("retry");
        }

        @Override
        public void onCancel() {
            calls.add("cancel");
        }
    }

    /**
     * JobIntentService keeps each service's JobScheduler in a static cache, which in Robolectric's
     * shared sandbox would still be the one of an earlier test's application.
     */
    @Before
    public void forgetEarlierSchedulers() throws Exception {
        // The field is private and static, hence the setAccessible call and get(null) on the next
        // line.
        Field cache = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static Activity host() {
        // Each call builds a new EntryActivity through create, start and resume.
        return Robolectric.buildActivity(EntryActivity.class).setup().get();
    }

    private static JobScheduler jobs(Context context) {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    @Test
    public void reportOfARetryableErrorPostsTheTrackerLog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> bodies = new ArrayList<>();
        // Port 0 lets the system choose a free port, read back below for the URL; backlog 0 takes
        // the system default.
        HttpServer receiver = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The whole body is gathered as bytes before decoding as UTF-8, so a multi-byte character
        // split across two reads still decodes correctly.
        receiver.createContext("/report", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) {
                    body.write(buf, 0, n);
                }
                bodies.add(body.toString("UTF-8"));
            }
            // A length of -1 tells the server the response has no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        receiver.start();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ErrorReportUrl",
                "http://127.0.0.1:" + receiver.getAddress().getPort() + "/report").commit();
        // This entry must come back in the report prefixed with "--".
        new ErrorReporter2(app).log("Beautify/open photo");

        Activity host = host();
        Calls callback = new Calls();
        // Code 1350 brings up the reportable dialog, whose positive button is Report.
        new ErrorDialogHelper(host).showError(1350, callback);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[retry]", callback.calls.toString());
        // Report also opens a mail to the support address.
        assertEquals(Intent.ACTION_SENDTO, shadowOf(host).getNextStartedActivity().getAction());
        // Job id 1000 is where the Report click leaves its work for LogIntentService.
        assertEquals(LogIntentService.class.getName(),
                jobs(app).getPendingJob(1000).getService().getClassName());

        // The job as the system runs it.
        LogIntentService service = Robolectric.setupService(LogIntentService.class);
        // Calls the work method directly with the action and the "ErrorCode" extra that the queued
        // job would carry.
        service.onHandleWork(new Intent("com.seltavio.beautycamera.log.send.errorreport").putExtra("ErrorCode", 1350));
        receiver.stop(0);

        assertEquals(1, bodies.size());
        // The body is form-encoded with fields in a fixed order: to, version, data.
        String[] fields = bodies.get(0).split("&");
        assertEquals("to=reports%40mail.example", fields[0]);
        assertEquals("version=1", fields[1]);
        assertTrue(fields[2].startsWith("data="));
        // Drops the five characters of "data=", URL-decodes the rest, then decrypts it.
        String report = decrypt(URLDecoder.decode(fields[2].substring(5), "UTF-8"));
        assertTrue(report, report.startsWith("BeautyCamera_ErrorReport (v1.0) ErrorCode:1350"));
        assertTrue(report, report.contains("--Beautify/open photo"));
        // The steps of the screens come along as "Tracker:".
        assertTrue(report, report.substring(report.indexOf("Tracker:")).contains("Entry/create\n"));
    }

    /** The report is AES with the first 16 hex digits of md5("email=" + address), in Base64. */
    private static String decrypt(String data) throws Exception {
        // The MD5 digest is 16 bytes, so 32 hex digits; the first 16 digits taken as UTF-8 bytes
        // give a 16-byte, 128-bit AES key.
        byte[] md5 = MessageDigest.getInstance("MD5").digest("email=reports@mail.example".getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : md5) {
            hex.append(String.format("%02x", b));
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hex.substring(0, 16).getBytes("UTF-8"), "AES"));
        // Uses the URL-safe Base64 alphabet, in which '-' and '_' replace '+' and '/'.
        return new String(cipher.doFinal(Base64.getUrlDecoder().decode(data)), "UTF-8");
    }

    @Test
    public void errorCodesPickTheirMessageAndWhetherTheyCanBeReported() {
        Activity host = host();
        ErrorDialogHelper helper = new ErrorDialogHelper(host);
        // 205 and 2205 both map to the out-of-memory tip, while -205 falls through to the
        // save-failure hint.
        assertEquals(host.getString(R.string.oom_tip), helper.getErrorMessage(205));
        assertEquals(host.getString(R.string.oom_tip), helper.getErrorMessage(2205));
        assertEquals(host.getString(R.string.sd_card_not_mounted_hint), helper.getErrorMessage(5100));
        assertEquals(host.getString(R.string.save_image_failed_hint), helper.getErrorMessage(301));
        assertEquals(host.getString(R.string.save_image_failed_hint), helper.getErrorMessage(-205));

        // The codes 301, 1399 and 5500 offer Report; 300, 400 and 500 do not.
        assertTrue(helper.isRetryable(301));
        assertTrue(helper.isRetryable(1399));
        assertTrue(helper.isRetryable(5500));
        assertFalse(helper.isRetryable(300));
        assertFalse(helper.isRetryable(400));
        assertFalse(helper.isRetryable(500));

        // Any other code: a single OK button (onRetry), back gives onCancel, and nothing is queued.
        Calls callback = new Calls();
        helper.showError(205, callback);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A non-reportable code shows only the positive button.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() != android.view.View.VISIBLE);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        helper.showError(205, callback);
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[retry, cancel]", callback.calls.toString());
        // The non-reportable dialog queues no job.
        assertNull(jobs(host).getPendingJob(1000));

        // The report dialog's Cancel: onCancel, and the code stays queued by the dialog itself.
        helper.showError(5500, callback);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[retry, cancel, cancel]", callback.calls.toString());
        // Cancel on the reportable 5500 dialog calls onCancel yet still leaves job 1000 pending.
        assertEquals(LogIntentService.class.getName(), jobs(host).getPendingJob(1000).getService().getClassName());
    }

    @Test
    public void anUncaughtExceptionIsWrittenToTheTrackerLogAndPassedOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Saved so the finally block can restore the process-wide handler for later tests.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passedOn = new ArrayList<>();
        try {
            // The application installs its handler over the one that is there at its start.
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
            // Runs onCreate again with the recording lambda in place, so the application's handler
            // wraps it.
            app.onCreate();
            assertTrue(app instanceof BeautyCameraApplication);
            IllegalStateException crash = new IllegalStateException("decoder gone");
            // Throws on a separate thread so the exception reaches the default handler instead of
            // failing the test thread; join returns only after that handler has run on the dying
            // thread.
            Thread worker = new Thread(() -> {
                throw crash;
            });
            worker.start();
            worker.join();
            assertEquals(1, passedOn.size());
            assertSame(crash, passedOn.get(0));
            String log = ErrorReporter2.readTrackerLog(app).toString();
            assertTrue(log, log.contains("--Crash:"));
            assertTrue(log, log.contains("java.lang.IllegalStateException: decoder gone"));
        } finally {
            // Restores the saved handler even when an assert above fails.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
