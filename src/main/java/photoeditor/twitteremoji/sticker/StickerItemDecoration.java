/*
 * Adds 12 dp of space above the item at adapter position 0 and leaves every other item with the
 * zero offsets set by the superclass call.
 */
package photoeditor.twitteremoji.sticker;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.seltavio.util.DensityUtil;

public class StickerItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        // A view that is being removed can report NO_POSITION (-1), and it gets no extra offset.
        int position = params.getViewAdapterPosition();
        if (position == 0) {
            outRect.top = DensityUtil.dpToPx(view.getContext(), 12.0F);
        }
    }
}
