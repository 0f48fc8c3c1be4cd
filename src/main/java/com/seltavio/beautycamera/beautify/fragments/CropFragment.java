/*
 * Builds a crop size panel with a horizontal list of sizes, a title, and cancel and submit images.
 * The view is bound in onViewCreated, but the list and its adapter are built only when setupList
 * is called. setupList must come after the view exists because it uses sizeList. Taps pass an
 * optional lock check on the crop listener and then go to onItemSelected. It either toggles
 * landscape on a repeat tap, or moves the selection, scrolls a neighbour into view and reports the
 * new size.
 */
package com.seltavio.beautycamera.beautify.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavio.beautycamera.R;
import com.seltavio.beautycamera.adapter.CropSizeAdapter;
import com.seltavio.beautycamera.fragments.BaseFragment;
import com.seltavio.beautycamera.recycler.ItemClickSupport;
import com.seltavio.beautycamera.listener.SoftInputListener;

/**
 * Crop size picker. The selected position and landscape are held in fields so they still apply
 * when the list is built later.
 */
public class CropFragment extends BaseFragment {

    private String title;

    private TextView titleView;

    private SoftInputListener panelListener;

    private CropListener cropListener;

    private RecyclerView sizeList;

    /**
     * Created once by setupList; later calls reuse it and only scroll.
     */
    private CropSizeAdapter adapter;

    /**
     * Starts at 0, so the first item is selected until a tap changes it; onItemSelected keeps it
     * equal to the adapter's selection.
     */
    private int selectedPosition;

    private boolean landscape;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
    }

    public void setupList() {
        if(adapter == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            sizeList.setLayoutManager(layoutManager);

            adapter = new CropSizeAdapter(getActivity(), false);
            adapter.setSelectedPosition(selectedPosition);
            adapter.setLandscape(landscape);
            sizeList.setAdapter(adapter);

            // When the crop listener reports that it is locked, the tap is ignored entirely;
            // without a listener, taps always go through.
            ItemClickSupport.addTo(sizeList).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View view) {
                    if(cropListener != null) {
                        if(cropListener.isLocked()) {
                            return;
                        }
                    }
                    onItemSelected(position);
                }
            });
        }
        // Runs on every call, not only the first, so repeating setupList brings the selected item
        // back into view.
        sizeList.smoothScrollToPosition(selectedPosition);
    }

    private void onItemSelected(int position) {
        // Tapping the selected item again toggles landscape only for positions above 1 and only
        // when a listener is set. Positions 0 and 1 never toggle.
        if(selectedPosition == position) {
            if(position > 1 && cropListener != null) {
                adapter.setLandscape(!adapter.isLandscape());
                landscape = adapter.isLandscape();
                cropListener.onSelectedAgain();
            }

            return;
        }
        selectedPosition = position;
        adapter.setSelectedPosition(position);

        // Scroll so that the neighbouring item at the edge becomes visible
        LinearLayoutManager layoutManager = (LinearLayoutManager)sizeList.getLayoutManager();
        // Example: with items 3 to 7 visible, tapping 4 scrolls to 3, tapping 6 scrolls to 7 if
        // items lie beyond 7, and tapping 5 does not scroll.
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int lastItem = layoutManager.findLastVisibleItemPosition();
        if(firstItem + 1 == position || firstItem == position) {
            // Position 0 has no item before it, so no scroll is made.
            if(position >= 1) {
                sizeList.smoothScrollToPosition(position - 1);
            }
        } else if(lastItem - 1 == position || lastItem == position) {
            // position is lastItem or one less, so with this check position + 1 stays within the
            // adapter's items.
            if(lastItem < adapter.getItemCount() - 1) {
                sizeList.smoothScrollToPosition(position + 1);
            }
        }

        if(cropListener != null) {
            // Passes the adapter's current landscape state, which an earlier repeat tap may have
            // toggled.
            cropListener.onSizeChanged(selectedPosition, adapter.isLandscape());
        }
    }

    public void bindViews() {
        View rootView = getView();
        // The cancel image calls the panel listener's onShown and the submit image calls its
        // onHidden.
        ImageView cancelImage = (ImageView)rootView.findViewById(R.id.panel_cancel);
        ImageView submitImage = (ImageView)rootView.findViewById(R.id.panel_submit);
        titleView = (TextView)rootView.findViewById(R.id.panel_title);
        // Applies a title that setTitle stored before the view existed.
        if(title != null) {
            titleView.setText(title);
        }
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(panelListener != null) {
                    panelListener.onShown();
                }
            }
        });
        submitImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panelListener.onHidden();
            }
        });

        sizeList = (RecyclerView)rootView.findViewById(R.id.crop_size_list);
    }

    /**
     * Stores the title for bindViews and also shows it at once when the view is already bound.
     */
    public void setTitle(String title) {
        this.title = title;
        if(titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Does not call onSizeChanged; only a tap reports a change to the crop listener.
     */
    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
        if(adapter != null) {
            adapter.setLandscape(landscape);
        }
    }

    public SoftInputListener getPanelListener() {
        return panelListener;
    }

    public void setPanelListener(SoftInputListener panelListener) {
        this.panelListener = panelListener;
    }

    public void setCropListener(CropListener cropListener) {
        this.cropListener = cropListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ui_crop_panel;
    }

    /**
     * isLocked is polled on each tap; onSelectedAgain follows a landscape toggle, and
     * onSizeChanged follows a change of position.
     */
    public interface CropListener {

        void onSelectedAgain();

        void onSizeChanged(int position, boolean isLandscape);

        boolean isLocked();
    }
}
