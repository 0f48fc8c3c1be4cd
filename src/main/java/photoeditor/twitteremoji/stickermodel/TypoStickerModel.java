/*
 * Typographic sticker model: the constructor sets type 4, and the Parcelable creator rebuilds an
 * instance by reading an int resId, an int type and a string content, in that order.
 */
package photoeditor.twitteremoji.stickermodel;

import android.os.Parcel;
import android.os.Parcelable;

public class TypoStickerModel extends BaseStickerModel {
    public TypoStickerModel() {
        super();
        type = 4;
    }

    public static final Parcelable.Creator<TypoStickerModel> CREATOR = new Creator<TypoStickerModel>() {

        @Override
        public TypoStickerModel[] newArray(int size) {
            return new TypoStickerModel[size];
        }

        @Override
        public TypoStickerModel createFromParcel(Parcel source) {
            TypoStickerModel model = new TypoStickerModel();
            model.resId = source.readInt();
            // The type read here replaces the 4 set by the constructor.
            model.type = source.readInt();
            model.content = source.readString();
            return model;
        }

    };
}
