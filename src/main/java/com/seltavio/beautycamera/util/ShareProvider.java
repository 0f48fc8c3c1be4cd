/*
 * Builds content uris for shared files without each caller repeating the authority, which has to
 * equal the authority the provider is declared under.
 */
package com.seltavio.beautycamera.util;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * The app's file provider, under the authority "<package>.fileprovider".
 */
public class ShareProvider extends FileProvider {

    public static Uri getUriForFile(Context context, File file) {
        return getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
