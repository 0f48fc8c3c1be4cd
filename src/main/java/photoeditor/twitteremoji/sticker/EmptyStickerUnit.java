package photoeditor.twitteremoji.sticker;

/**
 * Filler cell for the recent row. Drawable -1 means no sheet is ever loaded or drawn.
 */
public class EmptyStickerUnit extends StickerUnit {
    public EmptyStickerUnit(int category, int index) {
        super(category, -1, index);
    }

    @Override
    public int getType() {
        return 3;
    }
}
