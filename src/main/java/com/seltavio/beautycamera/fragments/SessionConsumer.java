/*
 * When it is the source of an Observable, RxJava invokes subscribe for each subscriber. Every
 * subscription then hands a fresh emitter, plus the owner bound at create, to lambda$null$1.
 */
package com.seltavio.beautycamera.fragments;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Holds its CameraPreviewFragment and forwards each received emitter to lambda$null$1.
 */
final class SessionConsumer implements ObservableOnSubscribe<Object> {

    private final CameraPreviewFragment owner;

    /**
     * Private, so create is the only entry point and the owner cannot be swapped later.
     */
    private SessionConsumer(CameraPreviewFragment owner) {
        this.owner = owner;
    }

    public static ObservableOnSubscribe<Object> create(CameraPreviewFragment owner) {
        return new SessionConsumer(owner);
    }

    @Override
    public void subscribe(ObservableEmitter<Object> emitter) {
        CameraPreviewFragment.lambda$null$1(owner, emitter);
    }
}
