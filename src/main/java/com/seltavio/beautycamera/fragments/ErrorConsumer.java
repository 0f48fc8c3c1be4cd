/*
 * A stateless RxJava error consumer shared as one instance. Each Throwable goes to the static
 * lambda$initializeControlSubscription$5, which receives no fragment reference.
 */
package com.seltavio.beautycamera.fragments;

import io.reactivex.functions.Consumer;

final class ErrorConsumer implements Consumer<Throwable> {

    /**
     * Holds no state, so every subscription can share this single eager instance.
     */
    private static final ErrorConsumer INSTANCE = new ErrorConsumer();

    private ErrorConsumer() {
    }

    public static Consumer<Throwable> getInstance() {
        return INSTANCE;
    }

    @Override
    public void accept(Throwable error) {
        CameraPreviewFragment.lambda$initializeControlSubscription$5(error);
    }
}
