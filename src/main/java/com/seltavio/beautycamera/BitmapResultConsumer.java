package com.seltavio.beautycamera;

import android.graphics.Bitmap;

import b.b.d.d;

/**
 * Passes each value on to EntryActivity.onImageResult. A value that is not a Bitmap throws
 * ClassCastException here.
 */
final class BitmapResultConsumer implements d {
    private final EntryActivity activity;

    private BitmapResultConsumer(EntryActivity activity) {
        this.activity = activity;
    }

    public static d create(EntryActivity activity) {
        return new BitmapResultConsumer(activity);
    }

    @Override
    public void a(Object o) {
        // The activity is held strongly for as long as this consumer lives.
        EntryActivity.onImageResult(activity, (Bitmap) o);
    }
}
