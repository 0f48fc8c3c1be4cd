package com.seltavio.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.seltavio.beautycamera.R;

/**
 * The user's feedback actions: mails to the support address, and sharing the app.
 */
public class ErrorReporter {
    private static final String MAIL = "reports@mail.example";
    private Context context;

    public ErrorReporter(Context context) {
        this.context = context;
    }

    public void sendFeedback() {
        sendMail(context.getString(R.string.feedback));
    }

    /**
     * Mails the error code; ErrorDialogHelper has queued it for the error report already.
     */
    public void report(int errorCode) {
        sendMail(context.getString(R.string.report) + " ErrorCode:" + errorCode);
    }

    public void helpTranslate() {
        sendMail(context.getString(R.string.language_translation));
    }

    public void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        try {
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_title)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The subject names the app and its version; the body starts with the device.
     */
    private void sendMail(String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + MAIL));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " v"
                + AppHelper.getVersionName(context) + " - " + subject);
        intent.putExtra(Intent.EXTRA_TEXT, "Model:" + Build.MODEL + ",OS:v" + Build.VERSION.RELEASE + "\n\n");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
