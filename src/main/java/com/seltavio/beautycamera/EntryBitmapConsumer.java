package com.seltavio.beautycamera;

import android.graphics.Bitmap;

import b.b.d.d;

/**
 * Passes each value on to EntryActivity.onBitmapLoaded. A value that is not a Bitmap fails the
 * cast.
 */
final class EntryBitmapConsumer implements d {
    private final EntryActivity activity;

    private EntryBitmapConsumer(EntryActivity activity) {
        this.activity = activity;
    }

    public static d create(EntryActivity activity) {
        return new EntryBitmapConsumer(activity);
    }

    @Override
    public void a(Object o) {
        EntryActivity.onBitmapLoaded(activity, (Bitmap) o);
    }
}
