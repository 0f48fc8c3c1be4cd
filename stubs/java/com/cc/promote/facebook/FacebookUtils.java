// Stand-in for the promotion library's com.cc.promote.facebook.FacebookUtils: whether the Facebook
// app is installed.
package com.cc.promote.facebook;

import android.content.Context;

import com.cc.promote.util.AppInstallChecker;

public class FacebookUtils {

    public static boolean isFacebookInstalled(Context context) {
        return AppInstallChecker.isInstalled(context, "com.facebook.katana");
    }
}
