/*
 * Shared stateless RxJava consumer: casts each value to Throwable and passes it to
 * EntryActivity.onStreamError; holding no activity, one instance serves every caller.
 */
package com.seltavio.beautycamera;

import io.reactivex.functions.Consumer;

final class SingletonErrorConsumer implements Consumer {
    private static final SingletonErrorConsumer INSTANCE = new SingletonErrorConsumer();

    private SingletonErrorConsumer() {
    }

    public static Consumer getInstance() {
        return INSTANCE;
    }

    @Override
    public void accept(Object error) {
        EntryActivity.onStreamError((Throwable) error);
    }
}
