package com.seltavio.util;

import android.content.Context;

/**
 * Records an uncaught exception in the tracker log, which the next error report carries, and then
 * hands the exception on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Context context;
    private final Thread.UncaughtExceptionHandler previousHandler;

    public CrashHandler(Context context) {
        this.context = context;
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        new ErrorReporter2(context).logException(e, true);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, e);
        }
    }
}
