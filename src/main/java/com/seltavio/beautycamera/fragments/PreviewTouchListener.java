/*
 * Routes touch events from a view to CameraPreviewFragment.handleTouch for the fragment bound by
 * create; the handler's boolean tells Android whether the event was consumed.
 */
package com.seltavio.beautycamera.fragments;

import android.view.MotionEvent;
import android.view.View;

final class PreviewTouchListener implements View.OnTouchListener {
   private final CameraPreviewFragment fragment;

   private PreviewTouchListener(CameraPreviewFragment fragment) {
      this.fragment = fragment;
   }

   public static View.OnTouchListener create(CameraPreviewFragment fragment) {
      return new PreviewTouchListener(fragment);
   }

   @Override
   public boolean onTouch(View v, MotionEvent event) {
      return CameraPreviewFragment.handleTouch(this.fragment, v, event);
   }
}
