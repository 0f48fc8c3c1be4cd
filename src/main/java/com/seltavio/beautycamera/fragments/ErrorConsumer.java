package com.seltavio.beautycamera.fragments;

/**
 * Stateless, so one instance is shared.
 */
final class ErrorConsumer implements b.b.d.d {

    private static final ErrorConsumer INSTANCE = new ErrorConsumer();

    private ErrorConsumer() {
    }

    public static b.b.d.d getInstance() {
        return INSTANCE;
    }

    @Override
    public void a(Object obj) {
        // Anything but a Throwable throws ClassCastException.
        CameraPreviewFragment.lambda$initializeControlSubscription$5((Throwable) obj);
    }
}
