/*
 * A horizontal bar that shows a left button, a right button and a centred title, each rebuilt
 * whenever its setter is called. Each child is found again by its tag: the buttons by Integer 0 or
 * 1 and the title by the string "title". Each setter removes the old child with that tag before
 * adding a new one. Button clicks go through onClick, which reads the tag back and passes it to
 * the registered listener. The title font comes from an XML attribute read once at construction,
 * and any button size must be set before the button is created.
 */
package com.ixtetor.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtetor.ui.R;

public class NavigationBar extends RelativeLayout implements OnClickListener {

	public static final int NAVIGATION_BUTTON_LEFT = 0;
	public static final int NAVIGATION_BUTTON_RIGHT = 1;
	private Context mContext;
	private NavigationBarListener mListener;
	private Typeface mTypeface;
	/**
	 * A value of -1 means unset; setButton uses a fixed size only when both width and height are
	 * set.
	 */
	private int btnWidth = -1;
	private int btnHeight = -1;

	public interface NavigationBarListener {
		public void OnNavigationButtonClick(int which);
	}

	public NavigationBar(Context context) {
		super(context);
		init(context, null);
	}

	public NavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public NavigationBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		mContext = context;

		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ACNNavBar);
			String fontName = a.getString(R.styleable.ACNNavBar_navFontName);
			if (!TextUtils.isEmpty(fontName)) {
				// For example, a navFontName of "Bold.ttf" loads the asset "fonts/Bold.ttf".
				mTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName);
			}
			// The TypedArray must be recycled once the attribute has been read.
			a.recycle();
		}

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setLayoutParams(lp);
	}

	/**
	 * Set left bar button
	 * 
	 * @param title
	 */
	public void setLeftBarButton(String title) {
		setButton(title, NAVIGATION_BUTTON_LEFT, R.drawable.left_button);
	}

	/**
	 * Uses the default right_button background; the overload below takes any drawable id.
	 */
	public void setRightBarButton(String title) {
		setButton(title, NAVIGATION_BUTTON_RIGHT, R.drawable.right_button);
	}

	/**
	 * Set right bar button
	 * 
	 * @param title
	 */
	public void setRightBarButton(String title, int imageId) {
		setButton(title, NAVIGATION_BUTTON_RIGHT, imageId);
	}

	/**
	 * Set button value
	 * 
	 * @param title
	 * @param which
	 *            0 for left and 1 for right
	 */
	private void setButton(String title, int which, int imageId) {
		// Integer tags compare by value, so this finds the button already on this side so it can
		// be replaced.
		Button oldButton = (Button) findViewWithTag(new Integer(which));
		if (oldButton != null) {
			removeView(oldButton);
		}

		Button newButton = new Button(mContext);
		newButton.setTag(new Integer(which));
		newButton.setOnClickListener(this);

		LayoutParams lp = null;
		// Both sizes must be set: a width of 120 with the height left at -1 gives wrap_content in
		// both directions.
		if((getButtonWidth() != -1 && getButtonHeight() != -1)){
			lp = new RelativeLayout.LayoutParams(getButtonWidth(), getButtonHeight());
		}else{
			lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		
		// Only 0 and 1 are accepted; any other value throws here.
		if (which == NAVIGATION_BUTTON_LEFT) {
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		} else if (which == NAVIGATION_BUTTON_RIGHT) {
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		} else {
			throw new IllegalArgumentException("Parameter 'which' must be " + NAVIGATION_BUTTON_LEFT + " or " + NAVIGATION_BUTTON_RIGHT);
		}

		newButton.setBackgroundResource(imageId);

		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		// The margins here and the padding below are raw pixels, not density-independent units.
		lp.setMargins(10, 0, 10, 0);
		newButton.setLayoutParams(lp);

		newButton.setText(title);
		newButton.setTextAppearance(mContext, android.R.attr.textAppearanceSmall);
		newButton.setPadding(10, 0, 5, 0);
		newButton.setTextColor(getResources().getColor(R.color.navigation_bar_title));

		addView(newButton);

	}

	/**
	 * Set bar title
	 * 
	 * @param title
	 */
	public void setBarTitle(String title) {

		// The string tag keeps the title apart from the Integer-tagged buttons, so only the old
		// title is removed.
		TextView oldTitle = (TextView) findViewWithTag("title");
		if (oldTitle != null) {
			removeView(oldTitle);
		}

		TextView newTitle = new TextView(mContext);
		newTitle.setTag("title");
		if (mTypeface != null) {
			newTitle.setTypeface(mTypeface);
		}

		LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		newTitle.setLayoutParams(lp);
		newTitle.setText(title);
		// getDimensionPixelSize already returns pixels, so the size is applied in PX units to
		// avoid scaling it a second time.
		newTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.navbar_text_size));
		newTitle.setTextColor(getResources().getColor(R.color.navigation_bar_title));

		addView(newTitle);
	}

	public void setNavigationBarListener(NavigationBarListener listener) {
		mListener = listener;
	}

	public void onClick(View v) {
		// Only buttons built by setButton register this listener, so the tag is 0 or 1.
		int which = (Integer) v.getTag();

		// If no listener is registered, clicks are ignored.
		if (mListener != null)
			mListener.OnNavigationButtonClick(which);
	}

	/**
	 * the width of the button
	 * @param width
	 */
	public void setButtonWidth(int width){
		// Applies only to buttons created after this call; buttons already shown keep their size.
		btnWidth = width;
	}
	
	/**
	 * get the button width if the button width is not set, it will return -1
	 * @return
	 */
	public int getButtonWidth(){
		return btnWidth;
	}
	

	public void setButtonHeight(int height){
		btnHeight = height;
	}
	
	/**
	 * get the button height: if the button height is not set, it will return -1
	 * @return
	 */
	public int getButtonHeight(){
		return btnHeight;
	}
}
