package com.seltavio.beautycamera.fragments;

import android.graphics.Bitmap;

/**
 * Forwards each value to CameraPreviewFragment.handleBitmap; a value that is not a Bitmap fails
 * the cast with ClassCastException.
 */
final class BitmapResultConsumer implements b.b.d.d {
   private final CameraPreviewFragment fragment;

   private BitmapResultConsumer(CameraPreviewFragment fragment) {
      this.fragment = fragment;
   }

   public static b.b.d.d create(CameraPreviewFragment fragment) {
      return new BitmapResultConsumer(fragment);
   }

   @Override
   public void a(Object value) {
      CameraPreviewFragment.handleBitmap(this.fragment, (Bitmap)value);
   }
}
