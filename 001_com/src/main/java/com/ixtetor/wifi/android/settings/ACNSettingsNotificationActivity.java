/*
 * Shows the notification settings layout under a navigation bar whose left button closes the
 * screen. A timed "View Alert Page" analytics event runs from onStart to onStop, inside a session
 * opened and closed in those same callbacks.
 */
package com.ixtetor.wifi.android.settings;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixtetor.ui.widget.NavigationBar;
import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.lib.R;

public class ACNSettingsNotificationActivity extends FragmentActivity {
	private NavigationBar nb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_notification);
		initNavBar();
	}

	private void initNavBar() {
		nb = (NavigationBar) findViewById(R.id.nav_bar);
		nb.setBarTitle(getString(R.string.settings_notification));
		nb.setButtonWidth(IxtetorWifiApplication.getApplication().backButtonWidth);
		nb.setButtonHeight(IxtetorWifiApplication.getApplication().backButtonHeight);
		// The left button gets an empty label and only the back-button size set on the two lines
		// above.
		nb.setLeftBarButton("");
		NavigationBar.NavigationBarListener nbl = new NavigationBar.NavigationBarListener() {
			@Override
			public void OnNavigationButtonClick(int which) {
				// Index 0 is the only value handled, and it finishes the activity; any other index
				// is ignored.
				if (which == 0) {
					finish();
				}
			}
		};
		nb.setNavigationBarListener(nbl);

	}

	@Override
	protected void onStart() {
		super.onStart();
		IxtetorWifiApplication.getApplication().getFlurryUtilsClass()
				.onStartSession(this);
		IxtetorWifiApplication.getApplication().getFlurryUtilsClass()
				.logEvent("View Alert Page", true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The timed event is ended before the session is closed, which mirrors the order used in
		// onStart.
		IxtetorWifiApplication.getApplication().getFlurryUtilsClass()
				.endTimedEvent("View Alert Page");
		IxtetorWifiApplication.getApplication().getFlurryUtilsClass()
				.onEndSession(this);
	}

}
