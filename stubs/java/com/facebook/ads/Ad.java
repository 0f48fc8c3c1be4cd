// Stand-in for Facebook Audience Network's com.facebook.ads.Ad: the ad an AdListener reports on.
package com.facebook.ads;

public interface Ad {
}
