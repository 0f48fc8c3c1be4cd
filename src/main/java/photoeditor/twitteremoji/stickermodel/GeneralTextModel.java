/*
 * Subclass of BaseStickerModel that adds no members of its own.
 */
package photoeditor.twitteremoji.stickermodel;

import android.annotation.SuppressLint;

@SuppressLint("ParcelCreator")
public class GeneralTextModel extends BaseStickerModel {
}
