// Stand-in for the promotion library's com.cc.promote.ad.AdTypeRegistry: which network serves each
// MoPub ad unit, as its banner adapters register it.
package com.cc.promote.ad;

import java.util.HashMap;
import java.util.Map;

public class AdTypeRegistry {

    private static final AdTypeRegistry instance = new AdTypeRegistry();

    private final Map<String, AdType> types = new HashMap<>();

    public static AdTypeRegistry getInstance() {
        return instance;
    }

    public synchronized void register(String adUnitId, AdType type) {
        types.put(adUnitId, type);
    }

    /** The type registered for adUnitId, or null. */
    public synchronized AdType get(String adUnitId) {
        return types.get(adUnitId);
    }
}
