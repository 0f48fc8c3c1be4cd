/*
 * Relays MoPub consent status changes to SettingActivity.onConsentStateChanged, passing the
 * SettingActivity given to create, the old and new status and the personal-information flag
 * unchanged. The listener holds the activity strongly for as long as the listener itself is
 * reachable.
 */
package com.seltavio.beautycamera;

import com.mopub.common.privacy.ConsentStatus;
import com.mopub.common.privacy.ConsentStatusChangeListener;

final class ConsentChangeListener implements ConsentStatusChangeListener {
    private final SettingActivity activity;

    private ConsentChangeListener(SettingActivity activity) {
        this.activity = activity;
    }

    public static ConsentStatusChangeListener create(SettingActivity activity) {
        return new ConsentChangeListener(activity);
    }

    @Override
    public void onConsentStateChange(ConsentStatus oldConsentStatus, ConsentStatus newConsentStatus, boolean canCollectPersonalInformation) {
        SettingActivity.onConsentStateChanged(activity, oldConsentStatus, newConsentStatus, canCollectPersonalInformation);
    }
}
