// Stand-in for MoPub's com.mopub.common.privacy.ConsentStatusChangeListener: told when the user's
// consent changes.
package com.mopub.common.privacy;

public interface ConsentStatusChangeListener {

    void onConsentStateChange(ConsentStatus oldConsentStatus, ConsentStatus newConsentStatus,
                              boolean canCollectPersonalInformation);
}
