/*
 * Contract for list items whose clickable flag can be set and read back.
 */
package com.ixtetor.ui.model;

public interface IListItem {
	public void setClickable(boolean clickable);
	public boolean isClickable();
}
