/*
 * Hosts the settings screen, whose account and upgrade sections are fragments declared in the
 * layout and looked up by id in onCreate. The position constants give indexes 0 through 19 to
 * settings entries. REQUEST_ACCOUNT and RESPONSE_ACCOUNT are the request and result codes for the
 * account flow. When a result equal to RESPONSE_ACCOUNT comes back, onActivityResult rewrites the
 * account row's subtitle from the stored user name.
 */
package com.ixtetor.wifi.android.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.TextView;

import com.ixtetor.ui.widget.NavigationBar;
import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.settings.fragment.ACNAccountFragment;
import com.ixtetor.wifi.android.settings.fragment.ACNUpgradeFragment;
import com.ixtetor.wifi.lib.R;

public class ACNSettingsActivity extends FragmentActivity {

	public static final int REQUEST_ACCOUNT=100;
	public static final int RESPONSE_ACCOUNT=200;
    public ACNSharedPreferences mPreferences;

	FragmentManager fragmentManager;
	FragmentTransaction fragmentTransaction;

	public ACNAccountFragment accountFragment;
	/**
	 * Static, so it is shared by all instances and holds the fragment found by the most recently
	 * created settings activity.
	 */
	public static ACNUpgradeFragment upgradeFragment;
	private NavigationBar nb;

	public static final int ACCOUNT_SETTINGS_POSITION=0;
	public static final int UPGRADE_POSITION=1;
	public static final int RESTORE_POSITION = 2;
	public static final int QUERY_SUPPORT_NETWORK_POSTION = 3;
	public static final int UPGRADE_DURATION_POSTION = 4;
	public static final int AUTO_START_POSITION = 5;
	public static final int AUTO_LOGIN_POSITION = 6;
	public static final int ONLINE_DURATION_ALERT_POSITION = 7;
	public static final int ONLINE_DURATION_ALERT_PROFILE_POSITION = 8;
	public static final int WIFI_ROAMING_POSITION = 9;
	public static final int MOBILE_NETWORK_POSITON = 10;
	public static final int UPDATE_LOG_POSITION = 11;

	public static final int RECOMMOND_POSITION = 12;
	public static final int ABOUT_POSITION = 13;
	public static final int HELP_POSITION  = 14;
	
	public static final int HISTORY_POSITION = 15;
	public static final int NOTIFICATION_POSITION = 16;
	
	public static final int LOCALE_SETTING_POSITION = 17;

	public static final int NEWS_POSITION = 18;

	public static final int DATA_PLAN_POSITION = 19;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_list);
        initNavBar();

        // This wrapper is what onActivityResult reads the saved user name from.
        mPreferences=new ACNSharedPreferences();

    	// Initialize fragment objects and manager
		fragmentManager = getSupportFragmentManager();
		// findFragmentById returns null if settings_list lacks the id, and onActivityResult then
		// depends on accountFragment being present.
		accountFragment = (ACNAccountFragment)fragmentManager.findFragmentById(R.id.account_fragment);
		upgradeFragment = (ACNUpgradeFragment)fragmentManager.findFragmentById(R.id.upgrade_fragment);

    }
    @Override
    protected void onStart() {
    	super.onStart();
    	IxtetorWifiApplication.getApplication().getFlurryUtilsClass().onStartSession(this);
		IxtetorWifiApplication.getApplication().getFlurryUtilsClass().logEvent("View Settings Page",true);
    }

    @Override
    protected void onStop() {
		super.onStop();
		IxtetorWifiApplication.getApplication().getFlurryUtilsClass().endTimedEvent("View Settings Page");
		IxtetorWifiApplication.getApplication().getFlurryUtilsClass().onEndSession(this);
    }

    private void initNavBar() {
        nb = (NavigationBar) findViewById(R.id.nav_bar);
        nb.setBarTitle(this.getString(R.string.settings_category_settings));
        nb.setButtonWidth(IxtetorWifiApplication.getApplication().backButtonWidth);
        nb.setButtonHeight(IxtetorWifiApplication.getApplication().backButtonHeight);
        nb.setLeftBarButton("");
        NavigationBar.NavigationBarListener nbl = new NavigationBar.NavigationBarListener() {
            @Override
            public void OnNavigationButtonClick(int which) {
                if (which == 0) {
                    finish();
                }
            }
        };
        nb.setNavigationBarListener(nbl);
    }

    /**
     * handle the result from AccountFragment
     */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, so any returning activity that sets RESPONSE_ACCOUNT
		// triggers the refresh, whatever request code was used.
		if(resultCode==RESPONSE_ACCOUNT){
	        // The subtitle is found inside the account fragment's clickView, so that view must be
	        // set before a result arrives.
	        TextView summary=(TextView) accountFragment.clickView.findViewById(R.id.subtitle);
            String username=mPreferences.getUserName();
            // A null or empty user name shows the default account summary; otherwise the name
            // itself becomes the subtitle.
            if (TextUtils.isEmpty(username)) {
                summary.setText(getString(R.string.settings_account_summary));
            } else {
                summary.setText(mPreferences.getUserName());
            }
		}
	}

}
