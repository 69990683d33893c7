/*
 * Static shortcuts over configuration keys read through ACNConfigDb, plus one phone book lookup.
 * Each read goes through ACNConfigDb's per-key cache, so repeated calls do not query the database
 * again. String getters return null when the key is absent, and number getters fall back to the
 * given default.
 */
package com.ixtetor.wifi.common;

import com.ixtetor.wifi.database.ACNConfigDb;
import com.ixtetor.wifi.database.ACNPhoneBookDb;
import com.ixtetor.wifi.database.ACNPhoneBookDbRecord;

/**
 * What kind of app this is and where its servers are, read from the config DB.
 */
public class ACNAppProfile {
	public static final int APP_TYPE_WISPR = 0;
	public static final int APP_TYPE_SIM = 1;
	public static final int APP_TYPE_WISPR_SIM = 2;

	private static String get(String key) {
		return ACNConfigDb.getInstance().getValueForKey(key);
	}

	private static int getInt(String key, int defaultValue) {
		return ACNConfigDb.getInstance().getIntForKey(key, defaultValue);
	}

	/**
	 * @return APP_TYPE_WISPR, APP_TYPE_SIM or APP_TYPE_WISPR_SIM
	 */
	public static int getAppType() {
		// A missing or non-numeric AppType counts as APP_TYPE_WISPR.
		return getInt("AppType", APP_TYPE_WISPR);
	}

	/**
	 * @return the customer id of the partner that the phone book lists for the SSID, or -1
	 */
	public static int getCCBSSID(String ssid) {
		ACNPhoneBookDbRecord record = ACNPhoneBookDb.getInstance().getRecord(ACNPhoneBookDb.PB_FIELD_SSID, ssid);
		// The SSID must match the phone book's SSID field as given; when no record is found, the
		// result is -1.
		return record == null ? -1 : record.getCcbSSID();
	}

	/**
	 * @return ";"-separated addresses that log files are mailed to
	 */
	public static String getLogReceiveEmail() {
		return get("LogReceiveEmail");
	}

	public static String getQoSLoginURL() {
		return get("QoSLoginURL");
	}

	public static String getQoSLogoffURL() {
		return get("QoSLogoffURL");
	}

	/**
	 * @return ";"-separated package name parts of apps that do the same job as this one
	 */
	public static String getSimilarApps() {
		return get("SimilarApps");
	}

	public static int getTempAccountValidityHours() {
		// The default of 24 applies when the key is missing or is not a whole number.
		return getInt("TempAccountValidityHours", 24);
	}

	public static String getUpdateURL() {
		return get("UpdateURL");
	}
}
