// Stand-in for the promotion library's com.cc.promote.util.ScreenUtil: density conversion.
package com.cc.promote.util;

import android.content.Context;

public class ScreenUtil {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
