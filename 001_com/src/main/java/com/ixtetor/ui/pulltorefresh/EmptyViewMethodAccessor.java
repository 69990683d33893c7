/*
 * Declares two setters that assign a view to show in the empty state.
 */
package com.ixtetor.ui.pulltorefresh;

import android.view.View;

public interface EmptyViewMethodAccessor {
	public void setEmptyView(View emptyView);
	public void setEmptyViewInternal(View emptyView);
}
