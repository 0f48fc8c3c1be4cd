/*
 * Sticker model for one quick-search entry, holding a title resource, image resource and list
 * position; its only constructor tags it with type 14.
 */
package photoeditor.twitteremoji.stickermodel;

import android.annotation.SuppressLint;

@SuppressLint("ParcelCreator")
public class QuickSearchModel extends BaseStickerModel {

    private int titleResId;
    private int position = -1 ;

    public QuickSearchModel(int titleResId, int resId, int position) {
        this.titleResId = titleResId;
        this.resId = resId;
        this.position = position;
        type = 14;
    }

    public int getPosition() {
        return position;
    }

}
