/*
 * RecyclerView that lays out the quick-search adapter vertically and turns scroll-driven item
 * selection into highlight updates and listener callbacks. init, run by every constructor, sets a
 * vertical LinearLayoutManager, creates the adapter and creates an EmojiScrollListener bound to
 * this view. Its select and release callbacks both move the adapter's highlight before passing the
 * position to the registered OnQuickSearchListener. setSelectedPosition lets outside code move the
 * highlight without calling the listener.
 */
package photoeditor.twitteremoji.widget.verticalquicksearch;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import photoeditor.twitteremoji.util.EmojiScrollListener;

public class VerticalQuickSearchView extends RecyclerView {
    private QuickSearchAdapter quickSearchAdapter;
    private OnQuickSearchListener quickSearchListener;

    public VerticalQuickSearchView(Context context) {
        super(context);
        init(context);
    }

    public VerticalQuickSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VerticalQuickSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setLayoutManager(new LinearLayoutManager(context));
        quickSearchAdapter = new QuickSearchAdapter(context);
        setAdapter(quickSearchAdapter);
        new EmojiScrollListener(this) {
            @Override
            public void onItemSelected(RecyclerView.ViewHolder viewHolder, int position) {
                if(quickSearchAdapter != null) {
                    quickSearchAdapter.setSelectedPosition(position);
                }
                // The listener may be unset; until setOnQuickSearchListener is called, events only
                // update the highlight.
                if (quickSearchListener != null) {
                    quickSearchListener.onPositionSelected(position);
                }
            }

            @Override
            public void onItemReleased(RecyclerView.ViewHolder viewHolder, int position) {

                if(quickSearchAdapter != null) {
                    quickSearchAdapter.setSelectedPosition(position);
                }
                if (quickSearchListener != null) {
                    quickSearchListener.onPositionReleased(position);
                }

            }
        };
    }

    public void setSelectedPosition(int selectedPosition) {
        // A value of -1 is ignored, which leaves the current highlight in place.
        if(quickSearchAdapter != null && selectedPosition != -1) {
            quickSearchAdapter.setSelectedPosition(selectedPosition);
        }
    }

    /**
     * Receives positions from scroll events: onPositionSelected when an item is selected and
     * onPositionReleased when it is released.
     */
    public interface OnQuickSearchListener {
        void onPositionSelected(int position);

        void onPositionReleased(int position);
    }

    public void setOnQuickSearchListener(OnQuickSearchListener quickSearchListener) {
        this.quickSearchListener = quickSearchListener;
    }
}
