/*
 * Collects BasicItems and turns them into rows only in commit, which clears the view and rebuilds
 * every row from the whole list. Each row's layout depends on its position, so the first and last
 * rows get their rounded shapes. All rows route clicks to one listener, which tells rows apart by
 * their tag.
 */
package com.ixtetor.ui.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtetor.ui.R;
import com.ixtetor.ui.model.BasicItem;

/**
 * A grouped table of rows with rounded first and last rows. Items are only collected by
 * addBasicItem (which may run off the UI thread); commit() builds the rows on the UI thread.
 * Each row's tag is its Integer index in add order; the click listener is read at click time.
 */
public class UITableView extends LinearLayout {

	public interface ClickListener {
		void onClick(View view);
	}

	private LayoutInflater mInflater;
	/**
	 * This list is never cleared, so every commit redraws all the items added so far.
	 */
	private List<BasicItem> mItemList = new ArrayList<BasicItem>();
	private ClickListener mClickListener;

	public UITableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mInflater = LayoutInflater.from(context);
	}

	public void addBasicItem(BasicItem item) {
		mItemList.add(item);
	}

	public void setClickListener(ClickListener listener) {
		this.mClickListener = listener;
	}

	public void commit() {
		// Clears the views of the previous commit, so repeated commits replace the rows instead of
		// stacking them.
		removeAllViews();
		// The container is inflated against this layout for its layout params but not attached
		// until every row is in place.
		View container = mInflater.inflate(R.layout.list_container, this, false);
		LinearLayout listContainer = (LinearLayout) container.findViewById(R.id.viewsContainer);
		int count = mItemList.size();
		for (int i = 0; i < count; i++) {
			int layout;
			// Examples: one item uses the single layout; two use top and bottom; three use top,
			// middle and bottom.
			if (count == 1) {
				layout = R.layout.list_item_single;
			} else if (i == 0) {
				layout = R.layout.list_item_top;
			} else if (i == count - 1) {
				layout = R.layout.list_item_bottom;
			} else {
				layout = R.layout.list_item_middle;
			}
			View row = mInflater.inflate(layout, listContainer, false);
			setupRow(row, mItemList.get(i), i);
			listContainer.addView(row);
		}
		addView(container);
	}

	private void setupRow(View row, BasicItem item, int index) {
		ImageView image = (ImageView) row.findViewById(R.id.image);
		if (item.getDrawable() != 0) {
			image.setImageResource(item.getDrawable());
			image.setVisibility(View.VISIBLE);
		} else {
			image.setVisibility(View.GONE);
		}

		TextView title = (TextView) row.findViewById(R.id.title);
		title.setText(item.getTitle());

		TextView subtitle = (TextView) row.findViewById(R.id.subtitle);
		// TextUtils.isEmpty treats null and "" alike, so both hide the subtitle.
		if (!TextUtils.isEmpty(item.getSubtitle())) {
			subtitle.setText(item.getSubtitle());
			subtitle.setVisibility(View.VISIBLE);
		} else {
			subtitle.setVisibility(View.GONE);
		}

		ImageView chevron = (ImageView) row.findViewById(R.id.chevron);
		// Order of precedence: a custom drawable; else the chevron for a clickable row; else
		// nothing.
		if (item.getCheckboxDrawable() != 0) {
			chevron.setBackgroundResource(item.getCheckboxDrawable());
			chevron.setVisibility(View.VISIBLE);
		} else if (item.isClickable()) {
			chevron.setBackgroundResource(R.drawable.chevron);
			chevron.setVisibility(View.VISIBLE);
		} else {
			chevron.setVisibility(View.GONE);
		}

		// The tag is the item's index in mItemList, so a listener can find the item through
		// (Integer) view.getTag().
		row.setTag(Integer.valueOf(index));
		if (item.isClickable()) {
			row.setClickable(true);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mClickListener != null) {
						mClickListener.onClick(v);
					}
				}
			});
		} else {
			row.setClickable(false);
		}
	}
}
