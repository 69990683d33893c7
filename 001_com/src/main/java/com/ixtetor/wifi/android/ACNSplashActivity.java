/*
 * Shows the splash layout, then runs a background task that prepares the hotspot preload and opens
 * and closes three databases before choosing the next screen. When the task finishes on the UI
 * thread, startNextActivity reads the stored EULA and account flags to launch the EULA, account or
 * main activity. It then finishes itself.
 */
package com.ixtetor.wifi.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.WindowManager;

import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.map.PreLoadDB;
import com.ixtetor.wifi.android.settings.ACNSharedPreferences;
import com.ixtetor.wifi.database.ACNPhoneBookDb;
import com.ixtetor.wifi.database.ACNRoamingDb;
import com.ixtetor.wifi.database.ACNRoamingDbD;
import com.ixtetor.wifi.lib.R;

public class ACNSplashActivity extends Activity {

    Context mContext;
    @Override
	public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        // A 32-bit window format with dithering keeps gradients in the splash image from banding.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
    	
        mContext = IxtetorWifiApplication.getContext();
		setContentView(R.layout.splash);
		
        // Navigation waits for this task, so the splash stays visible until all database work is
        // done.
        new CopyHotspotsDBTask().execute();
    }
    
	private class CopyHotspotsDBTask extends AsyncTask<Object, Integer, String> {
		@Override
		protected String doInBackground(Object... params) {
			
			PreLoadDB.getInstance().init();

			// Each database is opened for writing once and closed at once, so any setup done on
			// opening runs here on the worker thread rather than later on the UI thread. A null
			// result is skipped.
			SQLiteDatabase roamingdb=ACNRoamingDb.getInstance().getWritableDatabase();
			if (roamingdb != null) {
				roamingdb.close();		
		    }
		    
		    SQLiteDatabase roamingdbd=ACNRoamingDbD.getInstance().getWritableDatabase();
		    if( roamingdbd != null ) {
		        roamingdbd.close();		    	
		    }

		    SQLiteDatabase phonebook =ACNPhoneBookDb.getInstance().getWritableDatabase();
		    if( phonebook != null ) {
		        phonebook.close();		    	
		    }
			return null;
		}

		@Override	
		protected void onPostExecute(String result) {
	        // Runs on the UI thread after doInBackground returns, so starting an activity here is
	        // allowed.
	        startNextActivity();
		}
	}
	
	
	/**
	 * The EULA check comes first. The account check is only reached once the EULA has been
	 * accepted.
	 */
	public void startNextActivity() {

		Intent mainIntent = null;

		ACNSharedPreferences preference = new ACNSharedPreferences();
		boolean bEulaAccepted = preference.isEulaAccepted();
		
		if( bEulaAccepted ) {
			
			boolean bAccountOK = preference.isAccountOK();
			if( bAccountOK ) {
				mainIntent = new Intent(
						ACNSplashActivity.this,
						IxtetorWifiApplication.getApplication().getMainActivityClass());
			} else { // show account activity to let user input the account info
				mainIntent = new Intent(
						ACNSplashActivity.this,
						IxtetorWifiApplication.getApplication().getAccountActivityClass());

				// The extra tells the account screen to go on to the main screen after the user
				// enters account details.
				mainIntent.putExtra(
						IxtetorWifiApplication.KEY_START_MAIN_AFTER_ACCOUNT,
						true);
			} 
		} else { // show eula
			mainIntent = new Intent(
					ACNSplashActivity.this,
					IxtetorWifiApplication.getApplication().getEulaActivityClass());
		} 
		
		startActivity(mainIntent);
		// Finishing removes the splash from the back stack, so Back from the next screen does not
		// return here.
		finish();
	}
}
