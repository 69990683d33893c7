/*
 * Fills ACNLoginQoSInfo and ACNLogoffQoSInfo objects from device, network, configuration and
 * roaming state and hands them to ACNQoSRecordManager. Each attempt uses a pair of calls on one
 * info object. The add method stamps the attempt time, sets the identifying and environment fields
 * and calls addQoSRecord. The matching update method sets the outcome fields and calls
 * updateQoSRecord with the same object. Fields whose source is null or absent keep their unset
 * value, which later shows as an empty column.
 */
package com.ixtetor.wifi.android.qos;

import android.content.Context;
import android.location.Location;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.ixtetor.wifi.auth.sim.ACNSIMCard;
import com.ixtetor.wifi.common.ACNLocationManager;
import com.ixtetor.wifi.common.ACNWifiManager;
import com.ixtetor.wifi.cookie.ACNSessionCookie;
import com.ixtetor.wifi.database.ACNConfigDb;
import com.ixtetor.wifi.database.ACNPhoneBookDb;
import com.ixtetor.wifi.database.ACNPhoneBookDbRecord;
import com.ixtetor.wifi.roaming.ACNLoginCollectedInfo;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import com.ixtetor.wifi.roamingimpl.IxtetorRoamingImpl;
import com.ixtetor.wifi.utility.ACNUtility;

public class ACNQoSHelper {
	
	public static final String TAG = ACNQoSHelper.class.getSimpleName();

	/**
	 * Joins the current DhcpInfo addresses, each converted by ACNUtility.intToIp, into
	 * pipe-separated key=value pairs. It returns an empty string, never null, when no DhcpInfo is
	 * available.
	 */
	private static String buildDhcpInfo() {
		StringBuffer sDhcpInfo = new StringBuffer(128);
		DhcpInfo dhcpInfo = ACNWifiManager.getInstance().getDhcpInfo();
		if (dhcpInfo != null) {
			sDhcpInfo.append("ip=");
			sDhcpInfo.append(ACNUtility.intToIp(dhcpInfo.ipAddress));
			sDhcpInfo.append("|gw=");
			sDhcpInfo.append(ACNUtility.intToIp(dhcpInfo.gateway));
			sDhcpInfo.append("|dns1=");
			sDhcpInfo.append(ACNUtility.intToIp(dhcpInfo.dns1));	
			sDhcpInfo.append("|dns2=");
			sDhcpInfo.append(ACNUtility.intToIp(dhcpInfo.dns2));		
			sDhcpInfo.append("|dhcp=");
			sDhcpInfo.append(ACNUtility.intToIp(dhcpInfo.serverAddress));
		}
		return sDhcpInfo.toString();
	}
	
	/**
	 * sessionCookie, context and loginQoSInfo are dereferenced without checks, so none may be
	 * null. authType is always set to 0 here.
	 */
	public static void addLoginQosInfo(Context context, String ssid, ACNSessionCookie sessionCookie, String username, String security, ACNLoginQoSInfo loginQoSInfo) {		
		ACNConfigDb configDb = ACNConfigDb.getInstance();
		loginQoSInfo.setSessionID(sessionCookie.getSessionID());
		loginQoSInfo.setOsVersion(Build.VERSION.RELEASE);
		loginQoSInfo.setAppVersion(ACNUtility.getPackageVersionName(context));
		String sdkVersion = IxtetorWifiRoaming.sharedInstance().getSDKInfo().getVersion();
		loginQoSInfo.setSdkVersion(sdkVersion);
		String pbVersion = ACNPhoneBookDb.getInstance().getVersion().toString();
		loginQoSInfo.setPbVersion(pbVersion);
		loginQoSInfo.setAuthType(0);
		loginQoSInfo.setSsid(ssid);	
		// WifiInfo may be null, in which case hotspot MAC, BSSID and RSSI keep their unset values.
		// The hotspot MAC column is filled from WifiInfo.getMacAddress(), not from the BSSID.
		WifiInfo wi = ACNWifiManager.getInstance().getWifiInfo();
		if (wi != null) {
			loginQoSInfo.setHotspotMac(wi.getMacAddress());
			loginQoSInfo.setBssid(wi.getBSSID());
			loginQoSInfo.setRssi(wi.getRssi());
		}
		Location location = ACNLocationManager.getInstance().getLastKnownLocation();
		if (location != null) {
			loginQoSInfo.setUserLatitude(String.valueOf(location.getLatitude()));
			loginQoSInfo.setUserLongitude(String.valueOf(location.getLongitude()));
		}
		
		loginQoSInfo.setLoginAttemptTime(ACNUtility.getCurrentTime());
		loginQoSInfo.setUserName(username);
		// Integer.parseInt throws NumberFormatException if the stored CustomerID is null or not a
		// decimal integer. The exception leaves this method before addQoSRecord runs, with the
		// object only partly filled.
		if (configDb != null) {
			String ccbssid = configDb.getValueForKey("CustomerID");
			int cid = Integer.parseInt(ccbssid);
			loginQoSInfo.setCid(cid);
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);	
		loginQoSInfo.setDid(tm.getDeviceId());
		loginQoSInfo.setOs("Android");
		loginQoSInfo.setService("WIFI");
		loginQoSInfo.setDeviceModel(android.os.Build.MODEL);
		// The manufacturer column takes Build.BRAND.
		loginQoSInfo.setManufacturer(android.os.Build.BRAND);
		String networkOperator = tm.getNetworkOperator();
		// The first three characters become MCC and the rest MNC, so 12345 gives MCC 123 and MNC
		// 45. Fewer than four characters, or an empty or null operator, leaves both unset.
		if (!TextUtils.isEmpty(networkOperator) && networkOperator.length() > 3) {
			String mcc = networkOperator.substring(0, 3);
			String mnc = networkOperator.substring(3);
			loginQoSInfo.setVisitedMCC(mcc);
			loginQoSInfo.setVisitedMNC(mnc);
		}
		
		loginQoSInfo.setMSISDN(ACNSIMCard.getMSISDN());
		loginQoSInfo.setImsi(ACNSIMCard.getIMSI());
		DisplayMetrics dm = ACNUtility.getDisplayMetrics(context);
		if (dm != null) {
			loginQoSInfo.setScreenWidth(String.valueOf(dm.widthPixels));
			loginQoSInfo.setScreenHeight(String.valueOf(dm.heightPixels));
		}
		
		// buildDhcpInfo never returns null, so the DHCP column is always written, possibly empty.
		loginQoSInfo.setDHCPInfo(buildDhcpInfo());
		loginQoSInfo.setHotspotSecurity(security);
		ACNQoSRecordManager.getInstance().addQoSRecord(loginQoSInfo);
	}
	
	/**
	 * context is not used. The outcome values are stored as given; null messages later leave their
	 * columns empty.
	 */
	public static void updateLoginQosInfo(Context context, int loginDuration, 
			int loginResultCode, String loginErrorMsg, String SSLCertVerificationErrMsg, 
			ACNLoginQoSInfo loginQoSInfo) {
		loginQoSInfo.setLoginDuration(loginDuration);
		loginQoSInfo.setLoginResultCode(loginResultCode);
		loginQoSInfo.setSSLCertVerificationErrMsg(SSLCertVerificationErrMsg);
		loginQoSInfo.setLoginErrorMsg(loginErrorMsg);
		// When the roaming layer has no collected info, the portal, certificate and phone-book
		// fields keep their unset values.
		ACNLoginCollectedInfo collectedInfo = IxtetorRoamingImpl.sharedInstance().getCollectedInfo();
		if (collectedInfo != null) {
			loginQoSInfo.setWisprLocationName(collectedInfo.getWisprLocationName());
			loginQoSInfo.setLoginURL(collectedInfo.getLoginURL());
			loginQoSInfo.setLoginURLIPAddress(collectedInfo.getLoginURLip());
			ACNPhoneBookDbRecord pbRecord = collectedInfo.getPbRecord();
			// Without a phone book record, only visitedCcbssid and securityFlag stay unset; the
			// certificate fields are still copied.
			if (pbRecord != null) {
				loginQoSInfo.setVisitedCcbssid(pbRecord.getCcbSSID());
				loginQoSInfo.setSecurityFlag(pbRecord.getSecurityLevel());
			} 
			loginQoSInfo.setSSLCertIssuer(collectedInfo.getSSLCertIssuer());
			loginQoSInfo.setSSLCertSubject(collectedInfo.getSSLCertSubject());
			loginQoSInfo.setSSLCertRootCAName(collectedInfo.getSSLCertRootCAName());
			loginQoSInfo.setSSLCertValidityStart(collectedInfo.getSSLCertValidityStart());
			loginQoSInfo.setSSLCertValidityEnd(collectedInfo.getSSLCertValidityEnd());
		}
		ACNQoSRecordManager.getInstance().updateQoSRecord(loginQoSInfo);
	}
	
	/**
	 * The CustomerID parse here throws the same NumberFormatException as the login path on a null
	 * or non-numeric value. By then the session id is already set and addQoSRecord has not run.
	 */
	public static void addLogoffQosInfo(Context context, ACNSessionCookie sessionCookie, String username, ACNLogoffQoSInfo logoffQoSInfo) {		
		logoffQoSInfo.setSessionID(sessionCookie.getSessionID());
		ACNConfigDb configDb = ACNConfigDb.getInstance();
		if (configDb != null) {
			String ccbssid = configDb.getValueForKey("CustomerID");
			int cid = Integer.parseInt(ccbssid);
			logoffQoSInfo.setCid(cid);
		}
		logoffQoSInfo.setUserName(username);
		logoffQoSInfo.setLogoffAttemptTime(ACNUtility.getCurrentTime());
		logoffQoSInfo.setDHCPInfo(buildDhcpInfo());
		ACNQoSRecordManager.getInstance().addQoSRecord(logoffQoSInfo);
	}
	
	/**
	 * Sets the logoff outcome and passes the object to updateQoSRecord. A duration or result code
	 * of -1000 will show as an empty column.
	 */
	public static void updateLogoffQosInfo(int logoffDuration, int logoffResultCode, String logoffErrorMsg, ACNLogoffQoSInfo logoffQoSInfo) {
		logoffQoSInfo.setLogoffDuration(logoffDuration);
		logoffQoSInfo.setLogoffResultCode(logoffResultCode);
		logoffQoSInfo.setLogoffErrorMsg(logoffErrorMsg);
		ACNQoSRecordManager.getInstance().updateQoSRecord(logoffQoSInfo);
	}
	
}
