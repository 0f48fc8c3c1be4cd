/*
 * Draws one emoji cell by cropping it out of its category's sprite sheet, which
 * StickerDrawableHelper decodes in the background and caches. If the sheet is not cached yet, draw
 * asks the helper to load it and paints nothing that frame; a later draw finds the bitmap.
 */
package photoeditor.twitteremoji.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.seltavio.beautycamera.util.BitmapUtil;

public class StickerDrawable extends Drawable {
    /**
     * Static, so every instance reuses one Rect and both Paints instead of allocating them on each
     * draw.
     */
    private static final Rect sourceRect = new Rect();
    private static final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private static final Paint backgroundPaint = new Paint();
    private StickerUnit stickerUnit;

    public StickerDrawable(StickerUnit stickerUnit) {
        this.stickerUnit = stickerUnit;
        backgroundPaint.setColor(Color.TRANSPARENT);
    }

    @Override
    public void draw(Canvas canvas) {
        if (stickerUnit == null) {
            canvas.drawRect(getBounds(), backgroundPaint);
            return;
        }

        // Header and empty units carry drawableRes -1. getGroupBitmap returns null for that value
        // and loadEmoji returns at once, so no load is queued for them.
        Bitmap bitmap = StickerDrawableHelper.getInstance().getGroupBitmap(stickerUnit.getDrawableRes());
        if (BitmapUtil.isBitmapAlive(bitmap)) {
            sourceRect.set(getBounds());
            // Crops this unit's cell out of the sheet and scales it to cover the drawable's bounds.
            canvas.drawBitmap(bitmap, stickerUnit.getSpriteRect(bitmap.getWidth()), sourceRect, bitmapPaint);
        } else {
            StickerDrawableHelper.getInstance().loadEmoji(stickerUnit.getDrawableRes());
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }
}
