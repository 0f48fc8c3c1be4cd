/*
 * An RxJava consumer that passes each emitted item, with its bound CameraPreviewFragment, to
 * lambda$initializeControlSubscription$4. Unlike ErrorConsumer it holds an owner, so create builds
 * a new one per call.
 */
package com.seltavio.beautycamera.fragments;

import io.reactivex.functions.Consumer;

final class ResultConsumer implements Consumer<Object> {

    private final CameraPreviewFragment owner;

    private ResultConsumer(CameraPreviewFragment owner) {
        this.owner = owner;
    }

    public static Consumer<Object> create(CameraPreviewFragment owner) {
        return new ResultConsumer(owner);
    }

    @Override
    public void accept(Object obj) {
        CameraPreviewFragment.lambda$initializeControlSubscription$4(owner, obj);
    }
}
