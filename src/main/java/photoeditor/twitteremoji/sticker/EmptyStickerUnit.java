package photoeditor.twitteremoji.sticker;

/**
 * Filler cell for the recent row. Drawable -1 means no sheet is ever loaded or drawn.
 */
public class EmptyStickerUnit extends StickerUnit {
    public EmptyStickerUnit(int category, int index) {
        super(category, -1, index);
    }

    /**
     * No emoji image stands behind it, so it has no name and a tap on it picks nothing.
     */
    @Override
    public String getName() {
        return null;
    }

    @Override
    public int getType() {
        return 3;
    }
}
