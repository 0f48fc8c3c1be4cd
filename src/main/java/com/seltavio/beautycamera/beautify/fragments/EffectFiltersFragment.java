/*
 * Builds a horizontal list of filter thumbnails from a source bitmap and a bitmap cache.
 * onViewCreated only finds the list. setupFilters stores the selected index, bitmap, cache and
 * prefix and builds the adapter on its first call, so it must follow onViewCreated. Taps pass an
 * optional lock check and then go to onFilterSelected. It either reports a repeat tap on a
 * non-zero item, or selects the new item, scrolls a neighbour into view and reports the change.
 * The bitmap is recycled on detach.
 */
package com.seltavio.beautycamera.beautify.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.seltavio.beautycamera.R;
import com.seltavio.beautycamera.filter.FilterThumbAdapter;
import com.seltavio.beautycamera.fragments.BaseFragment;
import com.seltavio.beautycamera.recycler.ItemClickSupport;
import com.seltavio.beautycamera.util.BitmapUtil;
import com.seltavio.util.BitmapCache;

public class EffectFiltersFragment extends BaseFragment {

    private EffectFiltersListener listener;

    private RecyclerView filterList;

    private Bitmap bitmap;

    private FilterThumbAdapter adapter;

    /**
     * Starts at 0 and changes only through setupFilters or a tap.
     */
    private int selectedIndex;

    private BitmapCache bitmapCache;

    private String thumbPrefix;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        filterList = (RecyclerView)view.findViewById(R.id.filter_list_view);
        // Uses whatever index is stored when the view is created; setupFilters scrolls again
        // later.
        filterList.smoothScrollToPosition(selectedIndex);
    }

    public void setupFilters(int index, Bitmap bitmap, BitmapCache bitmapCache, String thumbPrefix) {
        this.selectedIndex = index;
        this.bitmap = bitmap;
        this.bitmapCache = bitmapCache;
        this.thumbPrefix = thumbPrefix;
        setupAdapter();
    }

    private void setupAdapter() {
        // Later setupFilters calls keep the first adapter. A new bitmap, cache or prefix is stored
        // but not handed to it, and the new index is used only for the scroll below.
        if(adapter == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            filterList.setLayoutManager(layoutManager);
            adapter = new FilterThumbAdapter(getContext(), bitmap, bitmapCache, thumbPrefix);
            adapter.setSelectedPosition(selectedIndex);
            filterList.setAdapter(adapter);
            ItemClickSupport.addTo(filterList).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View view) {
                    if(listener != null) {
                        if(listener.isLocked()) {
                            return;
                        }
                    }
                    onFilterSelected(position);
                }
            });
        }
        // Jumps without animation, unlike the smooth scroll used after a tap.
        filterList.scrollToPosition(selectedIndex);
    }

    private void onFilterSelected(int index) {
        if(selectedIndex == index) {
            // Index 0 never triggers onSelectedAgain, and a repeat tap never calls
            // onFilterChanged.
            if(index != 0 && listener != null) {
                listener.onSelectedAgain();
            }
            return;
        }

        selectedIndex = index;
        adapter.setSelectedPosition(index);
        // Scroll so that the neighbouring item at the edge becomes visible
        LinearLayoutManager layoutManager = (LinearLayoutManager)filterList.getLayoutManager();
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        // Example: with items 2 to 6 visible, tapping 3 scrolls to 2, tapping 5 scrolls to 6 when
        // more items follow, and tapping 4 does not scroll.
        if(firstVisiblePosition + 1 == index || firstVisiblePosition == index) {
            if(index >= 1) {
                filterList.smoothScrollToPosition(index - 1);
            }
        } else if(lastVisiblePosition - 1 == index || lastVisiblePosition == index) {
            if(lastVisiblePosition < adapter.getItemCount() - 1) {
                filterList.smoothScrollToPosition(index + 1);
            }
        }
        if(listener != null) {
            listener.onFilterChanged(index);
        }
    }

    public void setListener(EffectFiltersListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BitmapUtil.recycleBitmap(bitmap);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ui_filter_sets;
    }

    public interface EffectFiltersListener {

        void onSelectedAgain();

        void onFilterChanged(int index);

        boolean isLocked();
    }
}
