// Stand-in for the promotion library's com.cc.promote.util.PackageUtil: the same install check as
// AppInstallChecker, through an instance.
package com.cc.promote.util;

import android.content.Context;

public class PackageUtil {

    private static final PackageUtil instance = new PackageUtil();

    public static PackageUtil getInstance() {
        return instance;
    }

    public boolean isInstalled(Context context, String packageName) {
        return AppInstallChecker.isInstalled(context, packageName);
    }
}
