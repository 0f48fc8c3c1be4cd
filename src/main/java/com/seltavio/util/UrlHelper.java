package com.seltavio.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class UrlHelper {

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets the viewer start from any context, in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
