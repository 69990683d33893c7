/*
 * Mutable holder for one WISPr login: the SSID, the user name, the logoff and abort URLs, and the
 * connected time. dump() writes all five to the debug log.
 */
package com.ixtetor.wifi.wispr;

import com.ixtetor.wifi.utility.ACNLog;

/**
 * The WISPr session of the current login: where to log off or abort, and since when.
 */
public class ACNWISPrCookie {
	private static final String TAG = ACNWISPrCookie.class.getSimpleName();

	/**
	 * Every field starts null or zero until its setter runs; no getter checks for that.
	 */
	private String ssid;
	private String username;
	private String logoffURL;
	private String abortURL;
	/**
	 * The stored number is returned unchanged by getConnectedTtime, whose name is kept as it
	 * stands.
	 */
	private long connectedTime;

	public String getSSID() {
		return ssid;
	}

	public void setSSID(String ssid) {
		this.ssid = ssid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getLogoffURL() {
		return logoffURL;
	}

	public void setLogoffURL(String logoffURL) {
		this.logoffURL = logoffURL;
	}

	public String getAbortURL() {
		return abortURL;
	}

	public void setAbortURL(String abortURL) {
		this.abortURL = abortURL;
	}

	public long getConnectedTtime() {
		return connectedTime;
	}

	public void setConnectedTime(long connectedTime) {
		this.connectedTime = connectedTime;
	}

	/**
	 * Logs every field in one debug line, including the user name; fields not yet set print as
	 * "null" or 0.
	 */
	public void dump() {
		ACNLog.d(TAG, "WISPr cookie: ssid=" + ssid + ", user=" + username + ", logoff=" + logoffURL
				+ ", abort=" + abortURL + ", connected=" + connectedTime);
	}
}
