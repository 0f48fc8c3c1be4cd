package com.seltavio.beautycamera;

/**
 * Forwards the argument unchanged to EntryActivity.onSubscriptionChanged, holding the activity
 * strongly.
 */
final class EntrySubscriptionListener implements b.b.l {
    private final EntryActivity activity;

    private EntrySubscriptionListener(EntryActivity activity) {
        this.activity = activity;
    }

    public static b.b.l create(EntryActivity activity) {
        return new EntrySubscriptionListener(activity);
    }

    @Override
    public void a(b.b.j subscription) {
        EntryActivity.onSubscriptionChanged(activity, subscription);
    }
}
