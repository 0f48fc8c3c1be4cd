package com.seltavio.beautycamera;

/**
 * Forwards the argument unchanged to EntryActivity.onSubscriptionStarted, holding the activity
 * strongly.
 */
final class EntrySubscriptionCallback implements b.b.e_2 {
    private final EntryActivity activity;

    private EntrySubscriptionCallback(EntryActivity activity) {
        this.activity = activity;
    }

    public static b.b.e_2 create(EntryActivity activity) {
        return new EntrySubscriptionCallback(activity);
    }

    @Override
    public void a(b.b.d_2 subscription) {
        EntryActivity.onSubscriptionStarted(activity, subscription);
    }
}
