/*
 * Fills a RecyclerView with one thumbnail per filter_names entry, and renders each by running the
 * source bitmap through the filter whose type byte equals the row position. Binding checks the
 * shared BitmapCache under keyPrefix plus position. On a miss it starts a ThumbnailLoadTask and
 * stores it as the ImageView's tag. Later binds, and the task's own onPostExecute, compare against
 * that tag to decide whether the view still belongs to that task. A static lock lets only one
 * thumbnail render at a time across all adapter instances. setSelectedPosition chooses which row
 * shows its cover.
 */
package com.seltavio.beautycamera.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavio.beautycamera.R;
import com.seltavio.beautycamera.util.BitmapUtil;
import com.seltavio.util.BackgroundTask;
import com.seltavio.util.BitmapCache;
import com.seltavio.util.DensityUtil;
import com.seltavio.util.TypefaceManager;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.cyberagent.android.gpuimage.GPUImageException;

public class FilterThumbAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so it is shared by every adapter and task in the process. It serializes GPU
     * rendering.
     */
    private static final Lock decodeLock = new ReentrantLock();

    private Context context;
    private LayoutInflater inflater;
    private Bitmap sourceBitmap;
    private FilterChainFactory filterFactory;
    private String[] filterNames;
    private BitmapCache bitmapCache;
    private String keyPrefix;

    private int selectedPosition;

    public FilterThumbAdapter(Context context, Bitmap source, BitmapCache cache, String prefix) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        sourceBitmap = source;
        filterNames = context.getResources().getStringArray(R.array.filter_names);
        filterFactory = new FilterChainFactory(context);
        bitmapCache = cache;
        keyPrefix = prefix;
    }

    @Override
    public int getItemCount() {
        return filterNames.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThumbnailHolder(inflater.inflate(R.layout.filter_thumb_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
        thumbnailHolder.nameView.setText(filterNames[position]);

        // The key combines the prefix with the position, so cache entries for different sources
        // stay apart when the prefixes differ.
        String key = keyPrefix + position;
        Bitmap decodedThumb = bitmapCache.get(key);
        if (decodedThumb == null && BitmapUtil.isBitmapAlive(sourceBitmap)) {
            // A task is started only when the view has none, or its task was for another key and
            // has now been cancelled. If it already has a task for this key, that task is left
            // running.
            if (cancelPendingTask(thumbnailHolder.thumbnail, key)) {
                ThumbnailLoadTask task = new ThumbnailLoadTask(
                        thumbnailHolder.thumbnail, key, position, bitmapCache);
                thumbnailHolder.thumbnail.setTag(task);
                task.execute();
            }
        }
        // On a cache miss decodedThumb is null, and the view is left for the task to fill. On a
        // hit, a task still loading another key for this view is cancelled and the tag cleared.
        if (BitmapUtil.isBitmapAlive(decodedThumb)) {
            cancelPendingTask(thumbnailHolder.thumbnail, key);
            thumbnailHolder.thumbnail.setTag(null);
            thumbnailHolder.thumbnail.setImageBitmap(decodedThumb);
        }

        // Runs on every bind, so a recycled view never keeps the cover from another row.
        if(selectedPosition == position){
            thumbnailHolder.cover.setVisibility(View.VISIBLE);
        }else{
            thumbnailHolder.cover.setVisibility(View.GONE);
        }
    }

    public void setSelectedPosition(int pos){
        if(selectedPosition != pos){
            // Both the old and the new rows are rebound so the cover moves. The field is updated
            // before those rebinds run on the next layout pass.
            notifyItemChanged(selectedPosition);
            notifyItemChanged(pos);
            selectedPosition = pos;
        }
    }

    private boolean cancelPendingTask(ImageView imageView, String key) {
        Log.e("", "cancelTask:"+key);
        // The tag is either null or a ThumbnailLoadTask, since onBindViewHolder only ever sets one
        // of those.
        ThumbnailLoadTask task = (ThumbnailLoadTask) imageView.getTag();
        if (task == null) {
            return true;
        } else if (task.cacheKey.endsWith(key)) {
            // task already started, just wait for it to finish
            return false;
        } else {
            task.cancel(true);
            return true;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 gets its own view type, though onCreateViewHolder ignores the type and inflates
        // the same layout for every row.
        return position == 0 ? 0 : 1;
    }

    private class ThumbnailLoadTask extends BackgroundTask<Void, Void, Bitmap> {
        /**
         * A weak reference, so a running task does not keep a detached view alive.
         */
        private final WeakReference<ImageView> imageRef;
        private final BitmapCache bitmapCache;
        private final int filterIndex;
        private final String cacheKey;

        public ThumbnailLoadTask(ImageView imageView,
                                 String key, int index, BitmapCache cache) {
            Log.e("", "LoadFilteredThumbnailTask:" + key);
            imageRef = new WeakReference<ImageView>(imageView);
            cacheKey = key;
            filterIndex = index;
            bitmapCache = cache;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = null;
            Log.e("", "doInBackground start:" + cacheKey);
            // Held from here until unlock below, so renders queue one after another.
            decodeLock.lock();
            if (BitmapUtil.isBitmapAlive(sourceBitmap)) {
                try {
                    Bitmap filtered = FilterBitmapUtils.applyFilter(context,
                            sourceBitmap,
                            filterFactory.buildFilter((byte) filterIndex,
                                    sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                                    0f, 5, 0f, 0f), false);
                    // Assigned before rounding, so if toRoundRectangle throws, the filtered bitmap
                    // is still returned.
                    bitmap = filtered;
                    Bitmap rounded = BitmapUtil.toRoundRectangle(filtered,
                            DensityUtil.dpToPx(context, 82f), DensityUtil.dpToPx(context, 53f),
                            DensityUtil.dpToPx(context, 2f), context.getResources().getColor(R.color.gray_7f));
                    // keep the plain filtered bitmap when rounding fails
                    if (rounded != null) {
                        BitmapUtil.recycleBitmap(filtered);
                        bitmap = rounded;
                    }
                } catch (GPUImageException e) {
                    e.printStackTrace();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("", "Bitmap is recycled:" + cacheKey);
            }
            decodeLock.unlock();
            Log.e("", "doInBackground end:" + cacheKey);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            Log.e("", "onPostExecute:" + cacheKey);
            // A cancelled or empty result is neither cached nor shown.
            if (isCancelled()) {
                return;
            }
            if (result == null) {
            	return;
            }
            // Cached before the view check, so a later bind can reuse the result even if this view
            // has moved on.
            bitmapCache.put(cacheKey, result);
            final ImageView imageView = imageRef.get();
            if (imageView == null) {
                return;
            }

            final ThumbnailLoadTask task = (ThumbnailLoadTask) imageView.getTag();
            // Only the task currently tagged on the view may set its image, so a recycled view
            // never shows another row's thumbnail.
            if (task == null || task != this) {
                return;
            }
            imageView.setImageBitmap(result);
        }

    }

    static class ThumbnailHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public ImageView cover;
        public TextView nameView;
        public ImageView newBadge;

        public ThumbnailHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.filter_thumb);
            cover = (ImageView) view.findViewById(R.id.filter_thumb_cover);
            nameView = (TextView) view.findViewById(R.id.filter_name);
            newBadge = (ImageView) view.findViewById(R.id.new_filter);
            Typeface typeface = TypefaceManager.getInstance().getTypeface(view.getContext(), "Roboto-Bold.ttf");
            nameView.setTypeface(typeface);
            // Starts the cover with no bitmap. Its visibility is set on every bind.
            cover.setImageBitmap(null);
        }
    }
}
