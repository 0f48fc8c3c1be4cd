package com.seltavio.util;

import java.util.LinkedList;

/**
 * An in-memory breadcrumb trail of the latest steps, which error reports carry as "Tracker:".
 */
public class ErrorLogger {
    private static final int MAX_ENTRIES = 50;
    private static final LinkedList<String> entries = new LinkedList<String>();

    public static synchronized void log(String message) {
        entries.add(message);
        // Only the latest MAX_ENTRIES steps are kept.
        if (entries.size() > MAX_ENTRIES) {
            entries.removeFirst();
        }
    }

    public static void log(Throwable e) {
        log(String.valueOf(e));
    }

    /**
     * The kept steps, oldest first, one a line.
     */
    public static synchronized String getTrackerLog() {
        StringBuilder sb = new StringBuilder();
        for (String entry : entries) {
            sb.append(entry).append("\n");
        }
        return sb.toString();
    }
}
