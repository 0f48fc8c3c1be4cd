// Stand-in for the promotion library's com.cc.promote.model.RecommendAd: one self-promotion offer
// of a banner (icon and cover are local file paths).
package com.cc.promote.model;

public class RecommendAd {
    public String packageName;
    public String marketUrl;
    public String name;
    public String description;
    public String icon;
    public String action;
    public String cover;
}
