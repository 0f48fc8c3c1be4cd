/*
 * Shows short toasts through one shared Toast, created from the application context on first use
 * and then reused with new text. Other helpers post one-off toasts on an activity's UI thread,
 * either positioned or with an error code appended.
 */
package com.seltavio.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.InflateException;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class ToastUtils {

    protected static Toast primaryToast;
    protected static Toast secondaryToast;
    protected static Toast tertiaryToast;

    private static String lastMessage;
    /**
     * Millisecond timestamps from System.currentTimeMillis. lastShowTime is overwritten with
     * currentTime at the end of every showMessage call.
     */
    private static long lastShowTime;
    private static long currentTime;

    public static void showToast(final Context context, final String message) {
        WeakReference<Context> weakRef = new WeakReference<Context>(context);
        showMessage(weakRef, message);
    }

    public static void showToastResource(final Context context, int id) {
        if (context != null) {
            Resources res = context.getResources();
            if (res != null) {
                String message = res.getString(id);
                WeakReference<Context> weakRef = new WeakReference<Context>(context);
                showMessage(weakRef, message);
            }
        }
    }

    /**
     * The first call only creates and shows the toast and doesn't record lastMessage, so the next
     * call always takes the setText branch. Messages are compared by reference, so an equal string
     * from another source also goes through setText.
     */
    public static void showMessage(WeakReference<Context> contextRef, final String message) {
        if (primaryToast == null) {
            final Context context = contextRef.get();
            if (context != null) {
                try {
                    // The application context is used so the long-lived static toast keeps no
                    // reference to an activity.
                    primaryToast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
                    primaryToast.show();
                    lastShowTime = System.currentTimeMillis();
                } catch (InflateException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            currentTime = System.currentTimeMillis();
            if (message == lastMessage) {
                if (currentTime - lastShowTime > 0) {
                    primaryToast.show();
                }
            } else {
                lastMessage = message;
                primaryToast.setText(message);
                primaryToast.show();
            }
        }

        lastShowTime = currentTime;
    }

    public static void showToastAt(final Activity activity, final String message, final int x, final int y) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP, x, y);
                toast.show();
            }
        });
    }

    /**
     * text must be non-empty. If it ends in '!', ',' or '.', the code follows after a space,
     * otherwise after a comma: "Save failed" with 3 gives "Save failed, ErrorCode 3".
     */
    public static void showErrorToast(final Activity activity, final String text, final int code) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ("!,.".indexOf(text.substring(text.length() - 1)) != -1) {
                    Toast.makeText(activity.getApplicationContext(), text + " ErrorCode " + code, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity.getApplicationContext(), text + ", ErrorCode " + code, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
