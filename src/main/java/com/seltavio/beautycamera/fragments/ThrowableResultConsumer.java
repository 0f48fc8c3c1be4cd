/*
 * Adapts CameraPreviewFragment.handleThrowable to an RxJava Consumer, passing each received error
 * to the static handler along with the fragment bound by create.
 */
package com.seltavio.beautycamera.fragments;

import io.reactivex.functions.Consumer;

final class ThrowableResultConsumer implements Consumer<Throwable> {
   private final CameraPreviewFragment fragment;

   private ThrowableResultConsumer(CameraPreviewFragment fragment) {
      this.fragment = fragment;
   }

   public static Consumer<Throwable> create(CameraPreviewFragment fragment) {
      return new ThrowableResultConsumer(fragment);
   }

   @Override
   public void accept(Throwable value) {
      CameraPreviewFragment.handleThrowable(this.fragment, value);
   }
}
