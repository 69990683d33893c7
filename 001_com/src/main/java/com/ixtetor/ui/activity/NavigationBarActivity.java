/*
 * Base activity that wraps a subclass's layout under a custom navigation bar. onCreate installs
 * the bar layout with the superclass setContentView, finds the bar and routes its two button
 * clicks to overridable hooks. The overridden setContentView(int) then inflates the subclass
 * layout into a ViewStub inside that layout, so subclasses must call super.onCreate before setting
 * content. Titles set through setTitle or the launching intent go to the bar rather than the
 * window title.
 */
package com.ixtetor.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.LinearLayout;

import com.ixtetor.ui.R;
import com.ixtetor.ui.widget.NavigationBar;

public class NavigationBarActivity extends Activity{
	/**
	 * Assigned in onCreate; setTitle and the bar-button setters dereference it, so they only work
	 * after onCreate has run.
	 */
	private NavigationBar nb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Must run before any content is set, since window features cannot be requested
        // afterwards; the bar stands in for the hidden system title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Calls the superclass directly because this class's own setContentView expects the stub
		// from this layout to already exist.
		super.setContentView(R.layout.navigation_bar_activity);
		
		nb = (NavigationBar) findViewById(R.id.nav_bar);
		nb.setBackgroundResource(R.drawable.top_bar);

        // A missing or empty EXTRA_TITLE leaves the bar title as the layout defines it.
        String title = getIntent().getStringExtra(Intent.EXTRA_TITLE);
        if(title != null && title.length() > 0){
        	nb.setBarTitle(title);
        }
		setLeftBarButton("");
        // The bar reports clicks by index; the listener translates them into the two hook methods
        // that subclasses override.
        NavigationBar.NavigationBarListener nbl = new NavigationBar.NavigationBarListener() {

			@Override
			public void OnNavigationButtonClick(int which) {
				// 0 is the left button, 1 the right one
				if(which == 0){
					onLeftBarButtonPressed();
				}else if(which == 1){
					onRightBarButtonPressed();
				}
			}
			
		};
		nb.setNavigationBarListener(nbl);

	}

	@Override
	public void setContentView(int layoutResID) {
        LinearLayout layout = (LinearLayout)  findViewById(R.layout.navigation_bar_activity);
        // A ViewStub replaces itself with the inflated layout, so only the first call finds it;
        // one content layout per activity.
        ViewStub activityHeader = (ViewStub) findViewById(R.id.nav_bar_activity_content);
        activityHeader.setLayoutResource(layoutResID);
        activityHeader.inflate();		
        
	}

	/**
	 * The view-based variants are refused because they would bypass the stub and replace the
	 * navigation bar layout.
	 */
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		throw new RuntimeException("NavigationActivity support setContentView(int layoutResID) only!");

	}

	@Override
	public void setContentView(View view) {
		throw new RuntimeException("NavigationActivity support setContentView(int layoutResID) only!");

	}

	/**
	 * Redirected so the title appears in the navigation bar, the only title shown once
	 * FEATURE_NO_TITLE is set.
	 */
	@Override
	public void setTitle(CharSequence title) {
		nb.setBarTitle(title.toString());
	}

	@Override
	public void setTitle(int titleId) {
		nb.setBarTitle(getString(titleId));
	}
	
	public void setLeftBarButton(String title){
		nb.setLeftBarButton(title);
	}
	
	public void setRightBarButton(String title){
		nb.setRightBarButton(title);
	}	
	
	/**
	 * By default the left button acts as "back" and closes the activity.
	 */
	public void onLeftBarButtonPressed(){
		finish();
	}
	
	/**
	 * Intentionally empty hook; subclasses that show a right button override it.
	 */
	public void onRightBarButtonPressed(){

	}
}
