/*
 * Feeds a RecyclerView of six crop ratio choices, whose parallel icon and label lists buildItems
 * fills for the current orientation. setLandscape swaps the set and rebinds every item, while
 * setSelectedPosition rebinds only the old and new choices, so only the selected item shows its
 * cover.
 */
package com.seltavio.beautycamera.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavio.beautycamera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Crop ratio choices: "original" first, then five ratios whose icons and labels follow landscape.
 */
public class CropSizeAdapter
    extends RecyclerView.Adapter<CropSizeAdapter.CropHolder>
{

    private Context context;
    private List<Integer> iconIds;
    private List<String> labels;
    private boolean landscape;
    /**
     * Starts at 0, so "original" is selected at first. The index is kept across setLandscape, so
     * the same slot stays selected in the other set.
     */
    private int selectedPosition;

    public CropSizeAdapter(Context context, boolean landscape)
    {
        this.context = context;
        this.landscape = landscape;

        iconIds = new ArrayList<Integer>(6);
        labels = new ArrayList<String>(6);

        buildItems();
    }

    /**
     * The icon and label lists are parallel and must keep the same order. Both are cleared first
     * so a rebuild does not append. Each mode yields six entries. When landscape is false, the _p
     * icons with 4_5, 3_4, 2_3 and 9_16 labels are used; when true, the 5_4, 4_3, 3_2 and 16_9
     * set.
     */
    private void buildItems()
    {
        iconIds.clear();
        labels.clear();

        iconIds.add(R.drawable.icon_crop_original);
        labels.add(context.getString(R.string.fit_original));

        if (!landscape) {
            iconIds.add(R.drawable.icon_crop1_1);
            labels.add(context.getString(R.string.crop_1_1));

            iconIds.add(R.drawable.icon_crop5_4_p);
            labels.add(context.getString(R.string.crop_4_5));

            iconIds.add(R.drawable.icon_crop4_3_p);
            labels.add(context.getString(R.string.crop_3_4));

            iconIds.add(R.drawable.icon_crop3_2_p);
            labels.add(context.getString(R.string.crop_2_3));

            iconIds.add(R.drawable.icon_crop16_9_p);
            labels.add(context.getString(R.string.crop_9_16));
        } else {
            iconIds.add(R.drawable.icon_crop1_1);
            labels.add(context.getString(R.string.crop_1_1));

            iconIds.add(R.drawable.icon_crop5_4);
            labels.add(context.getString(R.string.crop_5_4));

            iconIds.add(R.drawable.icon_crop4_3);
            labels.add(context.getString(R.string.crop_4_3));

            iconIds.add(R.drawable.icon_crop3_2);
            labels.add(context.getString(R.string.crop_3_2));

            iconIds.add(R.drawable.icon_crop16_9);
            labels.add(context.getString(R.string.crop_16_9));
        }
    }

    public boolean isLandscape()
    {
        return  landscape;
    }
    public void setLandscape(boolean landscape)
    {
        if (this.landscape != landscape) {
            this.landscape = landscape;
            // Only a real change rebuilds the lists and rebinds every item; setting the same value
            // does nothing.
            buildItems();
            notifyDataSetChanged();
        }
    }

    public void setSelectedPosition(int position)
    {
        if (selectedPosition != position) {
            // The old index is saved before the field changes so both rows can be rebound: the old
            // one hides its cover and the new one shows it.
            int last = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(last);
            notifyItemChanged(position);
        }
    }

    @Override
    public CropHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.crop_size_list_item, parent, false);

        CropHolder holder = new CropHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(CropHolder holder, int position)
    {
        holder.thumbView.setImageResource(iconIds.get(position));
        // Every icon is tinted by multiplying its colors with seekbar_bg_selected.
        holder.thumbView.setColorFilter(
                holder.thumbView.getContext().getResources().getColor(R.color.seekbar_bg_selected)
                , PorterDuff.Mode.MULTIPLY);
        holder.labelView.setText(labels.get(position));

        // Only ratios from index 2 up get the rotate-crop cover. "original" and 1:1 get an empty
        // cover, so selecting them makes the cover view visible with no image in it.
        if (position > 1) {
            holder.coverView.setImageResource(R.drawable.icon_rotatecrop);
        } else {
            holder.coverView.setImageDrawable(null);
        }

        if (position == selectedPosition) {
            holder.coverView.setVisibility(View.VISIBLE);
        } else {
            holder.coverView.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount()
    {
        // Fixed at six, matching the six entries buildItems adds in either mode.
        return 6;
    }


    /**
     * Holds the icon, label and cover views of one crop row, found once per inflated view.
     */
    protected static class CropHolder
        extends RecyclerView.ViewHolder
    {

        ImageView thumbView;
        TextView labelView;
        ImageView coverView;


        public CropHolder(View itemView)
        {
            super(itemView);
            thumbView = (ImageView)itemView.findViewById(R.id.crop_size_image);
            labelView = (TextView)itemView.findViewById(R.id.crop_size_title);
            coverView = (ImageView) itemView.findViewById(R.id.filter_thumb_cover);
        }
    }
}
