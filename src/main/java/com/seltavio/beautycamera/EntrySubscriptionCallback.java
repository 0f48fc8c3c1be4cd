/*
 * Source body for an RxJava Observable: each subscription runs EntryActivity.decodeRecentPhoto
 * with the stored activity on the subscribing thread. The callback itself emits, completes and
 * errors nothing; every signal must come from that method.
 */
package com.seltavio.beautycamera;

/**
 * Forwards the argument unchanged to EntryActivity.decodeRecentPhoto, holding the activity
 * strongly.
 */
final class EntrySubscriptionCallback implements io.reactivex.ObservableOnSubscribe {
    private final EntryActivity activity;

    private EntrySubscriptionCallback(EntryActivity activity) {
        this.activity = activity;
    }

    public static io.reactivex.ObservableOnSubscribe create(EntryActivity activity) {
        return new EntrySubscriptionCallback(activity);
    }

    @Override
    public void subscribe(io.reactivex.ObservableEmitter emitter) {
        EntryActivity.decodeRecentPhoto(activity, emitter);
    }
}
