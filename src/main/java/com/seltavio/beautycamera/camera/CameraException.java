/*
 * Checked wrapper that carries the underlying camera failure as its cause.
 */
package com.seltavio.beautycamera.camera;

public class CameraException extends Exception {
    public CameraException(Throwable cause) {
        super(cause);
    }
}
