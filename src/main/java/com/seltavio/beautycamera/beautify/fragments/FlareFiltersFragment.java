/*
 * Builds a horizontal list of flare filter thumbnails drawn from a bitmap cache. onViewCreated
 * only finds the list. setupFilters stores the selected index, cache and prefix and builds the
 * adapter on its first call, so it must run after the view exists. Taps pass an optional lock
 * check and then go to onFilterSelected. It either reports a repeat tap on a non-zero item, or
 * moves the selection, scrolls a neighbour into view and reports the change.
 */
package com.seltavio.beautycamera.beautify.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.seltavio.beautycamera.R;
import com.seltavio.beautycamera.adapter.BlendFilterAdapter;
import com.seltavio.beautycamera.fragments.BaseFragment;
import com.seltavio.beautycamera.recycler.ItemClickSupport;
import com.seltavio.util.BitmapCache;

public class FlareFiltersFragment extends BaseFragment {

    private FlareFiltersListener listener;

    private RecyclerView filterList;

    private BlendFilterAdapter adapter;

    private int selectedIndex;

    private BitmapCache bitmapCache;

    private String thumbPrefix;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        filterList = (RecyclerView)view.findViewById(R.id.filter_list_view);
    }

    public void setupFilters(int index, BitmapCache bitmapCache, String thumbPrefix) {
        this.selectedIndex = index;
        this.bitmapCache = bitmapCache;
        this.thumbPrefix = thumbPrefix;
        setupAdapter();
    }

    private void setupAdapter() {
        // Only the first call builds the adapter; a cache and prefix passed in later calls are
        // stored but never reach the existing adapter.
        if(adapter == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            filterList.setLayoutManager(layoutManager);
            adapter = new BlendFilterAdapter(getActivity(), bitmapCache, thumbPrefix);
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
        // The scroll to the selected item runs 100 ms later on the calling thread's looper rather
        // than at once. It reads selectedIndex when it runs, so a tap within that delay changes
        // its target.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(filterList != null) {
                    filterList.smoothScrollToPosition(selectedIndex);
                }
            }
        }, 100);
    }

    private void onFilterSelected(int index) {
        if(selectedIndex == index) {
            // A repeat tap on index 0 does nothing; on any other index it reports onSelectedAgain
            // and not onFilterChanged.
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
        // Example: with items 0 to 4 visible, tapping 1 scrolls to 0, tapping 0 does not scroll,
        // and tapping 3 scrolls to 4 when items follow 4.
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

    public void setListener(FlareFiltersListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ui_blend_filter_sets;
    }

    /**
     * isLocked is asked on every tap before any selection logic runs.
     */
    public interface FlareFiltersListener {

        void onSelectedAgain();

        void onFilterChanged(int index);

        boolean isLocked();
    }
}
