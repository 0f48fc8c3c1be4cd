// Stand-in for MoPub's com.mopub.common.privacy.ConsentStatus: the user's GDPR consent to
// personalised ads.
package com.mopub.common.privacy;

public enum ConsentStatus {
    EXPLICIT_YES
}
