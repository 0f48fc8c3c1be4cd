/*
 * A horizontal strip of filter thumbnails that inflates its own layout, loads its items from
 * FilterChainFactory and reports taps to an OnFilterChangeListener. filterType holds the selected
 * index. Both setFilterType, used by outside callers, and selectFilter, used by taps, keep
 * filterType in step with the adapter's selection. Only taps reach the listener, and taps are
 * dropped while the listener reports it is busy.
 */
package com.seltavio.beautycamera.filter.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.seltavio.beautycamera.R;
import com.seltavio.beautycamera.filter.FilterChainFactory;
import com.seltavio.beautycamera.filter.adapter.FilterAdapter;
import com.seltavio.beautycamera.filter.model.Filter;
import com.seltavio.beautycamera.recycler.ItemClickSupport;

public class FilterListLayout extends LinearLayout{
    /**
     * isBusy is checked before each tap is handled; returning true drops the tap.
     */
    public interface OnFilterChangeListener {
        void onFilterSelected(Filter filter);

        boolean isBusy();
    }

    private RecyclerView recyclerView;
    private FilterAdapter adapter;
    private int filterType;
    private OnFilterChangeListener listener;
    public FilterListLayout(Context context) {
        super(context);
        initView();
    }

    public FilterListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FilterListLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void initView() {
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View rootView = mInflater.inflate(R.layout.ui_layout_fiter_list, this, true);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.filter_list_view);
        setupList();
    }

    /**
     * Every constructor calls this. The adapter and the click handler are built only on the first
     * call, but the scroll to filterType runs on every call.
     */
    public void setupList() {
        if (adapter == null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);

            FilterChainFactory factory = new FilterChainFactory(getContext());

            adapter = new FilterAdapter(getContext(), factory.loadFilterItems());
            // When this runs from a constructor, filterType is still its default of 0.
            adapter.setSelectedPosition(filterType);
            recyclerView.setAdapter(adapter);

            ItemClickSupport itemClickSupport = ItemClickSupport.addTo(recyclerView);
            itemClickSupport.setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                    if (listener != null && listener.isBusy()) {
                        return;
                    }
                    selectFilter(position);
                }
            });
        }
        recyclerView.smoothScrollToPosition(filterType);
    }

    public void setFilterType(int type) {
        if (this.filterType == type) {
            return;
        }
        this.filterType = type;
        if (adapter != null) {
            adapter.setSelectedPosition(type);

            // Scrolls item type minus 2 into view so that earlier items can show. For example,
            // type 5 scrolls to 3.
            if (this.filterType > 2) {
                recyclerView.scrollToPosition(this.filterType - 2);
            }
        }
    }

    private void  selectFilter(int position) {
        // Drops positions outside 0 to count-1 and repeat taps on the current selection, so the
        // listener only hears real changes.
        if (position < 0 || position > adapter.getItemCount() -1) {
            return;
        }

        if (this.filterType == position) {
            return;
        }

        this.filterType = position;
        adapter.setSelectedPosition(position);

        // Scroll so that a neighbour of the selected item at the visible edge comes into view.
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
        int first = linearLayoutManager.findFirstVisibleItemPosition();
        int last = linearLayoutManager.findLastVisibleItemPosition();
        // Example with items 4 to 9 visible: tapping 4 or 5 scrolls to 3, tapping 8 scrolls to 9,
        // and tapping 9 scrolls to 10 if 9 is not the last item. If both edges match, the left
        // branch wins.
        if (first + 1 == position|| first == position) {
            if (position >= 1) {
                recyclerView.smoothScrollToPosition(position - 1);
            }
        }else if (last - 1 == position|| last == position) {
            if (last < adapter.getItemCount() - 1) {
                recyclerView.smoothScrollToPosition(position + 1);
            }
        }

        if (listener != null) {
            listener.onFilterSelected(adapter.getFilter(position));
        }
    }

    public void setFilterListener(OnFilterChangeListener listener){
        this.listener = listener;
    }

}
