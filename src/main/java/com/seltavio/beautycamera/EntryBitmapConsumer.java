/*
 * RxJava consumer that casts each item to Bitmap and hands it, with the stored EntryActivity, to
 * EntryActivity.onBitmapLoaded; a value of another type throws ClassCastException before the call.
 */
package com.seltavio.beautycamera;

import android.graphics.Bitmap;

import io.reactivex.functions.Consumer;

final class EntryBitmapConsumer implements Consumer {
    private final EntryActivity activity;

    private EntryBitmapConsumer(EntryActivity activity) {
        this.activity = activity;
    }

    public static Consumer create(EntryActivity activity) {
        return new EntryBitmapConsumer(activity);
    }

    @Override
    public void accept(Object bitmap) {
        EntryActivity.onBitmapLoaded(activity, (Bitmap) bitmap);
    }
}
