/*
 * When it is the source of an Observable, RxJava calls subscribe once for every subscriber. Each
 * subscription therefore runs lambda$null$2 again with its own emitter, for the owner fixed by
 * create.
 */
package com.seltavio.beautycamera.fragments;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Holds its CameraPreviewFragment and forwards each received emitter to lambda$null$2.
 */
final class CaptureConsumer implements ObservableOnSubscribe<Object> {

    private final CameraPreviewFragment owner;

    /**
     * Reached only through create, so the owner is set once and never changes.
     */
    private CaptureConsumer(CameraPreviewFragment owner) {
        this.owner = owner;
    }

    public static ObservableOnSubscribe<Object> create(CameraPreviewFragment owner) {
        return new CaptureConsumer(owner);
    }

    @Override
    public void subscribe(ObservableEmitter<Object> emitter) {
        CameraPreviewFragment.lambda$null$2(owner, emitter);
    }
}
