// Stand-in for the promotion library's com.cc.promote.ad.AdType: the network a banner came from.
package com.cc.promote.ad;

public enum AdType {
    FAN_NATIVE,
    MOBVISTA_NATIVE
}
