/*
 * RxJava consumer that casts each emitted item to Bitmap and passes it, with the EntryActivity
 * captured at creation, to EntryActivity.onImageResult; a non-Bitmap item throws
 * ClassCastException.
 */
package com.seltavio.beautycamera;

import android.graphics.Bitmap;

import io.reactivex.functions.Consumer;

final class BitmapResultConsumer implements Consumer {
    private final EntryActivity activity;

    private BitmapResultConsumer(EntryActivity activity) {
        this.activity = activity;
    }

    public static Consumer create(EntryActivity activity) {
        return new BitmapResultConsumer(activity);
    }

    @Override
    public void accept(Object bitmap) {
        EntryActivity.onImageResult(activity, (Bitmap) bitmap);
    }
}
