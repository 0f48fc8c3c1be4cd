package com.seltavio.beautycamera.item;

/**
 * A plain settings holder. setEnabled writes enabled2, which is read back with isEnabled2.
 */
public class ItemSettings extends ItemInfo {
    private String label;
    private int size;
    private boolean visible = true; // whether it is visible or not
    private boolean enabled2 = true; // whether it is enabled or not

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isEnabled2() {
        return enabled2;
    }

    public void setEnabled(boolean enabled) {
        this.enabled2 = enabled;
    }
}
