// Stand-in for MoPub's com.mopub.mobileads.MoPubErrorCode: why a banner did not load.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL,
    NETWORK_NO_FILL,
    ADAPTER_CONFIGURATION_ERROR,
    INTERNAL_ERROR
}
