package photoeditor.twitteremoji.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import photoeditor.twitteremoji.sticker.EmojiCatalog;
import photoeditor.twitteremoji.sticker.StickerUnit;

/**
 * Keeps the recent stickers in SharedPreferences as "category:index" pairs, newest first, because
 * drawable ids change between builds. Filler cells are not stored; the caller pads the row again.
 */
public class RecentStickerStore {
    private static final String PREFS_NAME = "twitter_emoji";
    private static final String KEY_RECENT = "recent_stickers";

    /**
     * Returns the catalog's own unit instances, so identity checks against the catalog still
     * match, in a list the caller may change. Nothing stored gives null.
     */
    public static List<StickerUnit> loadRecent(Context context) {
        String stored = getPreferences(context).getString(KEY_RECENT, null);
        if (TextUtils.isEmpty(stored)) {
            return null;
        }
        List<StickerUnit> recent = new ArrayList<>();
        for (String entry : stored.split(",")) {
            String[] parts = entry.split(":");
            int category = Integer.parseInt(parts[0]);
            int index = Integer.parseInt(parts[1]);
            for (StickerUnit unit : EmojiCatalog.getAllUnits()) {
                if (unit.getCategory() == category && unit.getIndex() == index) {
                    recent.add(unit);
                    break;
                }
            }
        }
        return recent;
    }

    public static void saveRecent(Context context, List<StickerUnit> units) {
        StringBuilder builder = new StringBuilder();
        if (units != null) {
            for (StickerUnit unit : units) {
                if (unit.getType() == 3) {
                    continue;
                }
                if (builder.length() > 0) {
                    builder.append(',');
                }
                builder.append(unit.getCategory()).append(':').append(unit.getIndex());
            }
        }
        getPreferences(context).edit().putString(KEY_RECENT, builder.toString()).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
