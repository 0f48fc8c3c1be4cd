/*
 * RxJava consumer that casts each received value to Throwable and passes it, with the stored
 * EntryActivity, to EntryActivity.onErrorResult; other value types throw ClassCastException.
 */
package com.seltavio.beautycamera;

import io.reactivex.functions.Consumer;

final class ErrorResultConsumer implements Consumer {
    private final EntryActivity activity;

    private ErrorResultConsumer(EntryActivity activity) {
        this.activity = activity;
    }

    public static Consumer create(EntryActivity activity) {
        return new ErrorResultConsumer(activity);
    }

    @Override
    public void accept(Object error) {
        EntryActivity.onErrorResult(activity, (Throwable) error);
    }
}
