package com.seltavio.beautycamera.config;

public class ErrorCodes {
    // The image to save could not be decoded; shown as open_image_failed_hint.
    public static final int DECODE_FAILED = 201;
}
