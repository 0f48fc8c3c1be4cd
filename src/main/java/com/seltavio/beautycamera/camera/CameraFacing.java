/*
 * Maps integer camera-facing codes to enum constants and back. fromCode gives BACK_CAMERA for 0,
 * FRONT_CAMERA for 1 and UNKNOWN for every other code.
 */
package com.seltavio.beautycamera.camera;

public enum CameraFacing {
    BACK_CAMERA(0), FRONT_CAMERA(1), UNKNOWN(3);
    
    private final int code;
    
    CameraFacing(int code) {
        this.code = code;
    }
    
    public int getCode() {
        return code;
    }
    
    public static CameraFacing fromCode(int code) {
        switch (code) {
            case 0:
                return BACK_CAMERA;
            case 1:
                return FRONT_CAMERA;
            default:
                return UNKNOWN;
        }
    }
}
