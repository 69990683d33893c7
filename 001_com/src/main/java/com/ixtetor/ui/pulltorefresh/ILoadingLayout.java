/*
 * Setter-only contract for a loading indicator's pull, release, refreshing and last-updated
 * labels, its drawable and its text typeface.
 */
package com.ixtetor.ui.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);
	
	public void setLoadingDrawable(Drawable drawable);
	
	public void setLastUpdatedLabel(CharSequence label);
	
	public void setTextTypeface(Typeface tf);
}
