/*
 * Click listener that forwards each click to the held AppWallCard's openAppWall, passing the
 * captured Context along with the clicked view. Instances come only from the static create
 * factory, since the constructor is private.
 */
package com.seltavio.beautycamera.ui;

import android.content.Context;
import android.view.View;

final class AppWallClickListener implements View.OnClickListener {

    private final AppWallCard appWallCard;
    private final Context context;

    private AppWallClickListener(AppWallCard appWallCard, Context context) {
        this.appWallCard = appWallCard;
        this.context = context;
    }

    public static View.OnClickListener create(AppWallCard appWallCard, Context context) {
        return new AppWallClickListener(appWallCard, context);
    }

    @Override
    public void onClick(View v) {
        appWallCard.openAppWall(context, v);
    }

}
