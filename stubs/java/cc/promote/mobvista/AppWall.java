// Stand-in for the promotion library's cc.promote.mobvista.AppWall: opens the Mobvista app wall,
// an ad wall that here never fills, so nothing opens.
package cc.promote.mobvista;

import android.content.Context;

public class AppWall {

    public static void open(Context context) {
    }
}
