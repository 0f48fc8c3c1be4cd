package photoeditor.twitteremoji.stickermodel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Common fields of the sticker models. Subclasses read them back in their CREATOR in the order
 * writeToParcel writes them: resId, type, content.
 */
public abstract class BaseStickerModel implements Parcelable {

    protected int resId;
    protected int type;
    protected String content;

    public int getResId() {
        return resId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resId);
        dest.writeInt(type);
        dest.writeString(content);
    }
}
