/*
 * Shows a list of Filter items in a RecyclerView as thumbnail cells with a name and an icon. One
 * position is marked as selected by a cover tinted in that filter's color. setSelectedPosition
 * refreshes only the old and new cells, and onBindViewHolder compares each bound position with
 * selectedPosition to show or hide the cover. A null list gives zero items.
 */
package com.seltavio.beautycamera.filter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavio.beautycamera.R;
import com.seltavio.beautycamera.filter.model.Filter;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context context;
	private List<Filter> filters;
	/**
	 * Starts at 0, so the first item is drawn as selected until a caller picks another position.
	 */
	private int selectedPosition;

	public FilterAdapter(Context context, List<Filter> filters){
		this.context = context;
		this.filters = filters;
	}

	/**
	 * Both positions are notified before the field changes, but the rebinds run on a later layout
	 * pass, so they read the new value. Passing the current position does nothing.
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
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.realtime_filter_thumb_item, parent, false);
		return new ThumbViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {


		ThumbViewHolder realHolder = (ThumbViewHolder) holder;
		Filter filter = filters.get(position);
		realHolder.nameView.setText(filter.getName());
		realHolder.thumbView.setImageResource(filter.getIconRes());
		if (position == selectedPosition) {
			realHolder.coverView.setVisibility(View.VISIBLE);
			realHolder.coverView.setBackgroundColor(filter.getColor());
		}else{
			// Cells are recycled, so this branch must reset the color and visibility that an
			// earlier selected binding may have left.
			realHolder.coverView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
			realHolder.coverView.setVisibility(View.GONE);
		}
	}


	@Override
	public int getItemCount() {
		return filters != null ? filters.size()  : 0;
	}


	/**
	 * Returns null only when no list was given; an index out of range still throws from List.get.
	 */
	public Filter getFilter(int position) {
		if (filters == null) {
			return null;
		}
		return filters.get(position);
	}


	private static class ThumbViewHolder extends RecyclerView.ViewHolder {

		ImageView thumbView;
		ImageView coverView;
		TextView nameView;

		ImageView newBadgeView;

		public ThumbViewHolder(View itemView) {
			super(itemView);

			thumbView = (ImageView)itemView.findViewById(R.id.filter_thumb);
			coverView = (ImageView)itemView.findViewById(R.id.filter_thumb_cover);
			// At 0.8 alpha the filter color tints the thumbnail instead of hiding it.
			coverView.setAlpha(0.8f);
			nameView = (TextView)itemView.findViewById(R.id.filter_name);

			newBadgeView = (ImageView)itemView.findViewById(R.id.new_filter);
		}
	}
}
