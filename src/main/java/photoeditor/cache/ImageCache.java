package photoeditor.cache;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;

/**
 * Process-wide memory cache of decoded bitmaps, keyed by string and sized as a share of the
 * heap. Only the memory cache is kept: nothing is written to disk, so the disk settings of
 * CacheParams are not read.
 */
public class ImageCache {
    private static ImageCache instance;

    private final LruCache<String, BitmapDrawable> memoryCache;

    private ImageCache(CacheParams cacheParams) {
        // Sizes are counted in kilobytes.
        memoryCache = new LruCache<String, BitmapDrawable>(cacheParams.memCacheSize) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                return value.getBitmap().getByteCount() / 1024;
            }
        };
    }

    /**
     * The first call creates the cache with its params; later calls return it as it is.
     */
    public static ImageCache getInstance(Context context, CacheParams cacheParams) {
        if (instance == null) {
            instance = new ImageCache(cacheParams);
        }
        return instance;
    }

    public void addBitmapToCache(String key, BitmapDrawable value) {
        memoryCache.put(key, value);
    }

    public BitmapDrawable getBitmapFromCache(String key) {
        return memoryCache.get(key);
    }

    public void clearCache() {
        memoryCache.evictAll();
    }

    public static class CacheParams {
        public boolean diskCacheEnabled;
        private int memCacheSize;

        /**
         * uniqueName would name the disk cache folder.
         */
        public CacheParams(Context context, String uniqueName) {
        }

        /**
         * percent is a share of the maximum heap, for example 0.2 for a fifth.
         */
        public void setMemCacheSizePercent(float percent) {
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }
}
