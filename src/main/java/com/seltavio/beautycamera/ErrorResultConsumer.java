package com.seltavio.beautycamera;

import b.b.d.d;

/**
 * Passes each value on to EntryActivity.onErrorResult. A value that is not a Throwable fails the
 * cast.
 */
final class ErrorResultConsumer implements d {
    private final EntryActivity activity;

    private ErrorResultConsumer(EntryActivity activity) {
        this.activity = activity;
    }

    public static d create(EntryActivity activity) {
        return new ErrorResultConsumer(activity);
    }

    @Override
    public void a(Object o) {
        EntryActivity.onErrorResult(activity, (Throwable) o);
    }
}
