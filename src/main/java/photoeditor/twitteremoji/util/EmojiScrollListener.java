package photoeditor.twitteremoji.util;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Watches the touches on a RecyclerView without taking them, so the list still scrolls. A press,
 * or a drag onto another item, reports onItemSelected; lifting the finger over an item reports
 * onItemReleased, and also onItemTapped when the touch was a tap: it stayed within the touch
 * slop and did not stop a scrolling list. Subclasses override only the callbacks they need.
 */
public abstract class EmojiScrollListener implements RecyclerView.OnItemTouchListener {
    private final int touchSlop;
    private int selectedPosition = RecyclerView.NO_POSITION;
    private float downX;
    private float downY;
    private boolean tap;

    /**
     * Registers itself on the RecyclerView; the caller need not keep the instance.
     */
    public EmojiScrollListener(RecyclerView recyclerView) {
        touchSlop = ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();
        recyclerView.addOnItemTouchListener(this);
    }

    public void onItemSelected(RecyclerView.ViewHolder holder, int position) {
    }

    public void onItemReleased(RecyclerView.ViewHolder holder, int position) {
    }

    public void onItemTapped(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
        RecyclerView.ViewHolder holder = child != null ? recyclerView.getChildViewHolder(child) : null;
        int position = holder != null ? holder.getAdapterPosition() : RecyclerView.NO_POSITION;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                tap = recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE;
                selectedPosition = position;
                if (position != RecyclerView.NO_POSITION) {
                    onItemSelected(holder, position);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    tap = false;
                }
                if (position != RecyclerView.NO_POSITION && position != selectedPosition) {
                    selectedPosition = position;
                    onItemSelected(holder, position);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (position != RecyclerView.NO_POSITION) {
                    onItemReleased(holder, position);
                    if (tap) {
                        onItemTapped(holder, position);
                    }
                }
                selectedPosition = RecyclerView.NO_POSITION;
                break;
            case MotionEvent.ACTION_CANCEL:
                selectedPosition = RecyclerView.NO_POSITION;
                tap = false;
                break;
        }
        // Never claims the gesture, so the RecyclerView keeps scrolling and passes every event here.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
