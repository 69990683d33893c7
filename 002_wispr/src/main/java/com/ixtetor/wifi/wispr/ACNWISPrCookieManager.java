/*
 * Stores a single WISPr login cookie (SSID, user name, logoff URL, abort URL and connected time)
 * in one private SharedPreferences file, and can read it back or wipe it. saveWISPrCookie writes
 * the same fixed keys every time, so only the latest cookie is kept. getWISPrCookie rebuilds an
 * ACNWISPrCookie from those keys, and clearCookie removes them. Every method gets the preferences
 * through the Context given to the constructor. Save and clear return 0 on success and -1 on
 * failure; load returns null when nothing usable is stored.
 */
package com.ixtetor.wifi.wispr;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.ACNUtility;

public class ACNWISPrCookieManager {
	private static final String TAG = "ACNWISPrCookieManager";
	/**
	 * All cookie values share this one file under fixed key names, so renaming any key makes
	 * values written earlier unreadable.
	 */
	private static final String COOKIE_FILE_NAME = "wisprcookiefile";

	private static final String COOKIE_KEY_SSID = "key1";
	private static final String COOKIE_KEY_USER_NAME = "key2";
	private static final String COOKIE_KEY_LOGOFF_URL = "key5";
	private static final String COOKIE_KEY_ABORT_URL = "key6";
	private static final String COOKIE_KEY_CONNECTED_TIME = "key4";
	
	// reference to the application Context
	Context mContext;
	
	public ACNWISPrCookieManager(Context ctx) {
		mContext = ctx;
	}

	/**
	 * Returns -1 without writing anything when the cookie, its SSID, user name or logoff URL is
	 * null; a null abort URL is stored as "". Empty strings are not rejected here, but
	 * getWISPrCookie treats an empty SSID, user name or logoff URL, or a connected time of -1, as
	 * missing, so such a cookie saves with 0 yet later loads as null.
	 */
	public int saveWISPrCookie(ACNWISPrCookie cookie) {
		int nResult = -1;
		
		if (cookie==null) {
			return nResult;
		}

		cookie.dump();
		
		// Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
		SharedPreferences 	              cookie_file = mContext.getSharedPreferences(COOKIE_FILE_NAME, 0);
		
		if(cookie_file==null) { // if the named preferences can not be retrieved
			ACNLog.e(TAG, "Can not get shared preference file to store WISPr cookie");
			return nResult;
		}
		
		String ssid = cookie.getSSID();
		String username = cookie.getUsername();
		String logoff_url = cookie.getLogoffURL();
		String abort_url = cookie.getAbortURL();
		long connected_time = cookie.getConnectedTtime();
		
		if(ssid==null) {
			ACNLog.e(TAG,"Try to save cookie with a null SSID");
			return nResult;
		}
		if(username==null) {
			ACNLog.e(TAG,"Try to save cookie with a null user name");
			return nResult;
		}
		
		if(logoff_url==null) {
			ACNLog.e(TAG,"Try to save cookie with a null logoffURL");
			return nResult;
			
		}
		if(abort_url==null)
			abort_url = ""; // abort url is optional

		// writing into .xml file using SharedPreference.Editor
		SharedPreferences.Editor     cookie_editor = cookie_file.edit();
		cookie_editor.putString( COOKIE_KEY_SSID, ssid );
		cookie_editor.putString( COOKIE_KEY_USER_NAME, username );
		cookie_editor.putString( COOKIE_KEY_LOGOFF_URL, logoff_url );
		cookie_editor.putString( COOKIE_KEY_ABORT_URL, abort_url );
		cookie_editor.putLong( COOKIE_KEY_CONNECTED_TIME, connected_time );
		
		// commit() writes synchronously and returns false when the write fails, which leaves
		// nResult at -1.
		boolean is_commit_succeed = cookie_editor.commit();
		
		if(is_commit_succeed) {
			nResult = 0;
		}
		
		return nResult;
	}

	public ACNWISPrCookie getWISPrCookie() {
		ACNWISPrCookie cookie = null;
		
		SharedPreferences  cookie_file = mContext.getSharedPreferences(COOKIE_FILE_NAME, 0);
		
		if(cookie_file==null) {
			ACNLog.e(TAG, "Can not get shared preference file of stored WISPr cookie");
			return cookie;
		}
		
		String ssid = cookie_file.getString( COOKIE_KEY_SSID, ""  ); //set the default value to be an empty string
		String username = cookie_file.getString( COOKIE_KEY_USER_NAME, ""  ); //set the default value
		String logoff_url = cookie_file.getString( COOKIE_KEY_LOGOFF_URL, ""  ); //set the default value
		String abort_url = cookie_file.getString( COOKIE_KEY_ABORT_URL, ""  ); //set the default value
		// -1 marks a missing time, so a stored time of -1 cannot be told apart from having no
		// cookie at all.
		long  connected_time = cookie_file.getLong ( COOKIE_KEY_CONNECTED_TIME, -1);
		
		// Only the first missing field is logged, and any of them leaves cookie null; the abort
		// URL is not checked because it may be empty.
		if(ACNUtility.isStringEmptyOrNull(ssid))
			ACNLog.e(TAG, "Null ssid in stored WISPr cookie file");
		else if(ACNUtility.isStringEmptyOrNull(username))
			ACNLog.e(TAG, "Null userName in stored WISPr cookie file");
		else if(ACNUtility.isStringEmptyOrNull(logoff_url))
			ACNLog.e(TAG, "Null logoffURL in stored WISPr cookie file");
		else if (connected_time == -1)
			ACNLog.e(TAG, "Null connectedTime in stored WISPr cookie file");
		
		else {
			cookie = new ACNWISPrCookie();
			cookie.setSSID(ssid);
			cookie.setUsername(username);
			cookie.setAbortURL(abort_url);
			cookie.setLogoffURL(logoff_url);
			cookie.setConnectedTime( connected_time );
			
			cookie.dump();
		}
		
		return cookie;
	}

	public int clearCookie() {
		
		ACNLog.d(TAG, "Clear wispr cookie");
		SharedPreferences  cookie_file = mContext.getSharedPreferences(COOKIE_FILE_NAME, 0);
		
		if(cookie_file==null) {
			ACNLog.e(TAG, "Can not get shared preference file of stored WISPr cookie");
			return -1;
		}
		
		// clear() removes every key in the file, not only the five cookie keys.
		boolean is_succeeded = cookie_file.edit().clear().commit();
		return is_succeeded?0:-1;
	}
	
}
