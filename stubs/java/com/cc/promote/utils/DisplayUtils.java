// Stand-in for the promotion library's com.cc.promote.utils.DisplayUtils: density conversion.
package com.cc.promote.utils;

import android.content.Context;

public class DisplayUtils {

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
