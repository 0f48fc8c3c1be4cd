/*
 * Sends a photo Uri to other apps as an ACTION_SEND intent carrying the Uri in EXTRA_STREAM.
 * Generic sharing lets the system pick a receiver. shareToApp and the com.tencent.mm methods first
 * check AppHelper.isPackageInstalled; when the package is absent they open a dialog offering to
 * download it, share with any app, or cancel. The Messenger methods pass the Uri and MIME type to
 * the Messenger SDK instead. Launch failures are caught and either printed or ignored, so callers
 * get no signal that nothing opened.
 */
package com.seltavio.beautycamera.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.seltavio.beautycamera.R;
import com.seltavio.util.AppHelper;

public class ShareUtils {

    /**
     * Leaves the choice of receiver to the system. Request code 4 is also used by shareToApp and
     * shareToMessenger, so results from all three arrive under one code in onActivityResult.
     */
    public static void shareGeneric(Activity activity, Uri photo, String mimeType)
    {
        Intent genSharingIntent = new Intent(Intent.ACTION_SEND);
        genSharingIntent.putExtra(Intent.EXTRA_STREAM, photo);
        genSharingIntent.setType(mimeType);
        genSharingIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        try
        {
            activity.startActivityForResult(genSharingIntent, 4);
        }
        catch (ActivityNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Starts a share through the Messenger SDK with the same request code 4.
     */
    public static void shareToMessenger(Activity activity, Uri photo, String mimeType)
    {
        com.facebook.messenger.MessengerUtils.shareToMessenger(activity, 4,
                com.facebook.messenger.ShareToMessengerParams.newBuilder(photo, mimeType)
                        .build());
    }

    /**
     * Calls MessengerUtils.finishShareToMessenger rather than shareToMessenger, so no request code
     * is passed.
     */
    public static void shareViaMessengerDefault(Activity activity, Uri photo, String mimeType)
    {
        com.facebook.messenger.MessengerUtils.finishShareToMessenger(activity,
                com.facebook.messenger.ShareToMessengerParams.newBuilder(photo, mimeType)
                        .build());
    }

    /**
     * Sends both the photo and a text message as text/html. It uses startActivity, so no result
     * comes back.
     */
    public static void shareHtml(Activity activity, Uri photo, String message)
    {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, photo);
        share.putExtra(Intent.EXTRA_TEXT, message);
        share.setType("text/html");
        share.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        try
        {
            activity.startActivity(share);
        }
        catch (ActivityNotFoundException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Targets packageName directly when it is installed; otherwise shows the not-installed dialog
     * instead of sharing.
     */
    public static void shareToApp(Activity activity, String packageName, Uri photo, String mimeType)
    {
        boolean isInstallApp = false;
        Intent genSharingIntent = new Intent(Intent.ACTION_SEND);
        if(AppHelper.isPackageInstalled(activity, packageName))
        {
            isInstallApp = true;

            genSharingIntent = new Intent(Intent.ACTION_SEND);
            genSharingIntent.setPackage(packageName);
        }

        genSharingIntent.putExtra(Intent.EXTRA_STREAM, photo);
        // Only com.instagram.android gets a hashtag in EXTRA_TEXT; other targets receive the
        // stream alone.
        if(packageName.equals("com.instagram.android"))
            genSharingIntent.putExtra(Intent.EXTRA_TEXT, "#beautycamera");

        genSharingIntent.setType(mimeType);
        genSharingIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        if(isInstallApp)
        {
            try
            {
                // Any launch error, not just ActivityNotFoundException, is swallowed here.
                activity.startActivityForResult(genSharingIntent, 4);
            }
            catch (Exception e)
            {
            }
        }
        else
        {
            showAppNotInstalledDialog(activity, packageName, photo, mimeType);
        }
    }


    /**
     * Prepares an untargeted fallback intent, then shows a custom dialog. Its title, body and
     * download button text are formatted with a display name chosen from packageName.
     */
    private static void showAppNotInstalledDialog(Activity activity, String packageName, Uri photo, String mimeType)
    {
        Intent genSharingIntent = new Intent(Intent.ACTION_SEND);
        genSharingIntent.putExtra(Intent.EXTRA_STREAM, photo);
        genSharingIntent.setType(mimeType);
        genSharingIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        final Dialog dlg = new Dialog(activity);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.no_app_dialog);
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        String appName = "";
        // A package outside this list leaves appName empty, so the formatted strings get an empty
        // name.
        if(packageName.equals("com.instagram.android"))
            appName = "Instagram";
        else if(packageName.equals("com.facebook.katana"))
            appName = "Facebook";
        else if(packageName.equals("com.twitter.android"))
            appName = "Twitter";
        else if(packageName.equals("com.whatsapp"))
            appName = "Whatsapp";
        else if(packageName.equals("com.tencent.mm"))
            appName = "WeChat";

        String title = String.format(activity.getString(R.string.app_not_installed_title), appName);
        String content = String.format(activity.getString(R.string.app_not_installed_content), appName);
        // The download button shows the name in upper case.
        String download = String.format(activity.getString(R.string.app_not_installed_download_app), appName.toUpperCase());

        TextView sDialogTitle = (TextView) dlg.findViewById(R.id.no_app_dialog_title);
        TextView sDialogContent = (TextView) dlg.findViewById(R.id.no_app_dialog_content);
        TextView sDownloadApp = (TextView) dlg.findViewById(R.id.btn_download_app);
        TextView sCancel = (TextView) dlg.findViewById(R.id.btn_cancel);

        sDialogTitle.setText(title);
        sDialogContent.setText(content);
        sDownloadApp.setText(download);

        try
        {
            // Listeners are attached after show(). A failed show is ignored, and the listeners are
            // still set on the dialog.
            dlg.show();
        }
        catch (Exception e)
        {
        }

        dlg.findViewById(R.id.btn_download_app).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dlg.dismiss();
                // Dismisses first, then asks AppHelper to open the download for the missing
                // package.
                AppHelper.downloadApp(activity, packageName);
            }
        });

        dlg.findViewById(R.id.btn_share_with_other_app).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                try
                {
                    // The fallback intent has no package set, so any app that accepts the MIME
                    // type can take the photo.
                    activity.startActivity(genSharingIntent);
                }
                catch (Exception e)
                {
                }
                dlg.dismiss();
            }
        });

        dlg.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dlg.dismiss();
            }
        });
    }


    /**
     * Sends straight to one named activity inside com.tencent.mm through an explicit
     * ComponentName, so the system chooser is skipped. If the package is missing, the
     * not-installed dialog is shown.
     */
    public static void shareToWeChat(Activity activity, Uri photo, String mimeType)
    {
        if(AppHelper.isPackageInstalled(activity, "com.tencent.mm"))
        {
            Intent intent = new Intent();
            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
            intent.setComponent(comp);
            intent.setAction(Intent.ACTION_SEND);
            intent.setType(mimeType);
            intent.putExtra(Intent.EXTRA_STREAM, photo);
            try
            {
                activity.startActivity(intent);
            }
            catch (Exception e)
            {
            }
        }
        else
        {
            showAppNotInstalledDialog(activity, "com.tencent.mm", photo, mimeType);
        }
    }

    /**
     * Same flow as shareToWeChat but aimed at the ShareToTimeLineUI activity class in the same
     * package.
     */
    public static void shareToWeChatTimeline(Activity activity, Uri photo, String mimeType)
    {
        if(AppHelper.isPackageInstalled(activity, "com.tencent.mm"))
        {
            Intent intent = new Intent();
            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
            intent.setComponent(comp);
            intent.setAction(Intent.ACTION_SEND);
            intent.setType(mimeType);
            intent.putExtra(Intent.EXTRA_STREAM, photo);
            try
            {
                activity.startActivity(intent);
            }
            catch (Exception e)
            {
            }
        }
        else
        {
            showAppNotInstalledDialog(activity, "com.tencent.mm", photo, mimeType);
        }
    }
}
