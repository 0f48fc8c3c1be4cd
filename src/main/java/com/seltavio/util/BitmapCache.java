package com.seltavio.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Thumbnails by key, least recently used dropped first. The size is given in MB.
 */
public class BitmapCache extends LruCache<String, Bitmap> {

    public BitmapCache(int sizeMb) {
        super(sizeMb * 1024 * 1024);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }

    public void clear() {
        evictAll();
    }
}
