// Stand-in for the promotion library's com.cc.promote.util.PromoteItem: one app offered by the
// exit dialog.
package com.cc.promote.util;

public class PromoteItem {
    public String packageName;
    public String appName;
    public String appIcon;
    public String download;
    public int rate;
    public String description;
    public String marketUrl;
}
