/*
 * Adapts CameraPreviewFragment.handleBitmap to an RxJava Consumer: create binds one fragment, and
 * each emitted Bitmap is passed to the static handler together with that fragment.
 */
package com.seltavio.beautycamera.fragments;

import android.graphics.Bitmap;

import io.reactivex.functions.Consumer;

final class BitmapResultConsumer implements Consumer<Bitmap> {
   private final CameraPreviewFragment fragment;

   private BitmapResultConsumer(CameraPreviewFragment fragment) {
      this.fragment = fragment;
   }

   public static Consumer<Bitmap> create(CameraPreviewFragment fragment) {
      return new BitmapResultConsumer(fragment);
   }

   @Override
   public void accept(Bitmap value) {
      CameraPreviewFragment.handleBitmap(this.fragment, value);
   }
}
