/*
 * Holds the unit list the emoji grid shows, and the vlayout helpers that arrange it, as one
 * process-wide instance. initUnits puts an optional recent section in front of EmojiCatalog's
 * shared units: a header with category 100, then the cells loaded from RecentStickerStore.
 * adjustPosition, getSpanGroup and the quick-search models move between grid positions and
 * category tabs. addRecentUnit only edits recentUnits in memory, and refreshUnits rebuilds from
 * what the store then returns, so saveRecentUnits has to run first for a change to show.
 */
package photoeditor.twitteremoji.sticker;

import android.util.Log;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.ColumnLayoutHelper;
import com.alibaba.android.vlayout.layout.DefaultLayoutHelper;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import com.seltavio.beautycamera.util.AppContext;

import photoeditor.twitteremoji.R;
import photoeditor.twitteremoji.stickermodel.BaseStickerModel;
import photoeditor.twitteremoji.stickermodel.QuickSearchModelFactory;
import photoeditor.twitteremoji.util.RecentStickerStore;

public class TwitterStickerHelper {
    /**
     * There are seven quick-search tabs. Each last argument equals the position of that category's
     * header in EmojiCatalog.getAllUnits(): gesture sits at 1 + 63 + 1 + 56 = 121, after the
     * smileys and people blocks.
     */
    private static final List<BaseStickerModel> categoryModels = new ArrayList<>();

    private static TwitterStickerHelper instance;

    static {
        categoryModels.add(QuickSearchModelFactory.create(R.string.emoji_smile_category, R.drawable
                .icon_emoji_people, 0));
        categoryModels.add(QuickSearchModelFactory.create(R.string.emoji_gesture_category, R.drawable
                .icon_emoji_gesture, 121));
        categoryModels.add(QuickSearchModelFactory.create(R.string.emoji_animals_category, R.drawable
                .icon_emoji_animals, 229));
        categoryModels.add(QuickSearchModelFactory.create(R.string.emoji_food_category, R.drawable.icon_emoji_food,
                364));
        categoryModels.add(QuickSearchModelFactory.create(R.string.emoji_activity_category, R.drawable
                .icon_emoji_activity, 449));
        categoryModels.add(QuickSearchModelFactory.create(R.string.emoji_objects_category, R.drawable
                .icon_emoji_objects, 563));
        categoryModels.add(QuickSearchModelFactory.create(R.string.emoji_transit_category, R.drawable.icon_emoji_travel,
                648));
    }

    private List<StickerUnit> units = new ArrayList<>();
    private List<StickerUnit> recentUnits = new ArrayList<>();

    private TwitterStickerHelper() {
        initUnits();
    }

    public static TwitterStickerHelper getInstance() {
        if (instance == null) {
            synchronized (TwitterStickerHelper.class) {
                if (instance == null) {
                    instance = new TwitterStickerHelper();
                    Log.e("TwitterStickerHelper", "getInstance");
                }
            }
        }
        return instance;
    }

    /**
     * Returns "Original/" plus the first category word found in the name, testing smileys first
     * and symbols last, so emoji_travel_0005 gives "Original/travel". A name with no match gives
     * "Original/null", and a null argument throws NullPointerException.
     */
    public static String getCategoryFolder(String categoryName) {
        String folderName = null;
        if (categoryName.contains("smileys")) {
            folderName = "smileys";
        } else if (categoryName.contains("people")) {
            folderName = "people";
        } else if (categoryName.contains("gesture")) {
            folderName = "gesture";
        } else if (categoryName.contains("emotion")) {
            folderName = "emotion";
        } else if (categoryName.contains("celebration")) {
            folderName = "celebration";
        } else if (categoryName.contains("animals")) {
            folderName = "animals";
        } else if (categoryName.contains("nature")) {
            folderName = "nature";
        } else if (categoryName.contains("food")) {
            folderName = "food";
        } else if (categoryName.contains("activity")) {
            folderName = "activity";
        } else if (categoryName.contains("daily")) {
            folderName = "daily";
        } else if (categoryName.contains("objects")) {
            folderName = "objects";
        } else if (categoryName.contains("travel")) {
            folderName = "travel";
        } else if (categoryName.contains("symbols")) {
            folderName = "symbols";
        }

        return "Original/" + folderName;
    }

    public static List<BaseStickerModel> getCategoryModels() {
        return categoryModels;
    }

    private void initUnits() {
        // This reassigns recentUnits from the store on every call, so refreshUnits drops any
        // addRecentUnit changes that were not saved.
        recentUnits = loadRecentUnits();
        if (recentUnits != null && recentUnits.size() > 0) {
            // The header goes in only when at least one recent unit was stored; otherwise the grid
            // starts right at the smileys header.
            units.add(new CategoryHeaderUnit(100, -1));
            units.addAll(recentUnits);
        }
        // Adds the catalog's own unit objects, not copies, so the same instances appear in every
        // rebuild.
        units.addAll(EmojiCatalog.getAllUnits());
    }

    private List<StickerUnit> loadRecentUnits() {
        List<StickerUnit> recent = RecentStickerStore.loadRecent(AppContext.getInstance().getContext());
        if (recent != null && recent.size() > 0) {
            int size = recent.size();
            // Pads with EmptyStickerUnit (category -1) up to 7 so the recent row is full; 3 stored
            // units get 4 empties. A list of 7 or more comes back unpadded.
            for (int i = 0; i < (7 - size); i++) {
                recent.add(new EmptyStickerUnit(-1, -1));
            }
            return recent;
        }
        // An empty list keeps recentUnits non-null, so addRecentUnit can still collect units,
        // while initUnits skips the recent section.
        return new ArrayList<>();
    }

    /**
     * Order must mirror initUnits. A DefaultLayoutHelper.newHelper(1) entry sits wherever units
     * holds a header. Each setItemCount(...) value equals that category's count in EmojiCatalog
     * (63, 56, 28, ...). Changing a count means updating both places.
     */
    public List<LayoutHelper> getLayoutHelpers() {
        List<LayoutHelper> helpers = new LinkedList<>();
        GridLayoutHelper smileysGridHelper = new GridLayoutHelper(7);
        smileysGridHelper.setItemCount(63);
        GridLayoutHelper peopleGridHelper = new GridLayoutHelper(7);
        peopleGridHelper.setItemCount(56);
        GridLayoutHelper gestureGridHelper = new GridLayoutHelper(7);
        gestureGridHelper.setItemCount(28);
        GridLayoutHelper emotionGridHelper = new GridLayoutHelper(7);
        emotionGridHelper.setItemCount(56);
        GridLayoutHelper celebrationGridHelper = new GridLayoutHelper(7);
        celebrationGridHelper.setItemCount(21);
        GridLayoutHelper animalsGridHelper = new GridLayoutHelper(7);
        animalsGridHelper.setItemCount(84);
        GridLayoutHelper natureGridHelper = new GridLayoutHelper(7);
        natureGridHelper.setItemCount(49);
        GridLayoutHelper foodGridHelper = new GridLayoutHelper(7);
        foodGridHelper.setItemCount(84);
        GridLayoutHelper activityGridHelper = new GridLayoutHelper(7);
        activityGridHelper.setItemCount(56);
        GridLayoutHelper dailyGridHelper = new GridLayoutHelper(7);
        dailyGridHelper.setItemCount(56);
        GridLayoutHelper objectsGridHelper = new GridLayoutHelper(7);
        objectsGridHelper.setItemCount(84);
        GridLayoutHelper transitGridHelper = new GridLayoutHelper(7);
        transitGridHelper.setItemCount(105);
        GridLayoutHelper symbolsGridHelper = new GridLayoutHelper(7);
        symbolsGridHelper.setItemCount(28);

        // The recent section: its header, then one row of 7 cells
        if (recentUnits != null && recentUnits.size() > 0) {
            // The count of 7 matches the padding in loadRecentUnits, so the header plus seven
            // cells make the 8 that adjustPosition skips.
            ColumnLayoutHelper recentGridHelper = new ColumnLayoutHelper();
            recentGridHelper.setItemCount(7);
            helpers.add(DefaultLayoutHelper.newHelper(1));
            helpers.add(recentGridHelper);
        }

        helpers.add(DefaultLayoutHelper.newHelper(1));
        helpers.add(smileysGridHelper);
        helpers.add(DefaultLayoutHelper.newHelper(1));
        helpers.add(peopleGridHelper);
        helpers.add(DefaultLayoutHelper.newHelper(1));
        helpers.add(gestureGridHelper);
        helpers.add(DefaultLayoutHelper.newHelper(1));
        helpers.add(emotionGridHelper);
        helpers.add(DefaultLayoutHelper.newHelper(1));
        helpers.add(celebrationGridHelper);
        helpers.add(DefaultLayoutHelper.newHelper(1));
        helpers.add(animalsGridHelper);
        helpers.add(DefaultLayoutHelper.newHelper(1));
        helpers.add(natureGridHelper);
        helpers.add(DefaultLayoutHelper.newHelper(1));
        helpers.add(foodGridHelper);
        helpers.add(DefaultLayoutHelper.newHelper(1));
        helpers.add(activityGridHelper);
        helpers.add(DefaultLayoutHelper.newHelper(1));
        helpers.add(dailyGridHelper);
        helpers.add(DefaultLayoutHelper.newHelper(1));
        helpers.add(objectsGridHelper);
        helpers.add(DefaultLayoutHelper.newHelper(1));
        helpers.add(transitGridHelper);
        helpers.add(DefaultLayoutHelper.newHelper(1));
        helpers.add(symbolsGridHelper);

        return helpers;
    }

    public void addRecentUnit(StickerUnit unit) {
        if (recentUnits == null || unit == null) {
            return;
        }

        // contains and remove compare by reference, since StickerUnit does not override equals, so
        // a unit counts as present only if it is the same object.
        if (!recentUnits.contains(unit)) {
            recentUnits.add(0, unit);
            // Trims to 7 from the end, so padding empties drop out first: [a, b, E, E, E, E, E]
            // plus c becomes [c, a, b, E, E, E, E].
            if (recentUnits.size() > 7) {
                recentUnits.remove(recentUnits.size() - 1);
            }
        } else {
            // If the unit is already present, it moves to the front and the size stays the same.
            recentUnits.remove(unit);
            recentUnits.add(0, unit);
        }
    }

    public void saveRecentUnits() {
        // Writes the list as it stands, padding empties included.
        RecentStickerStore.saveRecent(AppContext.getInstance().getContext(), recentUnits);
    }

    /**
     * When the grid has the recent section (its header, category 100, comes first), position 0
     * stays on the recent header. Every other position shifts by 8, which is the recent header plus
     * its 7 cells.
     */
    public int adjustPosition(int position) {
        if (units.isEmpty() || units.get(0).getCategory() != 100) {
            return position;
        } else if (position == 0) {
            return 0;
        } else {
            // For example, the animals header, at 229 in the plain catalog list, is at 237 once
            // the recent section is in front.
            return position + 8;
        }
    }

    /**
     * Maps a grid position to the index of its tab in categoryModels. Smileys, people and the
     * recent header give 0, then gesture 1, animals 2, food 3, activity 4, objects 5 and transit
     * 6. Categories with no tab (3, 4, 6, 9, 12) give -1. Positions out of range and units held in
     * recentUnits give 0.
     */
    public int getSpanGroup(int position) {
        if (position >= 0 && position < units.size()) {
            StickerUnit unit = units.get(position);
            // The recentUnits check is by reference, so a catalog unit that addRecentUnit added
            // also maps to 0 at its catalog position.
            if (unit != null && !recentUnits.contains(unit)) {
                switch (unit.getCategory()) {
                    case 100:
                    case 1:
                    case 0:
                        return 0;
                    case 2:
                        return 1;
                    case 5:
                        return 2;
                    case 7:
                        return 3;
                    case 8:
                        return 4;
                    case 10:
                        return 5;
                    case 11:
                        return 6;
                    default:
                        return -1;
                }
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Rebuilds in place: the list returned is the same object as before, refilled, with the recent
     * units reloaded from the store.
     */
    public List<StickerUnit> refreshUnits() {
        Log.e("TwitterStickerHelper", "getStickerUnits start...");
        units.clear();
        initUnits();
        Log.e("TwitterStickerHelper", "getStickerUnits finished...");
        return units;
    }

    public int getUnitCount() {
        return units.size();
    }

    /**
     * Returns null for any position outside 0 to getUnitCount() - 1.
     */
    public StickerUnit getUnitAt(int position) {
        if (position >= 0 && position < units.size()) {
            return units.get(position);
        }
        return null;
    }
}
