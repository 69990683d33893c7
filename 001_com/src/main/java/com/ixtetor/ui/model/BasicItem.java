/*
 * Holds one table row's content. UITableView reads it only when commit builds the rows, so changes
 * made afterwards show only after the next commit.
 */
package com.ixtetor.ui.model;

/**
 * One row of a UITableView: an optional icon (0 = none), a title, an optional subtitle and an
 * optional drawable for the right-hand checkbox/chevron (0 = the default chevron).
 */
public class BasicItem implements IListItem {

	/**
	 * Rows start clickable. A clickable row gets a click listener, and if no checkbox drawable is
	 * set it also shows the default chevron.
	 */
	private boolean mClickable = true;
	private int mDrawable = 0;
	private String mTitle;
	private String mSubtitle;
	/**
	 * When nonzero, this drawable is shown whether or not the row is clickable.
	 */
	private int mCheckboxDrawable = 0;

	public BasicItem(String title) {
		this.mTitle = title;
	}

	public BasicItem(String title, String subtitle) {
		this.mTitle = title;
		this.mSubtitle = subtitle;
	}

	public BasicItem(int drawable, String title) {
		this.mDrawable = drawable;
		this.mTitle = title;
	}

	public BasicItem(int drawable, String title, String subtitle) {
		this.mDrawable = drawable;
		this.mTitle = title;
		this.mSubtitle = subtitle;
	}

	public BasicItem(int drawable, String title, String subtitle, int checkboxDrawable) {
		this.mDrawable = drawable;
		this.mTitle = title;
		this.mSubtitle = subtitle;
		this.mCheckboxDrawable = checkboxDrawable;
	}

	public int getDrawable() {
		return mDrawable;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSubtitle() {
		return mSubtitle;
	}

	public int getCheckboxDrawable() {
		return mCheckboxDrawable;
	}

	public void setCheckboxDrawable(int checkboxDrawable) {
		this.mCheckboxDrawable = checkboxDrawable;
	}

	@Override
	public void setClickable(boolean clickable) {
		this.mClickable = clickable;
	}

	@Override
	public boolean isClickable() {
		return mClickable;
	}
}
