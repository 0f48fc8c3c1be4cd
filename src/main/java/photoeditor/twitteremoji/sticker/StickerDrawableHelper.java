/*
 * Decodes the 13 emoji sprite sheets off the UI thread and keeps them in an in-memory ImageCache,
 * keyed by the resource ID as a string. loadEmoji posts a decode to a shared StickerTaskQueue,
 * stores the result and reports to the one registered listener on the UI thread. getGroupBitmap
 * reads the same cache and returns null until that decode has landed. StickerDrawable calls both
 * from draw, so loadEmoji can be hit on every frame while a sheet is pending; loadedFlags holds
 * that to one queued decode per sheet.
 */
package photoeditor.twitteremoji.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.seltavio.beautycamera.util.AppContext;

import photoeditor.cache.ImageCache;
import photoeditor.twitteremoji.R;
import photoeditor.twitteremoji.util.MainThreadRunner;
import photoeditor.twitteremoji.util.StickerTaskQueue;

public class StickerDrawableHelper {
    /**
     * Per-resource flag. It is true once queued or decoded, and false after a decode returned
     * null, so the next request retries. An exception leaves it true until clear(). The UI thread
     * and the queue thread both write it, so it is synchronized.
     */
    private static Map<Integer, Boolean> loadedFlags = Collections.synchronizedMap(new ArrayMap<Integer, Boolean>(15));
    private static StickerDrawableHelper instance;
    private static volatile StickerTaskQueue taskQueue;
    private Context context;
    private ImageCache imageCache;
    private StickerLoadListener listener;

    static {
        // One queue for the whole process, created when the class loads.
        taskQueue = new StickerTaskQueue("StickerThreadQueue");
    }

    private StickerDrawableHelper() {
        context = AppContext.getInstance().getContext();
        // The cache lives in memory only and is sized by setMemCacheSizePercent(0.2f); clear()
        // empties it.
        ImageCache.CacheParams cacheParams = new ImageCache.CacheParams(context, "thumbs");
        cacheParams.diskCacheEnabled = false;
        cacheParams.setMemCacheSizePercent(0.2f);
        imageCache = ImageCache.getInstance(context, cacheParams);
    }

    public static StickerDrawableHelper getInstance() {
        if (instance == null) {
            instance = new StickerDrawableHelper();
        }
        return instance;
    }

    public void setListener(StickerLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Queues all 13 sheets in catalog order. Sheets already flagged are skipped, but onLoadStart
     * still fires for each one.
     */
    public void preloadAll() {
        List<Integer> list = Arrays.asList(R.drawable.emojisample_smilyes, R.drawable.emojisample_people,
                R.drawable.emojisample_gesture, R.drawable.emojisample_emotion, R.drawable.emojisample_celebration,
                R.drawable.emojisample_animals, R.drawable.emojisample_nature, R.drawable.emojisample_food, R
                        .drawable.emojisample_activity, R.drawable.emojisample_daily, R.drawable.emojisample_objects, R
                        .drawable.emojisample_transit, R.drawable.emojisample_symbols);

        for (int i = 0; i < list.size(); i++) {
            loadEmoji(list.get(i));
        }
    }

    public void loadEmoji(final int drawableRes) {
        if (drawableRes < 0) {
            return;
        }

        if (listener != null) {
            // This fires before the flag check, so a request for a sheet that is already queued or
            // decoded still reports a start with no matching success.
            listener.onLoadStart(String.valueOf(drawableRes));
        }

        if (loadedFlags.containsKey(drawableRes) && loadedFlags.get(drawableRes)) {
            return;
        }

        // Set before posting so that repeated calls from draw do not queue the same sheet again
        // before its decode finishes.
        loadedFlags.put(drawableRes, true);

        taskQueue.post(new Runnable() {
            @Override
            public void run() {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // RGB_565 uses 2 bytes per pixel instead of 4 and keeps no alpha.
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableRes, options);
                    loadedFlags.put(drawableRes, bitmap != null);

                    if (bitmap != null) {
                        // This is the same string key that getGroupBitmap looks up; the two must
                        // match.
                        imageCache.addBitmapToCache(String.valueOf(drawableRes), new BitmapDrawable(context
                                .getResources(), bitmap));

                        // Callbacks run on the UI thread and read listener there, so a clear()
                        // that ran first suppresses them.
                        MainThreadRunner.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onLoadSuccess(String.valueOf(drawableRes));
                                }
                            }
                        });
                    }
                } catch (final Throwable e) {
                    Log.e("StickerDrawableHelper", "Error loading group emoji", e);
                    MainThreadRunner.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onLoadError(String.valueOf(drawableRes), e);
                            }
                        }
                    });
                }
            }
        });
    }

    public Bitmap getGroupBitmap(int drawableRes) {
        // Rejects 0 as well as -1, the drawableRes of header and empty units.
        if (drawableRes <= 0) {
            Log.e("StickerDrawableHelper", "getGroupBitmap failed: groupName == null");
            return null;
        }
        BitmapDrawable drawable = imageCache.getBitmapFromCache(String.valueOf(drawableRes));
        return drawable != null ? drawable.getBitmap() : null;
    }

    /**
     * It also resets every flag, so the next loadEmoji for any sheet decodes it again.
     */
    public void clear() {
        listener = null;
        if (imageCache != null) {
            imageCache.clearCache();
        }
        loadedFlags.clear();
    }

    public interface StickerLoadListener {
        void onLoadStart(String groupName);

        void onLoadError(String groupName, Throwable error);

        void onLoadSuccess(String groupName);
    }
}
