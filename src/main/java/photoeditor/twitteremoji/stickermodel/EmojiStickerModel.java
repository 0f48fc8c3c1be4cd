/*
 * Emoji sticker model: the constructor tags instances with type 1, and the Parcelable creator
 * rebuilds one by reading resId, type and content in that order.
 */
package photoeditor.twitteremoji.stickermodel;

import android.os.Parcel;
import android.os.Parcelable;

public class EmojiStickerModel extends BaseStickerModel {

	public EmojiStickerModel() {
		super();
		type = 1;
	}

	public static final Parcelable.Creator<EmojiStickerModel> CREATOR = new Creator<EmojiStickerModel>() {

		@Override
		public EmojiStickerModel[] newArray(int size) {
			return new EmojiStickerModel[size];
		}

		@Override
		public EmojiStickerModel createFromParcel(Parcel source) {
			EmojiStickerModel model = new EmojiStickerModel();
			model.resId = source.readInt();
			// The type read from the parcel replaces the 1 set by the constructor.
			model.type = source.readInt();
			model.content = source.readString();
			return model;
		}

	};

}
