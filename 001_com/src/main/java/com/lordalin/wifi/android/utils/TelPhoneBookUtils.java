/*
 * Looks up a retail rate for a network SSID in the shared phone book database, through one lazily
 * created instance of this PhoneBookUtils subclass. An empty SSID or an unmatched record yields an
 * empty string.
 */
package com.lordalin.wifi.android.utils;

import android.text.TextUtils;

import com.ixtetor.wifi.android.utils.PhoneBookUtils;
import com.ixtetor.wifi.database.ACNPhoneBookDb;
import com.ixtetor.wifi.database.ACNPhoneBookDbRecord;

public class TelPhoneBookUtils extends PhoneBookUtils {


	static TelPhoneBookUtils instance;

	public static PhoneBookUtils getInstance() {

		return getTelInstance();
	}

	public static TelPhoneBookUtils getTelInstance() {
		if (instance != null)
			return instance;

		synchronized (TelPhoneBookUtils.class) {
			// Checked again under the lock so two threads that both passed the first check create
			// only one instance.
			if (instance == null)
				instance = new TelPhoneBookUtils();
		}
		return instance;
	}


	public String getRetailRate(String ssid) {
		if (TextUtils.isEmpty(ssid))
			return "";

		ACNPhoneBookDb phoneBookDb = ACNPhoneBookDb.getInstance();
		ACNPhoneBookDbRecord phoneBookDbRecord = phoneBookDb.getRecord("SSID", ssid);
		if (phoneBookDbRecord != null) {
			return phoneBookDbRecord.getRetailRate();
		} else {
			return "";
		}
	}
}
