/*
 * Runnable whose run calls onResume on the held AppWallCard, so that call can be posted or
 * scheduled; instances come only from create.
 */
package com.seltavio.beautycamera.ui;

final class AppWallRunnable implements Runnable {

    private final AppWallCard appWallCard;

    private AppWallRunnable(AppWallCard appWallCard) {
        this.appWallCard = appWallCard;
    }

    public static Runnable create(AppWallCard appWallCard) {
        return new AppWallRunnable(appWallCard);
    }

    @Override
    public void run() {
        appWallCard.onResume();
    }

}
