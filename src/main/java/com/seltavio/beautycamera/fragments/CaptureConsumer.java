package com.seltavio.beautycamera.fragments;

import b.b.d_2;
import b.b.e_2;

/**
 * Holds its CameraPreviewFragment and forwards each received d_2 to lambda$null$2.
 */
final class CaptureConsumer implements e_2 {

    private final CameraPreviewFragment owner;

    private CaptureConsumer(CameraPreviewFragment owner) {
        this.owner = owner;
    }

    public static e_2 create(CameraPreviewFragment owner) {
        return new CaptureConsumer(owner);
    }

    @Override
    public void a(d_2 subscription) {
        CameraPreviewFragment.lambda$null$2(owner, subscription);
    }
}
