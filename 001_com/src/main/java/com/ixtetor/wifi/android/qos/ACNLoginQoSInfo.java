/*
 * Holds the values gathered around one Wi-Fi login attempt and flattens them into one
 * comma-separated QoS line through toQosString. Every field starts unset: null for strings and
 * Integer.MAX_VALUE for ints. toQosString writes an empty column for any unset field, so column
 * positions stay fixed whatever was collected. ACNQoSHelper fills the device, network and location
 * fields with the attempt time, then fills the outcome, portal and certificate fields in its
 * update step. Session id, cid, user name and DHCP info come from the ACNQoSInfo base class.
 */
package com.ixtetor.wifi.android.qos;

import android.text.TextUtils;

public class ACNLoginQoSInfo extends ACNQoSInfo {
	
	private String did;
	private String os;			
	private String service;
	private String osVersion;	
	private String appVersion;	
	private String sdkVersion;	
	private String pbVersion;	
	/**
	 * Integer.MAX_VALUE marks every int field of this class as unset, and toQosString leaves that
	 * column empty. A real reading equal to Integer.MAX_VALUE would be dropped the same way.
	 * ACNQoSHelper always sets this one to 0.
	 */
	private int authType = Integer.MAX_VALUE;			
	private String ssid;			
	private String hotspotMac;		
	private String bssid;			
	/**
	 * ACNQoSHelper fills this from WifiInfo.getRssi() only when a WifiInfo is available; otherwise
	 * it keeps the sentinel and column 16 stays empty.
	 */
	private int rssi = Integer.MAX_VALUE;		
	/**
	 * Set, like loginURL, from the roaming collected info in the update step; both are written
	 * through toQuotedBase64, not raw.
	 */
	private String wisprLocationName;
			            
	private String loginURL;			
	/**
	 * Latitude and longitude are kept as strings made by String.valueOf from the last known
	 * location's doubles, and are appended unchanged.
	 */
	private String userLatitude;
	private String userLongitude;
	private String loginAttemptTime;
	/**
	 * Duration and result code keep the sentinel until updateLoginQosInfo sets them, so a line
	 * built before that has empty columns 20 and 21.
	 */
	private int loginDuration = Integer.MAX_VALUE;
	private int loginResultCode = Integer.MAX_VALUE;

	private String imsi;
	/**
	 * toQosString reads the SIM auth start time and result (columns 26 and 27), but ACNQoSHelper
	 * sets neither.
	 */
	private String simAuthStartTime;
	private int simAuthResult = Integer.MAX_VALUE;
	private String deviceModel;
	private String manufacturer;
	/**
	 * ACNQoSHelper splits visited MCC and MNC from TelephonyManager.getNetworkOperator();
	 * toQosString writes MCC before MNC.
	 */
	private String visitedMNC;
	private String visitedMCC;
	private String MSISDN;
	/**
	 * Copied from the phone book record's CcbSSID when a record was collected; otherwise it stays
	 * at the sentinel, as securityFlag does.
	 */
	private int visitedCcbssid = Integer.MAX_VALUE;
	private String loginURLIPAddress;
	private String SSLCertRootCAName;
	private String SSLCertValidityStart;
	private String SSLCertValidityEnd;
	private String SSLCertIssuer;
	private String SSLCertSubject;
	private String SSLCertVerificationErrMsg;
	private int securityFlag = Integer.MAX_VALUE;
	
	/**
	 * Screen size in pixels, kept as strings from DisplayMetrics widthPixels and heightPixels.
	 */
	private String screenWidth;
	private String screenHeight;
	
	/**
	 * These two differ from the other string fields: toQosString skips them when they are empty,
	 * not only when they are null.
	 */
	private String HotspotSecurity;
	private String LoginErrorMsg;
	
	public String getDid() {
		return did;
	}
	public void setDid(String did) {
		this.did = did;
	}
	public String getOs() {
		return os;
	}
	public void setOs(String os) {
		this.os = os;
	}
	public String getService() {
		return service;
	}
	public void setService(String service) {
		this.service = service;
	}
	public String getOsVersion() {
		return osVersion;
	}
	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}
	public String getAppVersion() {
		return appVersion;
	}
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	public String getSdkVersion() {
		return sdkVersion;
	}
	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}
	public String getPbVersion() {
		return pbVersion;
	}
	public void setPbVersion(String pbVersion) {
		this.pbVersion = pbVersion;
	}
	public int getAuthType() {
		return authType;
	}
	public void setAuthType(int authType) {
		this.authType = authType;
	}
	public String getSsid() {
		return ssid;
	}
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	public String getHotspotMac() {
		return hotspotMac;
	}
	public void setHotspotMac(String hotspotMac) {
		this.hotspotMac = hotspotMac;
	}
	public String getBssid() {
		return bssid;
	}
	public void setBssid(String bssid) {
		this.bssid = bssid;
	}
	public int getRssi() {
		return rssi;
	}
	public void setRssi(int rssi) {
		this.rssi = rssi;
	}
	public String getUserLatitude() {
		return userLatitude;
	}
	public void setUserLatitude(String userLatitude) {
		this.userLatitude = userLatitude;
	}
	public String getUserLongitude() {
		return userLongitude;
	}
	public void setUserLongitude(String userLongitude) {
		this.userLongitude = userLongitude;
	}
	public String getLoginAttemptTime() {
		return loginAttemptTime;
	}
	public void setLoginAttemptTime(String loginAttemptTime) {
		this.loginAttemptTime = loginAttemptTime;
	}
	public int getLoginDuration() {
		return loginDuration;
	}
	public void setLoginDuration(int loginDuration) {
		this.loginDuration = loginDuration;
	}
	public int getLoginResultCode() {
		return loginResultCode;
	}
	public void setLoginResultCode(int loginResultCode) {
		this.loginResultCode = loginResultCode;
	}
	public String getWisprLocationName() {
		return wisprLocationName;
	}
	public void setWisprLocationName(String wisprLocationName) {
		this.wisprLocationName = wisprLocationName;
	}
	public String getLoginURL() {
		return loginURL;
	}
	public void setLoginURL(String loginURL) {
		this.loginURL = loginURL;
	}
	public String getImsi() {
		return imsi;
	}
	public void setImsi(String imsi) {
		this.imsi = imsi;
	}
	public String getSimAuthStartTime() {
		return simAuthStartTime;
	}
	public void setSimAuthStartTime(String simAuthStartTime) {
		this.simAuthStartTime = simAuthStartTime;
	}
	public int getSimAuthResult() {
		return simAuthResult;
	}
	public void setSimAuthResult(int simAuthResult) {
		this.simAuthResult = simAuthResult;
	}
	public String getDeviceModel() {
		return deviceModel;
	}
	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}
	public String getManufacturer() {
		return manufacturer;
	}
	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}
	public String getVisitedMNC() {
		return visitedMNC;
	}
	public void setVisitedMNC(String visitedMNC) {
		this.visitedMNC = visitedMNC;
	}
	public String getVisitedMCC() {
		return visitedMCC;
	}
	public void setVisitedMCC(String visitedMCC) {
		this.visitedMCC = visitedMCC;
	}
	public String getMSISDN() {
		return MSISDN;
	}
	public void setMSISDN(String mSISDN) {
		MSISDN = mSISDN;
	}
	public int getVisitedCcbssid() {
		return visitedCcbssid;
	}
	public void setVisitedCcbssid(int visitedCcbssid) {
		this.visitedCcbssid = visitedCcbssid;
	}
	public String getLoginURLIPAddress() {
		return loginURLIPAddress;
	}
	public void setLoginURLIPAddress(String loginURLIPAddress) {
		this.loginURLIPAddress = loginURLIPAddress;
	}
	public String getSSLCertRootCAName() {
		return SSLCertRootCAName;
	}
	public void setSSLCertRootCAName(String sSLCertRootCAName) {
		SSLCertRootCAName = sSLCertRootCAName;
	}
	public String getSSLCertValidityStart() {
		return SSLCertValidityStart;
	}
	public void setSSLCertValidityStart(String sSLCertValidityStart) {
		SSLCertValidityStart = sSLCertValidityStart;
	}
	public String getSSLCertValidityEnd() {
		return SSLCertValidityEnd;
	}
	public void setSSLCertValidityEnd(String sSLCertValidityEnd) {
		SSLCertValidityEnd = sSLCertValidityEnd;
	}
	public String getSSLCertIssuer() {
		return SSLCertIssuer;
	}
	public void setSSLCertIssuer(String sSLCertIssuer) {
		SSLCertIssuer = sSLCertIssuer;
	}
	public String getSSLCertSubject() {
		return SSLCertSubject;
	}
	public void setSSLCertSubject(String sSLCertSubject) {
		SSLCertSubject = sSLCertSubject;
	}
	public String getSSLCertVerificationErrMsg() {
		return SSLCertVerificationErrMsg;
	}
	public void setSSLCertVerificationErrMsg(String sSLCertVerificationErrMsg) {
		SSLCertVerificationErrMsg = sSLCertVerificationErrMsg;
	}
	public int getSecurityFlag() {
		return securityFlag;
	}
	public void setSecurityFlag(int securityFlag) {
		this.securityFlag = securityFlag;
	}
	public String getScreenWidth() {
		return screenWidth;
	}
	public void setScreenWidth(String screenWidth) {
		this.screenWidth = screenWidth;
	}
	public String getScreenHeight() {
		return screenHeight;
	}
	public void setScreenHeight(String screenHeight) {
		this.screenHeight = screenHeight;
	}
	public String getHotspotSecurity() {
		return HotspotSecurity;
	}
	public void setHotspotSecurity(String hotspotSecurity) {
		HotspotSecurity = hotspotSecurity;
	}
	public String getLoginErrorMsg() {
		return LoginErrorMsg;
	}
	public void setLoginErrorMsg(String loginErrorMsg) {
		LoginErrorMsg = loginErrorMsg;
	}
	/**
	 * Builds the login QoS line as 44 columns in a fixed order joined by commas, then five extra
	 * commas. Each column is the field's raw value, or the value passed through toQuotedBase64 for
	 * free-text fields, or nothing when the field is unset. The order here differs from the field
	 * declaration order, and moving any append shifts every later column.
	 */
	@Override
	public String toQosString() {
		StringBuffer sbLogin =new StringBuffer();
		
		// A comma follows each column whether or not a value was written. For example, with only
		// session id s1 set, the line starts s1 followed by a run of commas.
		if(getSessionID()!= null){
			sbLogin.append(getSessionID()); //1
		}
		sbLogin.append(",");
		if(getCid()!= Integer.MAX_VALUE){
			sbLogin.append(getCid()); //2			
		}
		sbLogin.append(",");
		if(getDid() != null){
			sbLogin.append(getDid()); //3
		}
		sbLogin.append(",");
		if(getOs() != null){
			sbLogin.append(getOs()); //4
		}
		sbLogin.append(",");
		// Device model and manufacturer come before OS version here even though they are declared
		// later; only this sequence of appends sets the column order.
		if(getDeviceModel() != null){
			sbLogin.append(getDeviceModel());//5
		}
		sbLogin.append(",");
		if(getManufacturer() != null){
			sbLogin.append(getManufacturer()); //6
		}
		sbLogin.append(",");
		if(getOsVersion() != null){
			sbLogin.append(getOsVersion());//7
		}
		sbLogin.append(",");
		if(getService() != null){
			sbLogin.append(getService()); //8
		}
		sbLogin.append(",");
		if(getAppVersion() != null){
			sbLogin.append(getAppVersion());//9
		}
		sbLogin.append(",");
		if(getSdkVersion() != null){
			sbLogin.append(getSdkVersion());	//10
		}
		sbLogin.append(",");
		if (getPbVersion() != null) {
			sbLogin.append(getPbVersion()); //11
		}
		sbLogin.append(",");
		if(getAuthType() != Integer.MAX_VALUE){
			sbLogin.append(getAuthType());//12
		}
		sbLogin.append(",");
		if(getSsid() != null){
			// An SSID can hold any characters, commas included. It is written through
			// toQuotedBase64 rather than raw, as are the other free-text columns below; ids,
			// versions and numbers are appended raw.
			sbLogin.append(toQuotedBase64(getSsid())); //13
		}
		sbLogin.append(",");
		if(getHotspotMac() != null){
			sbLogin.append(getHotspotMac());//14
		}
		sbLogin.append(",");
		if(getBssid() != null){
			sbLogin.append(getBssid()); //15			
		}
		sbLogin.append(",");
		if(getRssi() != Integer.MAX_VALUE){
			sbLogin.append(getRssi());//16
		}
		sbLogin.append(",");
		if(getWisprLocationName()!= null){
			sbLogin.append(toQuotedBase64(getWisprLocationName())); //17
		}
		sbLogin.append(",");
		if(getLoginURL() != null){
			sbLogin.append(toQuotedBase64(getLoginURL()));   //18
		}
		sbLogin.append(",");
		if(getLoginAttemptTime() != null){
			sbLogin.append(getLoginAttemptTime());//19
		}
		sbLogin.append(",");
		if(getLoginDuration() != Integer.MAX_VALUE){
			sbLogin.append(getLoginDuration());//20
		}
		sbLogin.append(",");
		if(getLoginResultCode() != Integer.MAX_VALUE){
			sbLogin.append(getLoginResultCode());//21
		}
		sbLogin.append(",");
		if(getUserLatitude() != null){
			sbLogin.append(getUserLatitude());//22
		}
		sbLogin.append(",");
		if(getUserLongitude() != null){
			sbLogin.append(getUserLongitude());//23
		}
		sbLogin.append(",");
		// The user name is held by the base class and, unlike ids and codes, goes through
		// toQuotedBase64.
		if(getUserName()!= null){
			sbLogin.append(toQuotedBase64(getUserName())); //24
		}
		sbLogin.append(",");
		if(getImsi()!= null){
			sbLogin.append(getImsi()); //25
		}
		sbLogin.append(",");
		if(getSimAuthStartTime()!= null){
			sbLogin.append(getSimAuthStartTime()); //26
		}
		sbLogin.append(",");
		if(getSimAuthResult() != Integer.MAX_VALUE){
			sbLogin.append(getSimAuthResult());//27
		}
		sbLogin.append(",");
		if(getVisitedMCC()!= null){
			sbLogin.append(getVisitedMCC()); //28
		}
		sbLogin.append(",");
		if(getVisitedMNC()!= null){
			sbLogin.append(getVisitedMNC()); //29
		}
		sbLogin.append(",");
		if(getMSISDN()!= null){
			sbLogin.append(getMSISDN()); //30
		}
		sbLogin.append(",");
		if(getScreenWidth()!= null){
			sbLogin.append(getScreenWidth()); //31
		}
		sbLogin.append(",");
		if(getScreenHeight()!= null){
			sbLogin.append(getScreenHeight()); //32
		}
		sbLogin.append(",");
		if(getVisitedCcbssid() != Integer.MAX_VALUE){
			sbLogin.append(getVisitedCcbssid()); //33
		}
		sbLogin.append(",");
		if(getLoginURLIPAddress()!= null){
			sbLogin.append(getLoginURLIPAddress()); //34
		}
		sbLogin.append(",");
		// The DHCP text from ACNQoSHelper has the form ip=..|gw=..|dns1=..|dns2=..|dhcp=.., using
		// pipes rather than commas, and is appended raw into one column. It is an empty string
		// when no DhcpInfo was available, which leaves the column empty.
		if(getDHCPInfo()!= null){
			sbLogin.append(getDHCPInfo()); //35
		}
		sbLogin.append(",");
		if(getSSLCertRootCAName()!= null){
			sbLogin.append(toQuotedBase64(getSSLCertRootCAName())); //36
		}
		sbLogin.append(",");
		if(getSSLCertValidityStart()!= null){
			sbLogin.append(getSSLCertValidityStart());      //37
		}
		sbLogin.append(",");
		if(getSSLCertValidityEnd()!= null){
			sbLogin.append(getSSLCertValidityEnd());        //38
		}
		sbLogin.append(",");
		if(getSSLCertIssuer()!= null){
			sbLogin.append(toQuotedBase64(getSSLCertIssuer()));     //39		
		}
		sbLogin.append(",");
		if(getSSLCertSubject()!= null){
			sbLogin.append(toQuotedBase64(getSSLCertSubject()));    //40		
		}
		sbLogin.append(",");
		if(getSSLCertVerificationErrMsg()!= null){
			sbLogin.append(toQuotedBase64(getSSLCertVerificationErrMsg())); //41	
		}
		sbLogin.append(",");
		if(getSecurityFlag() != Integer.MAX_VALUE){
			sbLogin.append(getSecurityFlag());     //42		
		}
		sbLogin.append(",");
		// TextUtils.isEmpty treats null and an empty string alike, so an empty security or error
		// message leaves the column empty instead of being passed to toQuotedBase64.
		if (!TextUtils.isEmpty(getHotspotSecurity())) {
			sbLogin.append(toQuotedBase64(getHotspotSecurity())); //43
		}
		sbLogin.append(",");
		if (!TextUtils.isEmpty(getLoginErrorMsg())) {
			sbLogin.append(toQuotedBase64(getLoginErrorMsg())); //44
		}
		
		
		// Five more commas after column 44 add five empty trailing columns, giving 49 columns and
		// 48 commas in all.
		sbLogin.append(",");
		sbLogin.append(",");
		sbLogin.append(",");		
		sbLogin.append(",");
		sbLogin.append(",");
		
		return sbLogin.toString();
	}
		
}
