/*
 * Plain holder of a list entry's title, an enabled flag that starts true and has no setter, and an
 * AdapterView click listener that subclasses may also set directly.
 */
package com.seltavio.beautycamera.item;

import android.widget.AdapterView;

public class ItemInfo {

	private String title;
	private boolean enabled = true;
	protected AdapterView.OnItemClickListener clickListener;

	public ItemInfo() {

	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public AdapterView.OnItemClickListener getClickListener() {
		return clickListener;
	}

	public void setClickListener(AdapterView.OnItemClickListener clickListener) {
		this.clickListener = clickListener;
	}

}
