// Stand-in for the promotion library's cc.promote.mobvista.AppWallLauncher: the same job as
// AppWall.open.
package cc.promote.mobvista;

import android.content.Context;

public class AppWallLauncher {

    public static void open(Context context) {
        AppWall.open(context);
    }
}
