/*
 * TextView that shifts its canvas before the normal draw, so the text and one compound drawable
 * are centered together as a block.
 */
package com.seltavio.beautycamera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class CenterTextView extends TextView {

    public CenterTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CenterTextView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // center the text together with its compound drawable
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null) {
            // Indices run left, top, right, bottom. A side drawable wins over a top or bottom one,
            // and only the left one counts when both sides are set.
            if (drawables[0] != null || drawables[2] != null) {
                float textWidth = getPaint().measureText(getText().toString());
                int padding = getCompoundDrawablePadding();
                int drawableWidth = 0;
                if (drawables[0] != null)
                    drawableWidth = drawables[0].getIntrinsicWidth();
                else
                    drawableWidth = drawables[2].getIntrinsicWidth();
                float bodyWidth = textWidth + drawableWidth + padding;
                // Example: a view 300 wide with text 100, a drawable 24 and padding 8 gives a body
                // of 132 and a shift of 84 to the right.
                canvas.translate((getWidth() - bodyWidth) / 2, 0);
            } else if (drawables[1] != null || drawables[3] != null) {
                Paint.FontMetrics fm = getPaint().getFontMetrics();
                // The ceiling of descent minus ascent is the line height used as the text's share
                // of the block; the shift is half of the space the block leaves free.
                float fontHeight = (float) Math.ceil(fm.descent - fm.ascent);
                int padding = getCompoundDrawablePadding();
                int drawableHeight = 0;
                if (drawables[1] != null)
                    drawableHeight = drawables[1].getIntrinsicHeight();
                else
                    drawableHeight = drawables[3].getIntrinsicHeight();
                float bodyHeight = fontHeight + drawableHeight + padding;
                canvas.translate(0, (getHeight() - bodyHeight) / 2);
            }
        }
        super.onDraw(canvas);
    }
}
