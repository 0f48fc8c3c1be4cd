/*
 * One cell of an emoji sprite sheet laid out 7 columns wide. category and index locate the cell,
 * drawableRes names the sheet, and getType tells a plain emoji (2) from a header (1) or an empty
 * unit (3).
 */
package photoeditor.twitteremoji.sticker;

import android.graphics.Rect;

import java.util.Locale;

public class StickerUnit {
    private static float cellSize = 94.0f;
    /**
     * Shared by all instances: each getSpriteRect call overwrites the Rect it returned before, so
     * use the result before the next call.
     */
    private static final Rect cachedRect = new Rect();

    private int category = -1;
    private int index = -1;
    private int drawableRes;

    public StickerUnit(int category, int drawableRes, int index) {
        this.category = category;
        this.index = index;
        this.drawableRes = drawableRes;
    }

    public int getCategory() {
        return category;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        String categoryName = EmojiCatalog.getCategoryName(category);
        // index is 0-based but the name is 1-based: category 11 with index 4 gives
        // emoji_travel_0005.
        return String.format(Locale.US, "%s_%s_%04d", "emoji", categoryName, index + 1);
    }

    public int getDrawableRes() {
        return drawableRes;
    }

    public Rect getSpriteRect(float drawableSize) {
        if (category == -1) {
            return null;
        }

        int columnCount = 7;
        cellSize = drawableSize / columnCount;
        int row = index / columnCount;
        int column = index % columnCount;

        // For example, a width of 660 makes cellSize 94.2857, and index 9 is row 1, column 2,
        // giving (189, 95, 282, 188); ceil and floor keep the rect inside its cell.
        cachedRect.set(
                (int) Math.ceil(column * cellSize),
                (int) Math.ceil(row * cellSize),
                (int) Math.floor((column + 1) * cellSize),
                (int) Math.floor((row + 1) * cellSize)
        );
        return cachedRect;
    }

    public int getType() {
        return 2;
    }
}
