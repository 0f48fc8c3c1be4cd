/*
 * When it is the source of an Observable, RxJava calls subscribe once per subscriber. Each
 * subscription runs lambda$initializeControlSubscription$6 anew with its own emitter and the owner
 * given to create.
 */
package com.seltavio.beautycamera.fragments;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Holds its CameraPreviewFragment and forwards each received emitter to
 * lambda$initializeControlSubscription$6.
 */
final class SubscriptionConsumer implements ObservableOnSubscribe<Object> {

    private final CameraPreviewFragment owner;

    /**
     * Only create calls this, so an instance is tied to exactly one fragment for its lifetime.
     */
    private SubscriptionConsumer(CameraPreviewFragment owner) {
        this.owner = owner;
    }

    public static ObservableOnSubscribe<Object> create(CameraPreviewFragment owner) {
        return new SubscriptionConsumer(owner);
    }

    @Override
    public void subscribe(ObservableEmitter<Object> emitter) {
        CameraPreviewFragment.lambda$initializeControlSubscription$6(owner, emitter);
    }
}
