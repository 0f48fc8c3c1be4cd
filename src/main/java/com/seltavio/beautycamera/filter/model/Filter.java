/*
 * Holds one filter entry: a name, an icon resource id, an order and a color. Equality requires the
 * same name and a match in at least one of the other three fields.
 */
package com.seltavio.beautycamera.filter.model;

public class Filter {
    private String name;
    private int iconRes;
    private int order;
    private int color;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Filter)) {
            return false;
        }

        Filter oFilter = (Filter) o;
        // Names are only compared when at least one of icon, order or color matches.
        boolean bIcon = iconRes == oFilter.iconRes || order == oFilter.order || color == oFilter.color;
        if (bIcon) {
            // Two null names count as equal; otherwise String.equals decides. For example, the
            // same name with a different icon and color but an equal order gives true, while the
            // same name with all three numbers different gives false.
            return name == oFilter.name || (name != null && name.equals(oFilter.name));
        }
        return false;
    }
}
