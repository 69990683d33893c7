/*
 * Mutable holder for one access point's scan details: BSSID and SSID strings, an operator name, an
 * integer ID, an encryption code and two signal integers, each reached through a plain getter and
 * setter that stores the value unchanged with no range or null checks.
 */
package com.ixtetor.wifi.roaming.data;

public class ACNAPInfoData {

	private String	BSSID;
	private int		ApInfoID;
	private String	APSSID;
	private String 	APOperator;
	private int 	APSignal;
	private int		APEncryption;
	/**
	 * Kept separately from APSignal; nothing here derives one from the other.
	 */
	private int		APSignalDB;

	public int getAPSignalDB() {
		return APSignalDB;
	}

	public void setAPSignalDB(int APSignalDB) {
		this.APSignalDB = APSignalDB;
	}

	public String getBSSID() {
		return BSSID;
	}

	public void setBSSID(String BSSID) {
		this.BSSID = BSSID;
	}

	public int getApInfoID() {
		return ApInfoID;
	}

	public void setApInfoID(int apInfoID) {
		ApInfoID = apInfoID;
	}

	public String getAPSSID() {
		return APSSID;
	}

	public void setAPSSID(String aPSSID) {
		APSSID = aPSSID;
	}

	public String getAPOperator() {
		return APOperator;
	}

	public void setAPOperator(String aPOperator) {
		APOperator = aPOperator;
	}

	public int getAPSignal() {
		return APSignal;
	}

	public void setAPSignal(int aPSignal) {
		APSignal = aPSignal;
	}

	public int getAPEncryption() {
		return APEncryption;
	}

	public void setAPEncryption(int aPEncryption) {
		APEncryption = aPEncryption;
	}

}
