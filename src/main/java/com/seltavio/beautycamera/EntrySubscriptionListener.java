/*
 * Source body for an RxJava Single: each subscription runs EntryActivity.decodeCapturedPhoto with
 * the stored activity. The Single succeeds or fails only when that method calls the emitter; the
 * callback signals nothing itself.
 */
package com.seltavio.beautycamera;

/**
 * Forwards the argument unchanged to EntryActivity.decodeCapturedPhoto, holding the activity
 * strongly.
 */
final class EntrySubscriptionListener implements io.reactivex.SingleOnSubscribe {
    private final EntryActivity activity;

    private EntrySubscriptionListener(EntryActivity activity) {
        this.activity = activity;
    }

    public static io.reactivex.SingleOnSubscribe create(EntryActivity activity) {
        return new EntrySubscriptionListener(activity);
    }

    @Override
    public void subscribe(io.reactivex.SingleEmitter emitter) {
        EntryActivity.decodeCapturedPhoto(activity, emitter);
    }
}
