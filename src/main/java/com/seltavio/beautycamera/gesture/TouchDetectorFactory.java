/*
 * Adapts PhotoView's gesture callbacks to the app's own TouchListener, so callers only handle
 * TouchDetector and TouchListener and never the library types. Each create call builds one
 * detector, and the returned wrapper keeps it and feeds it every MotionEvent it is given. The
 * wrapper returns the detector's result unchanged.
 */
package com.seltavio.beautycamera.gesture;

import android.content.Context;
import android.view.MotionEvent;

import uk.co.senab.photoview.gestures.GestureDetector;
import uk.co.senab.photoview.gestures.OnGestureListener;
import uk.co.senab.photoview.gestures.VersionedGestureDetector;

/**
 * Builds a TouchDetector on PhotoView's gesture detector for the running API level: drag goes to
 * onScroll, pinch to onScale and fling to onTransformChanged.
 */
public class TouchDetectorFactory {

    public static TouchDetector create(Context context, final TouchListener listener) {
        final GestureDetector detector = VersionedGestureDetector.newInstance(context, new OnGestureListener() {
            @Override
            public void onDrag(float dx, float dy) {
                listener.onScroll(dx, dy);
            }

            @Override
            public void onFling(float startX, float startY, float velocityX, float velocityY) {
                // A fling's start point and velocity go to onTransformChanged, and the four
                // arguments keep their order.
                listener.onTransformChanged(startX, startY, velocityX, velocityY);
            }

            @Override
            public void onScale(float scaleFactor, float focusX, float focusY) {
                listener.onScale(scaleFactor, focusX, focusY);
            }
        });
        return new TouchDetector() {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        };
    }
}
