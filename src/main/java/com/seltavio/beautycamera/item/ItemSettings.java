package com.seltavio.beautycamera.item;

/**
 * A plain settings holder: a label, and an icon (a drawable resource) shown while iconVisible is
 * set.
 */
public class ItemSettings extends ItemInfo {
    private String label;
    private int iconId;
    private boolean visible = true; // whether it is visible or not
    private boolean iconVisible = true; // whether the icon is shown or not

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isIconVisible() {
        return iconVisible;
    }

    public void setIconVisible(boolean iconVisible) {
        this.iconVisible = iconVisible;
    }
}
