package photoeditor.twitteremoji.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

/**
 * One background worker thread that runs posted tasks one at a time, in order.
 */
public class StickerTaskQueue {
    private final Handler handler;

    public StickerTaskQueue(String threadName) {
        HandlerThread thread = new HandlerThread(threadName, Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}
