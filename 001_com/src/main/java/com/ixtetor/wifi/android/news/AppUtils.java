/*
 * Keeps device and app values in static fields for the push portal's queries. Setters record each
 * value, and getters hand it back. The string getters turn a value that was never set into "". The
 * package name and version are the exception: they fall back to the running app's own values,
 * looked up on each call. The customer id, app type, OS, OS version and test flag are not stored
 * at all but read from the config DB, the app profile and the platform every time they are asked
 * for.
 */
package com.ixtetor.wifi.android.news;

import android.content.Context;
import android.os.Build;

import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.common.ACNAppProfile;
import com.ixtetor.wifi.database.ACNConfigDb;
import com.ixtetor.wifi.utility.ACNUtility;

/**
 * Device and app facts sent to the push portal with news/banner queries and push token requests.
 * The main activity records the device's values at start (initDeviceInfo, registerGCM); the rest
 * come from the config DB, the app profile and the platform.
 */
public class AppUtils {

	private static final String OS = "Android";

	/**
	 * Screen width, height and density stay 0 until their setters run; nothing here measures or
	 * derives them.
	 */
	private static int deviceWidth;
	private static int deviceHeight;
	private static float deviceDensity;
	/**
	 * These string fields stay null until set, and their getters map null to "", so callers always
	 * get a non-null string for MAC, MSISDN, IMSI and registration id.
	 */
	private static String macAddress;
	private static String msisdn;
	private static String imsi;
	private static String appPackageName;
	private static String appVersion;
	private static String appRegId;

	public static int getDeviceWidth() {
		return deviceWidth;
	}
	public static void setDeviceWidth(int width) {
		deviceWidth = width;
	}
	public static int getDeviceHeight() {
		return deviceHeight;
	}
	public static void setDeviceHeight(int height) {
		deviceHeight = height;
	}
	public static float getDeviceDensity() {
		return deviceDensity;
	}
	public static void setDeviceDensity(float density) {
		deviceDensity = density;
	}
	public static String getMacAddress() {
		return macAddress == null ? "" : macAddress;
	}
	public static void setMacAddress(String mac) {
		macAddress = mac;
	}
	public static String getMSISDN() {
		return msisdn == null ? "" : msisdn;
	}
	public static void setMSISDN(String value) {
		msisdn = value;
	}
	public static String getIMSI() {
		return imsi == null ? "" : imsi;
	}
	public static void setIMSI(String value) {
		imsi = value;
	}

	/**
	 * The package recorded by the main activity, else the running app's.
	 */
	public static String getAppPackageName() {
		// Only null falls back: a recorded empty string is returned as it is, and the fallback is
		// never stored, so it is looked up again on every call until a setter runs.
		if (appPackageName == null) {
			return IxtetorWifiApplication.getContext().getPackageName();
		}
		return appPackageName;
	}
	public static void setAppPackageName(String name) {
		appPackageName = name;
	}

	/**
	 * The version name recorded by the main activity, else the running app's.
	 */
	public static String getAppVersion() {
		// Same rule as the package name: null alone triggers the lookup, and the looked-up version
		// name is not cached in the field.
		if (appVersion == null) {
			Context context = IxtetorWifiApplication.getContext();
			return ACNUtility.getPackageVersionName(context);
		}
		return appVersion;
	}
	public static void setAppVersion(String version) {
		appVersion = version;
	}

	/**
	 * The GCM registration id; "" before the device has one.
	 */
	public static String getAppRegId() {
		return appRegId == null ? "" : appRegId;
	}
	public static void setAppRegId(String regId) {
		appRegId = regId;
	}

	/**
	 * The customer id of the config DB.
	 */
	public static String getCID() {
		// Read from the config DB on each call rather than cached, so a later change of the stored
		// customer id is seen at once.
		return ACNConfigDb.getInstance().getValueForKey("CustomerID");
	}

	/**
	 * The app type of the app profile (0 WISPr, 1 SIM, 2 WISPr and SIM).
	 */
	public static String getAppMode() {
		// The int app type as decimal text, so type 2 becomes "2".
		return String.valueOf(ACNAppProfile.getAppType());
	}

	public static String getOS() {
		return OS;
	}

	public static String getOSVersion() {
		// The platform's release name string, not the numeric API level.
		return Build.VERSION.RELEASE;
	}

	/**
	 * "1" for a debuggable build, whose requests the servers treat as tests; else "0".
	 */
	public static String getTestFlag() {
		return IxtetorWifiApplication.getRawApplication().isDebugBuild() ? "1" : "0";
	}
}
