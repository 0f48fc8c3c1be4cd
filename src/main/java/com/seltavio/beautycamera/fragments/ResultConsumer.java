package com.seltavio.beautycamera.fragments;

/**
 * Forwards each received object, with its owning fragment, to
 * lambda$initializeControlSubscription$4.
 */
final class ResultConsumer implements b.b.d.d {

    private final CameraPreviewFragment owner;

    private ResultConsumer(CameraPreviewFragment owner) {
        this.owner = owner;
    }

    public static b.b.d.d create(CameraPreviewFragment owner) {
        return new ResultConsumer(owner);
    }

    @Override
    public void a(Object obj) {
        CameraPreviewFragment.lambda$initializeControlSubscription$4(owner, obj);
    }
}
