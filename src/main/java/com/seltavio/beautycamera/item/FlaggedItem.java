/*
 * Adds one flagged boolean, false until set, on top of ItemSettings.
 */
package com.seltavio.beautycamera.item;

public class FlaggedItem extends ItemSettings {

	private boolean flagged;

	public boolean isFlagged() {
		return flagged;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}
}
