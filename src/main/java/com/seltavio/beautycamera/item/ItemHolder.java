/*
 * Keeps one shared holder for the items being edited. The ordered items list is the one
 * selectedIndex points into. Text and emoji items are also tracked in stickerItems and
 * effectItems, and the image and mask items are kept in their own fields. addItem inserts an
 * ImageItem at index 0 and puts a MaskItem right after it, while other items are appended.
 * removeItem and moveToTop adjust selectedIndex so it stays aligned with the list. release clears
 * everything and drops the instance, so the next getInstance builds a new holder.
 */
package com.seltavio.beautycamera.item;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Item Holder class which holds the items currently being edited:
 * one image item, one overlay item and further items that can be added or deleted.
 */
public class ItemHolder {

    /**
     * Created lazily by getInstance and reset to null by release.
     */
    private static ItemHolder instance = null;

    /**
     * Index into items, or -1 when nothing is selected.
     */
    public int selectedIndex = -1;

    public BaseItem imageItem;
    public BaseItem overlayItem;

    public List<BaseItem> items = new ArrayList<>();
    public List<BaseItem> stickerItems = new ArrayList<>();
    public List<BaseItem> effectItems = new ArrayList<>();

    private ItemHolder() {

    }

    /**
     * synchronized, so two threads calling at the same time cannot create two holders.
     */
    public synchronized static ItemHolder getInstance() {
        if (instance == null) {
            Log.e("ItemHolder", "getInstance");
            instance = new ItemHolder();
        }

        return instance;
    }

    public void addItem(BaseItem item) {

        // Text and emoji items go into their side lists in addition to items, not instead of it.
        if (item instanceof TextItem) {
            stickerItems.add(item);
        } else if (item instanceof EmojiItem) {
            effectItems.add(item);
        }

        if (item instanceof ImageItem) {
            imageItem = item;
            items.add(0, item);
        } else if (item instanceof MaskItem) {
            overlayItem = item;

            // With an image at index 0, the mask goes just above it at index 1; otherwise it takes
            // index 0, and the items already there shift up by one.
            if (items.size() >= 1 && items.get(0) instanceof ImageItem)
                items.add(1, item);
            else
                items.add(0, item);
        } else {
            items.add(item);
        }
    }

    /**
     * Only removing a selected text or emoji item clears the selection. Removing an item before
     * the selected one moves selectedIndex down with it.
     */
    public void removeItem(BaseItem item) {

        Log.e("ItemHolder", "deleteItem:" + item);

        if (item instanceof TextItem) {
            stickerItems.remove(item);
            // Checked before items.remove, while selectedIndex still points at this item.
            if (item == getSelectedItem()) {
                selectedIndex = -1;
            }
        } else if (item instanceof EmojiItem) {
            effectItems.remove(item);
            if (item == getSelectedItem()) {
                selectedIndex = -1;
            }
        }

        // indexOf is read before removing, because afterwards it would return -1.
        int index = items.indexOf(item);
        items.remove(item);
        if (index >= 0 && index < selectedIndex) {
            selectedIndex--;
        }
    }

    public BaseItem getSelectedItem() {
        // Any index outside 0..size-1, including -1, yields null.
        if (selectedIndex != -1 && selectedIndex >= 0 && selectedIndex < items.size())
            return items.get(selectedIndex);
        else
            return null;
    }

    public TextItem getSelectedSticker() {
        BaseItem item = getSelectedItem();

        if (item != null && item instanceof TextItem) {
            return (TextItem) item;
        }
        return null;
    }

    public void deselectAll() {
        selectedIndex = -1;

        for (BaseItem item : items) {
            item.setSelected(false);
        }
    }

    /**
     * Walks the whole list so that only the matching item ends up selected. If item is not in
     * items, every item is deselected but selectedIndex keeps its old value.
     */
    public void selectItem(BaseItem item) {
        int index = 0;
        for (BaseItem existItem : items) {
            if (existItem == item) {
                existItem.setSelected(true);
                selectedIndex = index;
            } else {
                existItem.setSelected(false);
            }
            index++;
        }
    }

    /**
     * Clears the selection only when the item is the selected one.
     */
    public void deselectItem(BaseItem item) {
        item.setSelected(false);
        if (item == getSelectedItem()) {
            selectedIndex = -1;
        }
    }

    public void setItemsChanged(boolean changed) {
        for (BaseItem item : items) {
            item.setChanged(changed);
        }
    }

    public void clearItems() {
        Log.e("ItemHolder", "clearItems");
        // Calls release on each item before the lists are dropped; for an ImageItem this recycles
        // its bitmap.
        for (BaseItem item : items) {
            item.release();
        }

        items.clear();
        stickerItems.clear();
        effectItems.clear();
        selectedIndex = -1;
        imageItem = null;
        overlayItem = null;
    }

    public synchronized void release() {
        // Tests the static instance, so a second call after the holder is released does nothing.
        if (instance != null) {
            clearItems();
            instance = null;
        }
    }

    /**
     * addItem assigns imageItem only from an ImageItem, so the cast holds unless the public field
     * is set directly; after clearItems this returns null.
     */
    public ImageItem getImageItem() {
        return (ImageItem) imageItem;
    }

    /**
     * List.remove does nothing if item is absent, and add then appends it, so the item always ends
     * up last and selected.
     */
    public void moveToTop(BaseItem item) {
        items.remove(item);
        items.add(item);
        selectedIndex = items.size() - 1;
    }

    public void setEffectsEnabled(boolean enabled) {
        // Toggles visibility only for emoji items tracked in effectItems.
        for (BaseItem item : effectItems) {
            item.setVisible(enabled);
        }
    }

    /**
     * The selected item becomes touchable and the others lose touch, except mask and image items,
     * whose flag is left as it is.
     */
    public void updateSelection() {
        BaseItem selected = getSelectedItem();
        for (BaseItem item : items) {
            if (item == selected) {
                item.setTouchable(true);
            } else {
                if (!(item instanceof MaskItem) && !(item instanceof ImageItem))
                    item.setTouchable(false);
            }
        }
    }

    /**
     * Mask and image items are skipped, so only the added items change.
     */
    public void setItemsEnabled(boolean enabled) {
        for (BaseItem item : items) {
            if (!(item instanceof MaskItem) && !(item instanceof ImageItem))
                item.setTouchable(enabled);
        }
    }
}
