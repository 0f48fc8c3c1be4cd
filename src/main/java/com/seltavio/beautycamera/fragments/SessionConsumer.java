package com.seltavio.beautycamera.fragments;

import b.b.d_2;
import b.b.e_2;

/**
 * Holds its CameraPreviewFragment and forwards each received d_2 to lambda$null$1.
 */
final class SessionConsumer implements e_2 {

    private final CameraPreviewFragment owner;

    private SessionConsumer(CameraPreviewFragment owner) {
        this.owner = owner;
    }

    public static e_2 create(CameraPreviewFragment owner) {
        return new SessionConsumer(owner);
    }

    @Override
    public void a(d_2 subscription) {
        CameraPreviewFragment.lambda$null$1(owner, subscription);
    }
}
