/*
 * Carries one customer profile: SSID, name, ID, prefix and suffix strings, a login parameter
 * string, a user agent, an activation URL, a build-way string, an integer priority and two boolean
 * flags. The no-argument constructor gives every string a non-null default. The full constructor
 * takes every value except the two flags, which then keep Java's default of false. getUserAgent is
 * the only accessor that rewrites a value, and toString prints most fields one per line.
 */
package com.ixtetor.wifi.roaming.data;

public class ACNCustomerData {
	
	private String _strSSID;
	private String _strCustomerName;
	private String _strID;
	private String _strPrefix;
	private String _strSuffix;
	private String _strWISPrLoginParamsString; 
	private String _strUserAgent;
	private String _strBuildWay;
	private String _strActivateURL;
	private boolean _isPCCW;
	private boolean _isWhiteListed;

	
	public boolean isWhiteListed() {
		return _isWhiteListed;
	}

	public void setWhiteListed(boolean whiteListed) {
		this._isWhiteListed = whiteListed;
	}

	/**
	 * Every string starts empty except the user agent, which starts as "ixtetor", so the getters
	 * return non-null values until a setter stores null.
	 */
	public ACNCustomerData(){
		_strSSID = "";
		_strCustomerName = "";
		_strID = "";
		_strPrefix = "";
		_strSuffix = "";
		_strWISPrLoginParamsString = "";
		_strUserAgent = "ixtetor";
		// The starting priority is -1; the full constructor stores whatever priority it is given.
		_nPriority = -1;
		_strActivateURL = "";
		_strBuildWay = "";
		_isPCCW = false;
		_isWhiteListed = false;
	}
	
	/**
	 * Values are stored without checks; getUserAgent expects the user agent to be non-null,
	 * because it calls length on it.
	 */
	public ACNCustomerData(String strName, String strSsid, String strId, String strPrefix,
			String strSuffix, String strLoginParams, String strUserAgent, int nPriority,
			String strActivateURL, String buildWay){
		_strCustomerName = strName;
		_strSSID = strSsid;
		_strID = strId;
		_strPrefix = strPrefix;
		_strSuffix = strSuffix;
		_strWISPrLoginParamsString = strLoginParams;
		_strUserAgent = strUserAgent;
		_nPriority = nPriority;
		_strActivateURL = strActivateURL;
		_strBuildWay = buildWay;
	}
	
	public int getPriority() {
		return _nPriority;
	}
	private int _nPriority;
	public void setPriority(int nPriority) {
		this._nPriority = nPriority;
	}
	

	
	public String getCustomerName(){
		return _strCustomerName;
	}

	public void setCustomerName(String strCustomerName){
		this._strCustomerName = strCustomerName;
	}
	
	public String getSSID(){
		return _strSSID;
	}
	public void setSSID(String ssid){
		this._strSSID = ssid;
	}
	
	public String getID(){
		return _strID;
	}
	public void setID(String id){
		this._strID = id;
	}
	
	public String getPrefix(){
		return _strPrefix;
	}
	public void setPrefix(String prefix){
		this._strPrefix = prefix;
	}
	
	public String getSuffix(){
		return _strSuffix;
	}
	public void setSuffix(String suffix){
		this._strSuffix = suffix;
	}
	
	public String getUserAgent(){
		// An empty user agent is replaced by "ixtetor", and that replacement is stored, so the
		// field stays non-empty for later reads.
		if(_strUserAgent.length() == 0){
			_strUserAgent = "ixtetor";
		}
		return _strUserAgent;
	}
	public void setUserAgent(String strUserAgent){
		_strUserAgent = strUserAgent;
	}
	
	public String getWISPrLoginParamsString(){
		return _strWISPrLoginParamsString;
	}
	public void setWISPrLoginParamsString(String strWISPrLoginParamsString){
		_strWISPrLoginParamsString = strWISPrLoginParamsString;
	}
	
	public void setActivateURL(String strActivateURL){
		this._strActivateURL = strActivateURL;
	}
	
	public String getActivateURL(){

		return this._strActivateURL;
	}
	
	public String getBuildWay(){
		return this._strBuildWay;
	}
	public void setBuildWay(String strBuild){
		_strBuildWay = strBuild;
	}

	
	public boolean isPCCW() {
		return _isPCCW;
	}

	public void setPCCW(boolean isPccw) {
		this._isPCCW = isPccw;
	}

	/**
	 * Uses CRLF line endings and leaves out the priority and both boolean flags, so two objects
	 * that differ only in those print the same.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("SSID = ").append(_strSSID).append("\r\n");
		sb.append("Name = ").append(_strCustomerName).append("\r\n");
		sb.append("ID = ").append(_strID).append("\r\n");
		sb.append("Prefix = ").append(_strPrefix).append("\r\n");
		sb.append("Suffix = ").append(_strSuffix).append("\r\n");
		
		sb.append("Buils way = ").append(_strBuildWay).append("\r\n");
		sb.append("User Agent = ").append(_strUserAgent).append("\r\n");
		
		sb.append("WISPR parameters login string = ").append(_strWISPrLoginParamsString).append("\r\n");
		
		sb.append("Activate URL = ").append(_strActivateURL).append("\r\n");
		
		return sb.toString();
			
	}

}
