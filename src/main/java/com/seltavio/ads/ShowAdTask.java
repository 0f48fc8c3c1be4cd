/*
 * Calls adjustButtonMargin with the manager's activity; ShowAdListener posts it 100 ms after a
 * FAN_NATIVE load on the retry path.
 */
package com.seltavio.ads;

final class ShowAdTask implements Runnable {
    private final ShowAdListener listener;

    private ShowAdTask(ShowAdListener listener) {
        this.listener = listener;
    }

    public static Runnable create(ShowAdListener listener) {
        return new ShowAdTask(listener);
    }

    @Override
    public void run() {
        listener.manager.adjustButtonMargin(listener.manager.activity);
    }


}
