package com.seltavio.beautycamera.fragments;

/**
 * Forwards each value to CameraPreviewFragment.handleThrowable; a value that is not a Throwable
 * fails the cast with ClassCastException.
 */
final class ThrowableResultConsumer implements b.b.d.d {
   private final CameraPreviewFragment fragment;

   private ThrowableResultConsumer(CameraPreviewFragment fragment) {
      this.fragment = fragment;
   }

   public static b.b.d.d create(CameraPreviewFragment fragment) {
      return new ThrowableResultConsumer(fragment);
   }

   @Override
   public void a(Object value) {
      CameraPreviewFragment.handleThrowable(this.fragment, (Throwable)value);
   }
}
