// Stand-in for MoPub's com.mopub.common.privacy.PersonalInfoManager: keeps the listeners to the
// user's consent changes.
package com.mopub.common.privacy;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PersonalInfoManager {

    /**
     * Listeners are kept but never called, since nothing here changes consent.
     */
    private final List<ConsentStatusChangeListener> listeners = new CopyOnWriteArrayList<>();

    public void subscribeConsentStatusChangeListener(ConsentStatusChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unsubscribeConsentStatusChangeListener(ConsentStatusChangeListener listener) {
        listeners.remove(listener);
    }
}
