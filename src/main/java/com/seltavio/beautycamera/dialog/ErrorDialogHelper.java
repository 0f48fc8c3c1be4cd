/*
 * Turns a numeric error code into an alert dialog and reports it. Every code is first sent to
 * AnalyticsTracker, and isRetryable then picks the dialog. Retryable codes get a report dialog and
 * are also queued on ErrorReporter2 at once; other codes get a plain error dialog. Both dialogs
 * take their title from getErrorMessage and show the code in red, and they answer through
 * ErrorCallback's onRetry or onCancel.
 */
package com.seltavio.beautycamera.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Html;

import com.seltavio.util.ErrorReporter;
import com.seltavio.util.ErrorReporter2;
import com.seltavio.analytics.AnalyticsTracker;
import com.seltavio.beautycamera.R;

import java.util.HashMap;

public class ErrorDialogHelper {
    private Context context;
    /**
     * Messages keyed by base code, the last three digits of the code; several open-image codes
     * share one hint.
     */
    private HashMap<Integer, String> messages = new HashMap<Integer, String>();

    public ErrorDialogHelper(Context context) {
        this.context = context;

        messages.put(100, context.getString(R.string.sd_card_not_mounted_hint));
        messages.put(101, context.getString(R.string.sd_card_space_not_enough_hint));

        messages.put(205, context.getString(R.string.oom_tip));
        messages.put(200, context.getString(R.string.open_image_failed_hint));
        messages.put(201, context.getString(R.string.open_image_failed_hint));
        messages.put(203, context.getString(R.string.open_image_failed_hint));
        messages.put(204, context.getString(R.string.open_image_failed_hint));
        messages.put(206, context.getString(R.string.open_image_failed_hint));
    }

    public void showError(int code, ErrorCallback callback) {
        AnalyticsTracker.trackErrorCode(context, code);
        // For a retryable code, the code is queued on ErrorReporter2 whatever the user picks; the
        // Report button also sends it through ErrorReporter.
        if (isRetryable(code)) {
            showReportDialog(context, code, getErrorMessage(code), callback);
            ErrorReporter2 errorReporter = new ErrorReporter2(context);
            errorReporter.enqueueErrorCode(code);
        } else {
            showErrorDialog(context, code, getErrorMessage(code), callback);
        }
    }

    private void showErrorDialog(Context context, final int code, String message, final ErrorCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(message);
        // Html.fromHtml renders the info_code text followed by the code in red.
        builder.setMessage(Html.fromHtml(context.getString(R.string.info_code) + "<font color=\"red\">" + code + "</font>"));
        // The only button calls onRetry, while the back key or other cancel calls onCancel.
        builder.setPositiveButton(context.getString(R.string.dearuser_OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onRetry();
                }
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });

        // Any exception from show is dropped; then no dialog appears and neither callback runs.
        try {
            builder.show();
        } catch (Exception ignore) {}
    }

    private void showReportDialog(final Context context, final int code, String message, final ErrorCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(message);
        builder.setMessage(Html.fromHtml(context.getString(R.string.info_code) + "<font color=\"red\">" + code + "</font>"));
        // Report calls onRetry and then sends the code through ErrorReporter. Cancel and the back
        // key both call onCancel.
        builder.setPositiveButton(context.getString(R.string.report), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onRetry();
                }

                ErrorReporter errorReporter = new ErrorReporter(context);
                errorReporter.report(code);
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });

        try {
            builder.show();
        } catch (Exception ignore) {}
    }

    public String getErrorMessage(int code) {
        // The base is code % 1000, so 2205 maps to 205 and oom_tip. A base with no entry gets
        // save_image_failed_hint, and so does a negative code, since Java's % keeps the sign.
        int baseCode = code % 1000;
        if (messages.containsKey(baseCode)) {
            return messages.get(baseCode);
        } else {
            return context.getString(R.string.save_image_failed_hint);
        }
    }

    public boolean isRetryable(int code) {
        int baseCode = code % 1000;
        // Retryable bases run from 301 to 399, so 1350 qualifies and 300 or 400 do not. 5500 is
        // compared as a whole code, because its base of 500 lies outside that range.
        return (baseCode > 300 && baseCode < 400) || code == 5500;
    }

    /**
     * Answers from either dialog; a null callback is allowed and simply skipped.
     */
    public interface ErrorCallback {
        void onRetry();
        void onCancel();
    }
}
