/*
 * Adapts a click to CameraPreviewFragment: each click calls the static lambda$onActivityCreated$0
 * with the owner fragment and the clicked view.
 */
package com.seltavio.beautycamera.fragments;

import android.view.View;

final class CameraClickListener implements View.OnClickListener {

    private final CameraPreviewFragment owner;

    /**
     * Private, so create is the only way to build one, and each listener stays bound to a single
     * fragment.
     */
    private CameraClickListener(CameraPreviewFragment owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(CameraPreviewFragment owner) {
        return new CameraClickListener(owner);
    }

    @Override
    public void onClick(View v) {
        CameraPreviewFragment.lambda$onActivityCreated$0(owner, v);
    }
}
