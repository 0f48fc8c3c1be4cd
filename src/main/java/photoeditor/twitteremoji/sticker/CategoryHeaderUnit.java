package photoeditor.twitteremoji.sticker;

/**
 * Section header, type 1. It carries only the category, so no sheet is loaded for it.
 */
public class CategoryHeaderUnit extends StickerUnit {
    public CategoryHeaderUnit(int category, int index) {
        super(category, -1, index);
    }

    @Override
    public int getType() {
        return 1;
    }
}
