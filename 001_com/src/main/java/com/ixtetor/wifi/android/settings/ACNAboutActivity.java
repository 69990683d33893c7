/*
 * Builds an About screen that shows the app version, the release date and the phone-book version
 * as key/value text pairs under a navigation bar whose left button closes the activity. onCreate
 * inflates the layout before initNavBar and loadTopView, because both look up their views by id.
 * onStart and onStop bracket the visit with a session and a timed "View About Page" event on the
 * application's event helper. The start calls and the end calls run in reverse order of each
 * other.
 */
package com.ixtetor.wifi.android.settings;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.ixtetor.ui.widget.NavigationBar;
import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.database.ACNPhoneBookDb;
import com.ixtetor.wifi.lib.R;
import com.ixtetor.wifi.update.ACNOperationException;
import com.ixtetor.wifi.update.ACNPhoneBookUpdateWrapper;
import com.ixtetor.wifi.utility.ACNUtility;

public class ACNAboutActivity extends FragmentActivity {
	private NavigationBar nb;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The layout must be set first, because findViewById returns null until a content view
        // exists, and both following calls dereference the views they find.
        this.setContentView(R.layout.about);
        initNavBar();
        loadTopView();
    }
    
    @Override
	protected void onStart() {
		super.onStart();
		// The session is opened before the timed event starts. The event name must match the
		// string that onStop passes to endTimedEvent, or the timed event is never closed.
		IxtetorWifiApplication.getApplication().getFlurryUtilsClass().onStartSession(this);
		IxtetorWifiApplication.getApplication().getFlurryUtilsClass().logEvent("View About Page", true);
	}
	
	@Override
    protected void onStop() {
		super.onStop();
		// The timed event ends before the session ends, mirroring the order used in onStart.
		IxtetorWifiApplication.getApplication().getFlurryUtilsClass().endTimedEvent("View About Page");
		IxtetorWifiApplication.getApplication().getFlurryUtilsClass().onEndSession(this);
    }
    
    private void initNavBar(){
    	nb = (NavigationBar) findViewById(R.id.nav_bar);
    	nb.setBarTitle(getString(R.string.settings_about));
    	nb.setButtonWidth(IxtetorWifiApplication.getApplication().backButtonWidth);
    	nb.setButtonHeight(IxtetorWifiApplication.getApplication().backButtonHeight);
    	// The left button gets empty text. The listener below identifies it only by index 0.
    	nb.setLeftBarButton("");
    	NavigationBar.NavigationBarListener nbl = new NavigationBar.NavigationBarListener() {
			@Override
			public void OnNavigationButtonClick(int which) {
				// 0 is the left (back) button
				if(which == 0){
					finish();	
				}	
			}
		};
		nb.setNavigationBarListener(nbl);
	}
    
    private void loadTopView() {
        
        loadAppVersion();
        loadReleaseDate();
        loadPbVersion();
    }    

    private void loadAppVersion() {
    	TextView versionKeyTextView = (TextView)this.findViewById(R.id.about_version_key);
    	TextView versionValueTextView = (TextView)this.findViewById(R.id.about_version_value);
    	// The displayed version is the package's version name, read through the shared utility
    	// rather than hard-coded.
    	String appVersion = ACNUtility.getPackageVersionName(this);
    	
    	versionKeyTextView.setText(R.string.settings_about_version);
    	versionValueTextView.setText(appVersion);
    }
    
    private void loadReleaseDate(){
    	TextView releaseDateKeyTextView = (TextView)findViewById(R.id.about_release_date_key);
		TextView releaseDateValueTextView = (TextView)findViewById(R.id.about_release_date_value);
		String releaseDate = IxtetorWifiApplication.getApplication().getPackageReleaseDate();
		
		releaseDateKeyTextView.setText(R.string.settings_about_release_date);
		releaseDateValueTextView.setText(releaseDate);
    }
    
    private void loadPbVersion() {
    	TextView pbVersionKeyTextView = (TextView)this.findViewById(R.id.about_pb_version_key);
    	TextView pbVersionValueTextView = (TextView)this.findViewById(R.id.about_pb_version_value);
    	String pbVersion = "";
    	
    	try {
    		// The phone-book version is taken first from the updater's module info. If that throws
    		// ACNOperationException, the version stored in the phone-book database is used
    		// instead, converted with toString.
    		pbVersion = (new ACNPhoneBookUpdateWrapper()).getModuleInfo().getVersion();	
		} catch(ACNOperationException e) {
			pbVersion = ACNPhoneBookDb.getInstance().getVersion().toString();			
		}
    	
    	pbVersionKeyTextView.setText(R.string.settings_about_pb_version);
    	pbVersionValueTextView.setText(pbVersion);
    }    
}
