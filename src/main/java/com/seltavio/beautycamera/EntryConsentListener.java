/*
 * Binds an EntryActivity to a MoPub ConsentStatusChangeListener. Instances come only from create,
 * because the constructor is private. Each consent callback reaches EntryActivity through its
 * static handler rather than an instance method.
 */
package com.seltavio.beautycamera;

import com.mopub.common.privacy.ConsentStatus;
import com.mopub.common.privacy.ConsentStatusChangeListener;

/**
 * Forwards consent changes to EntryActivity.onConsentStateChanged with the held activity and all three
 * arguments unchanged.
 */
final class EntryConsentListener
        implements ConsentStatusChangeListener
{
    /**
     * Held for the listener's whole lifetime and passed as the first argument on every callback.
     */
    private final EntryActivity activity;

    private EntryConsentListener(final EntryActivity activity)
    {
        this.activity = activity;
    }

    public static ConsentStatusChangeListener create(final EntryActivity activity)
    {
        return new EntryConsentListener(activity);
    }

    @Override
    public void onConsentStateChange(ConsentStatus oldConsentStatus, ConsentStatus newConsentStatus, boolean canCollectPersonalInformation)
    {
        EntryActivity.onConsentStateChanged(activity, oldConsentStatus, newConsentStatus, canCollectPersonalInformation);
    }
}
