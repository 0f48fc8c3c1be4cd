package photoeditor.twitteremoji;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.seltavio.util.DensityUtil;

import photoeditor.twitteremoji.sticker.EmojiCatalog;
import photoeditor.twitteremoji.sticker.StickerDrawable;
import photoeditor.twitteremoji.sticker.StickerUnit;
import photoeditor.twitteremoji.sticker.TwitterStickerHelper;

/**
 * Shows TwitterStickerHelper's units in the emoji grid, one view type per unit type: 1 a category
 * title, 2 an emoji cut out of its sprite sheet, 3 an empty filler cell. The views are built in
 * code; a cell is as tall as one of the 7 columns is wide. Picks are not reported here: an
 * EmojiScrollListener on the list reports taps by position.
 */
public class EmojiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private VirtualLayoutManager layoutManager;

    /**
     * Rebuilds the helper's units first, so the recent row saved when the picker last closed is
     * shown, and the units match the layout helpers the caller builds next.
     */
    public EmojiAdapter(Context context, VirtualLayoutManager layoutManager) {
        this.context = context;
        this.layoutManager = layoutManager;
        TwitterStickerHelper.getInstance().refreshUnits();
    }

    @Override
    public int getItemViewType(int position) {
        return TwitterStickerHelper.getInstance().getUnitAt(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        int height;
        if (viewType == 1) {
            TextView titleView = new TextView(context);
            int padding = DensityUtil.dpToPx(context, 8);
            titleView.setPadding(padding, padding, padding, padding);
            titleView.setTextSize(14);
            titleView.setTextColor(Color.rgb(85, 85, 85));
            view = titleView;
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            ImageView cellView = new ImageView(context);
            int padding = DensityUtil.dpToPx(context, 4);
            cellView.setPadding(padding, padding, padding, padding);
            view = cellView;
            height = layoutManager.getWidth() / 7;
        }
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StickerUnit unit = TwitterStickerHelper.getInstance().getUnitAt(position);
        switch (unit.getType()) {
            case 1:
                ((TextView) holder.itemView).setText(EmojiCatalog.getCategoryTitleRes(unit.getCategory()));
                break;
            case 2:
                ((ImageView) holder.itemView).setImageDrawable(new StickerDrawable(unit));
                break;
            default:
                ((ImageView) holder.itemView).setImageDrawable(null);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return TwitterStickerHelper.getInstance().getUnitCount();
    }
}
