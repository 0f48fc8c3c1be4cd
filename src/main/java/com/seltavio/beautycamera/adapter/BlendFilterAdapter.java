/*
 * Feeds a RecyclerView of twelve blend texture thumbnails. Position 0 is a fixed "none" entry, and
 * positions 1 to 11 map to thumbIds in list order. Each thumbnail is looked up in the shared
 * BitmapCache under thumbPrefix plus the position. On a miss, a ThumbnailLoadTask decodes and
 * rounds the drawable in the background, caches it and shows it. Each thumbnail ImageView's tag
 * holds the task loading for it, so a rebind can cancel a task for another key and a finished task
 * can skip a rebound view, while the static lock lets one decode run at a time.
 */
package com.seltavio.beautycamera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.seltavio.util.BackgroundTask;
import com.seltavio.util.BitmapCache;
import com.seltavio.util.DensityUtil;
import com.seltavio.beautycamera.R;
import com.seltavio.beautycamera.util.BitmapUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BlendFilterAdapter
    extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    private Context context;
    private BitmapCache bitmapCache;
    private String thumbPrefix;
    /**
     * Drawable ids for positions 1 to 11: position p reads index p - 1, so this order is the
     * display order, and its size plus one must match getItemCount.
     */
    private List<Integer> thumbIds;

    /**
     * Starts at 0, so the "none" entry is selected until setSelectedPosition is called.
     */
    private int selectedPosition;

    public BlendFilterAdapter(Context context, BitmapCache bitmapCache, String thumbPrefix)
    {
        this.context = context;
        this.bitmapCache = bitmapCache;
        this.thumbPrefix = thumbPrefix;

        thumbIds = new ArrayList<Integer>();
        thumbIds.add(R.drawable.thumbnail_texture_01);
        thumbIds.add(R.drawable.thumbnail_texture_02);
        thumbIds.add(R.drawable.thumbnail_texture_03);
        thumbIds.add(R.drawable.thumbnail_texture_04);
        thumbIds.add(R.drawable.thumbnail_texture_08);
        thumbIds.add(R.drawable.thumbnail_texture_05);
        thumbIds.add(R.drawable.thumbnail_texture_06);
        thumbIds.add(R.drawable.thumbnail_texture_07);
        thumbIds.add(R.drawable.thumbnail_texture_09);
        thumbIds.add(R.drawable.thumbnail_texture_10);
        thumbIds.add(R.drawable.thumbnail_texture_11);
    }

    /**
     * Both the old and the new position are marked changed, so one loses its cover and the other
     * gains it. The field is assigned after the notify calls, which works because RecyclerView
     * rebinds on a later layout pass, when the field already holds the new value.
     */
    public void setSelectedPosition(int position) {
        if (selectedPosition != position) {
            notifyItemChanged(selectedPosition);
            notifyItemChanged(position);

            selectedPosition = position;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.filter_blend_thumb_item, parent, false);

        ThumbHolder holder = new ThumbHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ThumbHolder textureHolder = (BlendFilterAdapter.ThumbHolder) holder;

        if (position == 0) {
            // As for a cached thumbnail below: no task of another key may stand for this view.
            cancelTask(textureHolder.thumbView, thumbPrefix + position);
            textureHolder.thumbView.setTag(null);
            textureHolder.thumbView.setImageResource(R.drawable.none);
            textureHolder.coverView.setImageDrawable(null);

            if (position == selectedPosition) {
                textureHolder.coverView.setVisibility(View.VISIBLE);
            } else {
                textureHolder.coverView.setVisibility(View.GONE);
            }
        } else {
            // load the thumbnail image
            String key = thumbPrefix + position; //saved texture image key

            // With prefix "t" and position 3 the key is "t3", and a cache miss loads thumbIds
            // index 2.
            final Bitmap thumbnail = bitmapCache.get(key);
            if(thumbnail == null){
                // A false result means the view's tag already holds a task for this key, so that
                // task is left to finish and set the image.
                if ( cancelTask(textureHolder.thumbView , key)){
                    //if the task was cancelled , then previous key was different from given key , so we should start
                    ThumbnailLoadTask loadTask = new ThumbnailLoadTask(textureHolder.thumbView, key, thumbIds.get(position - 1), bitmapCache);
                    textureHolder.thumbView.setTag(loadTask);
                    loadTask.execute();
                }
            }else{
                // A task still loading another key for this view is cancelled, and the tag is
                // cleared, so neither that task nor its key stands for this view any more.
                cancelTask(textureHolder.thumbView, key);
                textureHolder.thumbView.setTag(null);
                // A cached bitmap is shown only if BitmapUtil.isBitmapAlive accepts it; otherwise
                // the view keeps its current image.
                if(BitmapUtil.isBitmapAlive(thumbnail))
                    textureHolder.thumbView.setImageBitmap(thumbnail);
            }

            // Texture items, unlike position 0, carry the rotate-crop icon as their cover, and
            // only the selected one makes it visible.
            textureHolder.coverView.setImageResource(R.drawable.icon_rotatecrop);
            if (position == selectedPosition) {
                textureHolder.coverView.setVisibility(View.VISIBLE);
            } else {
                textureHolder.coverView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * true if there was no task or the associated task had a different key and was cancelled
     */
    private boolean cancelTask(ImageView imageView , String newkey )
    {
        Log.e("","cancelTask:"+ newkey);
        ThumbnailLoadTask previousTask = (ThumbnailLoadTask)imageView.getTag() ;
        if(previousTask==null)
            return true;
        // With a shared prefix, "t11" does not end with "t1", so a task for position 11 is
        // cancelled when its view is rebound to position 1.
        if (previousTask.key.endsWith(newkey)) {
            return false;
        }
        // Once isCancelled() reports true, onPostExecute drops the result without caching or
        // showing it.
        previousTask.cancel(true) ;
        return true;
    }

    /**
     * Decodes one texture drawable off the main thread into a rounded thumbnail, holding the view
     * only weakly so a pending task does not keep a discarded view alive.
     */
    private class ThumbnailLoadTask
        extends BackgroundTask<Void, Void, Bitmap> {

        private final WeakReference<ImageView> viewRef;
        private final String key;
        private final int thumbResId;
        private final BitmapCache bitmapCache;

        public ThumbnailLoadTask(ImageView imageView, String key, int thumbResId, BitmapCache cache)
        {
            Log.e("","LoadFilteredThumbnailTask:"+ key);
            this.viewRef = new WeakReference<ImageView>(imageView);
            this.key = key;
            this.thumbResId = thumbResId;
            bitmapCache = cache;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Log.e("","doInBackground start:"+ key);
            // The lock is taken before the context check, so every path must unlock: the early
            // return does it by hand, and the rest go through finally.
            lock.lock();
            if (context == null) {
                lock.unlock();
                return null;
            }

            Bitmap thumbnail = null;
            Bitmap source = null;
            try {
                source = BitmapUtil.decodeResourceSafe(context.getResources(), thumbResId);
                // The 53dp, 53dp and 2dp values and the gray color are converted and passed on. On
                // success the source is recycled, since only the rounded copy is kept. On a null
                // result or an exception the plain source is returned instead, which is null if
                // the decode itself threw.
                thumbnail = BitmapUtil.toRoundRectangle(source,
                        DensityUtil.dpToPx(context, 53f),
                        DensityUtil.dpToPx(context, 53f),
                        DensityUtil.dpToPx(context, 2f),
                        context.getResources().getColor(R.color.gray_7f));
                if (thumbnail != null) {
                    BitmapUtil.recycleBitmap(source);
                } else {
                    thumbnail = source;
                }

            } catch (Exception e) {
                e.printStackTrace();
                thumbnail = source;
            } finally {
                // Also on an Error, so later decodes are not blocked.
                lock.unlock();
            }

            Log.e("","doInBackground end:"+ key);
            return thumbnail;
        }

        @Override
        protected void onPostExecute(final Bitmap result) {
            Log.e("","onPostExecute:"+ key);
            if(isCancelled() ==true)
                return ;
            if(result==null)
                return ;
            // The result is cached before the view checks, so even when its view was recycled or
            // collected, the next bind of that position finds it.
            bitmapCache.put(key , result);
            ImageView imageView = viewRef.get();

            if(imageView==null)
                return ;
            ThumbnailLoadTask task = (ThumbnailLoadTask)imageView.getTag() ;
            // The tag must still be this very task; if the view was rebound to another position or
            // to a cached image, the result is not shown.
            if(task==null||task!=this)
                return ;
            imageView.setImageBitmap(result);
        }


    }

    private static class ThumbHolder
        extends RecyclerView.ViewHolder
    {

        ImageView thumbView;
        ImageView coverView;

        public ThumbHolder(View itemView)
        {
            super(itemView);
            thumbView = (ImageView) itemView.findViewById(R.id.filter_thumb);
            coverView = (ImageView) itemView.findViewById(R.id.filter_thumb_cover);
        }
    }

    @Override
    public int getItemCount() {
        // One "none" entry plus the eleven thumbIds entries.
        return 12;
    }

    // serializes thumbnail decoding across all load tasks
    private static final Lock lock = new ReentrantLock();


}
