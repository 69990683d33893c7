/*
 * Base for QoS reports: subclasses add their own fields and write the line in toQosString, while
 * this class holds the shared fields and the quoting helper for free text.
 */
package com.ixtetor.wifi.android.qos;

import org.apache.commons.codec.binary.Base64;

import java.nio.charset.Charset;

/**
 * What login and logoff reports share: the session, customer, user and DHCP data, and the line
 * format they are written in.
 */
public abstract class ACNQoSInfo {
	private String sessionID;
	/**
	 * Starts at Integer.MAX_VALUE rather than 0, so a customer id that was never set reads as
	 * Integer.MAX_VALUE.
	 */
	private int cid = Integer.MAX_VALUE;
	private String userName;
	private String DHCPInfo;

	/**
	 * @return the report as one line of comma-separated fields
	 */
	public abstract String toQosString();

	/**
	 * Free text in a report line: Base64 of its UTF-8 bytes in double quotes, so that it can hold
	 * commas.
	 */
	protected String toQuotedBase64(String text) {
		// Base64 output holds no commas or quotes, so the quoted field cannot split the line; a
		// null text throws NullPointerException at getBytes.
		return "\"" + Base64.encodeBase64String(text.getBytes(Charset.forName("UTF-8"))) + "\"";
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDHCPInfo() {
		return DHCPInfo;
	}

	public void setDHCPInfo(String DHCPInfo) {
		this.DHCPInfo = DHCPInfo;
	}
}
