package com.seltavio.beautycamera;

import b.b.d.d;

/**
 * Holds no state, so one shared instance serves every caller. Values are cast to Throwable.
 */
final class SingletonErrorConsumer implements d {
    private static final SingletonErrorConsumer INSTANCE = new SingletonErrorConsumer();

    private SingletonErrorConsumer() {
    }

    public static d getInstance() {
        return INSTANCE;
    }

    @Override
    public void a(Object error) {
        EntryActivity.onStreamError((Throwable) error);
    }
}
