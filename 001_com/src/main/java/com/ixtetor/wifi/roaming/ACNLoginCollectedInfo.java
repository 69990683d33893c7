/*
 * A plain holder for what one login attempt finds. Every field starts as null or false, and each
 * setter only stores its argument without checks. IxtetorRoamingImpl makes a new instance at
 * moduleInit and before each login, so values never carry over from an earlier attempt. Readers
 * should therefore expect null for anything the attempt did not reach.
 */
package com.ixtetor.wifi.roaming;

import com.ixtetor.wifi.database.ACNPhoneBookDbRecord;

/**
 * What one login attempt found out about the hotspot: the WISPr location and login URL, the
 * phone book record used, and the login server's certificate. The QoS login record is filled from it.
 */
public class ACNLoginCollectedInfo {
	private String wisprLocationName;
	private String loginURL;
	/**
	 * Kept apart from loginURL; nothing in this class derives one from the other.
	 */
	private String loginURLip;
	private ACNPhoneBookDbRecord pbRecord;
	/**
	 * Stays false unless a caller sets it.
	 */
	private boolean foundWispr;
	/**
	 * The certificate fields are stored as the strings they are given; nothing here parses them or
	 * checks their dates.
	 */
	private String SSLCertRootCAName;
	private String SSLCertSubject;
	private String SSLCertValidityStart;
	private String SSLCertValidityEnd;
	private String SSLCertIssuer;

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

	public String getLoginURLip() {
		return loginURLip;
	}

	public void setLoginURLip(String loginURLip) {
		this.loginURLip = loginURLip;
	}

	public ACNPhoneBookDbRecord getPbRecord() {
		return pbRecord;
	}

	public void setPbRecord(ACNPhoneBookDbRecord pbRecord) {
		this.pbRecord = pbRecord;
	}

	public boolean isFoundWispr() {
		return foundWispr;
	}

	public void setFoundWispr(boolean foundWispr) {
		this.foundWispr = foundWispr;
	}

	public String getSSLCertRootCAName() {
		return SSLCertRootCAName;
	}

	public void setSSLCertRootCAName(String sSLCertRootCAName) {
		SSLCertRootCAName = sSLCertRootCAName;
	}

	public String getSSLCertSubject() {
		return SSLCertSubject;
	}

	public void setSSLCertSubject(String sSLCertSubject) {
		SSLCertSubject = sSLCertSubject;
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
}
