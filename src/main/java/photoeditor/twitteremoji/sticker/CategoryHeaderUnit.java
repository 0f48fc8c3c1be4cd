package photoeditor.twitteremoji.sticker;

/**
 * Section header, type 1. It carries only the category, so no sheet is loaded for it.
 */
public class CategoryHeaderUnit extends StickerUnit {
    public CategoryHeaderUnit(int category, int index) {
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
        return 1;
    }
}
