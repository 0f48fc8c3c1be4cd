/*
 * Inflates ui_filter_sets into itself and keeps the RecyclerView found in it. It also stores a
 * FilterListener, whose interface declares no methods.
 */
package com.seltavio.beautycamera.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.seltavio.beautycamera.R;

public class FilterLayout extends LinearLayout {

    private RecyclerView filterList;
    private FilterListener listener;

    /**
     * The three-argument LinearLayout constructor exists from API 11.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public FilterLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public FilterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // getContext is already set by the super constructor, so init can use it; children attach
        // directly to this layout.
        inflater.inflate(R.layout.ui_filter_sets, this, true);
        filterList = findViewById(R.id.filter_list_view);
    }

    public void setFilterLayoutListener(FilterListener listener) {
        this.listener = listener;
    }

    public interface FilterListener {

    }
}
