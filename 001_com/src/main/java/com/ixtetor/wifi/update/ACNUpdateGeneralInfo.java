/*
 * Plain holder for update request details: CID, DID, OS, OS version, service, and a last-update
 * time kept as a string.
 */
package com.ixtetor.wifi.update;

public class ACNUpdateGeneralInfo {
	
	private String CID;
	private String DID;
	private String OS;
	private String OSVersion;
	private String Service;
	private String lastUpdateDatetime;
	
	public void setCID(String CID) {
		this.CID = CID;
	}
	
	public String getCID() {
		return CID;
	}
	
	/**
	 * Only DID is normalized: null becomes an empty string, so getDID never returns null once this
	 * setter has run; the other setters store null as given.
	 */
	public void setDID(String DID) {
		if (DID == null) {
			this.DID = "";
		}
		else {
			this.DID = DID;
		}

	}
	
	public String getDID() {
		return DID;
	}
	
	public void setOS(String OS) {
		this.OS = OS;
	}
	
	public String getOS() {
		return OS;
	}
	
	public void setOSVersion(String osversion) {
		this.OSVersion = osversion;
	}
	
	public String getOSVersion() {
		return OSVersion;
	}
	
	public void setService(String service) {
		this.Service = service;
	}
	
	public String getService() {
		return Service;
	}
	
	public void setLastUpdateTime(String time) {
		this.lastUpdateDatetime = time;
	}
	
	public String getLastUpdateTime() {
		return this.lastUpdateDatetime;
	}
	
}
