/*
 * Pairs an image's bytes with the name later used to build its file; the array is stored and
 * returned as the same reference.
 */
package com.seltavio.beautycamera.camera.model;

public class ImageData {
    private String name;
    private byte[] data;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
