/*
 * Builds, once per process in a static initializer, the flat list of emoji units that the sticker
 * grid shows, plus two lookups keyed by category number. Each of the 13 categories, numbered 0 to
 * 12, adds a header unit and then one StickerUnit per cell of that category's sprite sheet. That
 * makes 770 emoji and 13 headers, 783 entries in all. The title map also covers category 100, the
 * recent section that TwitterStickerHelper puts in front.
 */
package photoeditor.twitteremoji.sticker;

import android.support.v4.util.SparseArrayCompat;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

import photoeditor.twitteremoji.R;

public class EmojiCatalog {
    /**
     * The capacity of 1000 only sizes the backing array; getAllUnits hands out this same list, not
     * a copy.
     */
    private static final List<StickerUnit> allUnits = new ArrayList<>(1000);
    private static final SparseIntArray categoryTitleIds = new SparseIntArray();
    private static final SparseArrayCompat<String> categoryNames = new SparseArrayCompat<>();

    static {
        // DRAWABLE 0
        allUnits.addAll(createUnits(0, R.drawable.emojisample_smilyes, 63));
        // DRAWABLE 1
        allUnits.addAll(createUnits(1, R.drawable.emojisample_people, 56));
        // DRAWABLE 2
        allUnits.addAll(createUnits(2, R.drawable.emojisample_gesture, 28));
        // DRAWABLE 3
        allUnits.addAll(createUnits(3, R.drawable.emojisample_emotion, 56));
        // DRAWABLE 4
        allUnits.addAll(createUnits(4, R.drawable.emojisample_celebration, 21));
        // DRAWABLE 5
        allUnits.addAll(createUnits(5, R.drawable.emojisample_animals, 84));
        // DRAWABLE 6
        allUnits.addAll(createUnits(6, R.drawable.emojisample_nature, 49));
        // DRAWABLE 7
        allUnits.addAll(createUnits(7, R.drawable.emojisample_food, 84));
        // DRAWABLE 8
        allUnits.addAll(createUnits(8, R.drawable.emojisample_activity, 56));
        // DRAWABLE 9
        allUnits.addAll(createUnits(9, R.drawable.emojisample_daily, 56));
        // DRAWABLE 10
        allUnits.addAll(createUnits(10, R.drawable.emojisample_objects, 84));
        // DRAWABLE 11
        allUnits.addAll(createUnits(11, R.drawable.emojisample_transit, 105));
        // DRAWABLE 12
        allUnits.addAll(createUnits(12, R.drawable.emojisample_symbols, 28));

        // Keys must stay 0 to 12 with no gaps, because getCategoryName bounds the key by the map's
        // size; a gap would make it reject key 12.
        categoryNames.put(0, "smileys");
        categoryNames.put(1, "people");
        categoryNames.put(2, "gesture");
        categoryNames.put(3, "emotion");
        categoryNames.put(4, "celebration");
        categoryNames.put(5, "animals");
        categoryNames.put(6, "nature");
        categoryNames.put(7, "food");
        categoryNames.put(8, "activity");
        categoryNames.put(9, "daily");
        categoryNames.put(10, "objects");
        categoryNames.put(11, "travel");
        categoryNames.put(12, "symbols");

        // Strings
        categoryTitleIds.put(0, R.string.emoji_smile_category);
        categoryTitleIds.put(1, R.string.emoji_people_category);
        categoryTitleIds.put(2, R.string.emoji_gesture_category);
        categoryTitleIds.put(3, R.string.emoji_emotion_category);
        categoryTitleIds.put(4, R.string.emoji_celebration_category);
        categoryTitleIds.put(5, R.string.emoji_animals_category);
        categoryTitleIds.put(6, R.string.emoji_nature_category);
        categoryTitleIds.put(7, R.string.emoji_food_category);
        categoryTitleIds.put(8, R.string.emoji_activity_category);
        categoryTitleIds.put(9, R.string.emoji_dialy_category);
        categoryTitleIds.put(10, R.string.emoji_objects_category);
        categoryTitleIds.put(11, R.string.emoji_transit_category);
        categoryTitleIds.put(12, R.string.emoji_symbols_category);

        // Category 100 has no units here; it only titles the recent header that
        // TwitterStickerHelper adds.
        categoryTitleIds.put(100, R.string.emoji_recent_category);
    }

    /**
     * Returns a new list: a CategoryHeaderUnit with index -1, then count units indexed 0 to
     * count-1 that all share drawableRes. For example, category 4 with count 21 gives 22 entries.
     */
    public static List<StickerUnit> createUnits(int category, int drawableRes, int count) {
        List<StickerUnit> units = new ArrayList<>();
        units.add(new CategoryHeaderUnit(category, -1));
        for (int i = 0; i < count; i++) {
            StickerUnit unit = new StickerUnit(category, drawableRes, i);
            units.add(unit);
        }
        return units;
    }

    public static List<StickerUnit> getAllUnits() {
        return allUnits;
    }

    public static String getCategoryName(int category) {
        // Only 0 to 12 pass, so the recent category 100 and the -1 of empty units both give null.
        if (category < 0 || category >= categoryNames.size()) {
            return null;
        } else {
            return categoryNames.get(category);
        }
    }

    public static int getCategoryTitleRes(int category) {
        // SparseIntArray.get returns 0 for an unknown key, so any category other than 0 to 12 and
        // 100 gets 0 rather than a resource ID.
        return categoryTitleIds.get(category);
    }
}
