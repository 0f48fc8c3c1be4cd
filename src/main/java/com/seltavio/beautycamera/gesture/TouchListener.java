package com.seltavio.beautycamera.gesture;

/**
 * Receives the drag, pinch and fling gestures found by a TouchDetector.
 */
public interface TouchListener {
    /**
     * Finger movement since the last event, in view pixels.
     */
    void onScroll(float dx, float dy);

    /**
     * Scale change since the last event, around the focus point between the fingers.
     */
    void onScale(float scaleFactor, float focusX, float focusY);

    /**
     * Fling at the end of a drag, from the last touch point with the lift-off velocity.
     */
    void onTransformChanged(float startX, float startY, float velocityX, float velocityY);
}
