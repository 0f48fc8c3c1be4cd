// Stand-in for the promotion library's com.cc.promote.model.PromoteApp: a text promotion (title,
// link and app name).
package com.cc.promote.model;

public class PromoteApp {
    public String title;
    public String url;
    public String name;
}
