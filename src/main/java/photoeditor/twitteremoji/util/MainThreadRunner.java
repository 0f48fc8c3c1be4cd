package photoeditor.twitteremoji.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main thread from any thread.
 */
public class MainThreadRunner {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }
}
