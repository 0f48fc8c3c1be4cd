package photoeditor.twitteremoji.stickermodel;

public class QuickSearchModelFactory {

    /**
     * Passes its arguments straight to the QuickSearchModel constructor, in the same order.
     */
    public static QuickSearchModel create(int order, int resId, int position) {
        return new QuickSearchModel(order, resId, position);
    }
}
