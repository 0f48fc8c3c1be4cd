/*
 * Recent-sticker model: the constructor sets type 11, and the Parcelable creator rebuilds an
 * instance by reading resId, type and content in that order.
 */
package photoeditor.twitteremoji.stickermodel;

import android.os.Parcel;
import android.os.Parcelable;

public class RecentStickerModel extends BaseStickerModel {
	public RecentStickerModel() {
		super();
		type = 11;
	}

	public static final Parcelable.Creator<RecentStickerModel> CREATOR = new Creator<RecentStickerModel>() {

		@Override
		public RecentStickerModel[] newArray(int size) {
			return new RecentStickerModel[size];
		}

		@Override
		public RecentStickerModel createFromParcel(Parcel source) {
			RecentStickerModel model = new RecentStickerModel();
			model.resId = source.readInt();
			// The parcel's type value overwrites the 11 set by the constructor.
			model.type = source.readInt();
			model.content = source.readString();
			return model;
		}

	};
}
