/*
 * Static helper that passes its arguments straight to the QuickSearchModel constructor.
 */
package photoeditor.twitteremoji.stickermodel;

public class QuickSearchModelFactory {

    public static QuickSearchModel create(int titleResId, int resId, int position) {
        return new QuickSearchModel(titleResId, resId, position);
    }
}
