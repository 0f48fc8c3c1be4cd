/*
 * Calls adjustButtonMargin with the manager's activity; ReloadAdListener posts it 100 ms after a
 * FAN_NATIVE load.
 */
package com.seltavio.ads;

final class RetryAdTask implements Runnable {
    private final ReloadAdListener listener;

    private RetryAdTask(ReloadAdListener listener) {
        this.listener = listener;
    }

    public static Runnable create(ReloadAdListener listener) {
        return new RetryAdTask(listener);
    }

    @Override
    public void run() {
        listener.manager.adjustButtonMargin(listener.manager.activity);
    }


}
