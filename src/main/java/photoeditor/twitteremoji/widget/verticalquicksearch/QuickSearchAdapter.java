/*
 * RecyclerView adapter that shows the category models from TwitterStickerHelper as a column of
 * tinted icons, with the selected icon a darker gray than the rest. onCreateViewHolder and
 * onBindViewHolder delegate to inflateViewHolder and renderItem. setSelectedPosition stores the
 * index and rebinds every row. The model list is fetched once in the constructor, and each entry
 * is cast to QuickSearchModel when it is rendered.
 */
package photoeditor.twitteremoji.widget.verticalquicksearch;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import photoeditor.twitteremoji.R;
import photoeditor.twitteremoji.sticker.TwitterStickerHelper;
import photoeditor.twitteremoji.stickermodel.BaseStickerModel;
import photoeditor.twitteremoji.stickermodel.QuickSearchModel;

public class QuickSearchAdapter extends RecyclerView.Adapter {

    private List<BaseStickerModel> models;
    private Context context;
    /**
     * Index of the highlighted row; starts at the first entry.
     */
    private int selectedPosition = 0;

    public QuickSearchAdapter(Context context) {
        this.context = context;
        models = TwitterStickerHelper.getCategoryModels();
    }

    public QuickSearchViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new QuickSearchViewHolder(LayoutInflater.from(context).inflate(R.layout.quick_search_item_layout, parent, false));
    }

    public void renderItem(QuickSearchViewHolder holder, int position) {
        QuickSearchModel model = (QuickSearchModel)models.get(position);
        if (model != null) {
            int resId = model.getResId();
            // A non-positive id means no image, so the drawable is cleared; this also keeps a
            // recycled row from showing its previous icon.
            if (resId <= 0) {
                holder.imageView.setImageDrawable(null);
            } else {
                holder.imageView.setImageResource(model.getResId());
                // The selected row gets gray 85 and the others gray 195; for example, with
                // selectedPosition 2, row 2 is tinted argb(255, 85, 85, 85) and row 0 is tinted
                // argb(255, 195, 195, 195).
                holder.imageView.setColorFilter(Color.argb(255, selectedPosition == position ? 85 : 195, selectedPosition == position ? 85 : 195, selectedPosition == position ? 85 : 195));
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return models != null ? models.size() : 0;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // A full refresh, so that the previously selected row also loses its dark tint.
        notifyDataSetChanged();
    }

    /**
     * Holds the row's image view, looked up once when the row is created.
     */
    class QuickSearchViewHolder extends RecyclerView.ViewHolder {

        AppCompatImageView imageView;

        QuickSearchViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        renderItem((QuickSearchViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }
}
