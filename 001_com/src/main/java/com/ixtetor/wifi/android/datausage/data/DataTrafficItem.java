/*
 * Records one traffic sample. It holds a timestamp, counts sent and received over Wi-Fi and over
 * mobile, and integer latitude and longitude, all behind plain getters and setters.
 */
package com.ixtetor.wifi.android.datausage.data;

import java.util.Date;

public class DataTrafficItem {
	/**
	 * setDateTime stores the Date reference it is given, so changing that Date afterwards also
	 * changes this item.
	 */
	private Date DateTime;
	private long WiFiSent;
	private long WiFiReceived;
	private long MobileSent;
	private long MobileReceived;
	/**
	 * Coordinates are ints, not doubles, and both stay 0 until they are set.
	 */
	private int Latitude;
	private int Longitude;

	public Date getDateTime() {
		return DateTime;
	}

	public void setDateTime(Date dateTime) {
		DateTime = dateTime;
	}


	public long getWiFiSent() {
		return WiFiSent;
	}

	public void setWiFiSent(long wiFiSent) {
		WiFiSent = wiFiSent;
	}

	public long getWiFiReceived() {
		return WiFiReceived;
	}

	public void setWiFiReceived(long wiFiReceived) {
		WiFiReceived = wiFiReceived;
	}

	public long getMobileSent() {
		return MobileSent;
	}

	public void setMobileSent(long mobileSent) {
		MobileSent = mobileSent;
	}

	public long getMobileReceived() {
		return MobileReceived;
	}

	public void setMobileReceived(long mobileReceived) {
		MobileReceived = mobileReceived;
	}

	public int getLatitude() {
		return Latitude;
	}

	public void setLatitude(int latitude) {
		Latitude = latitude;
	}

	public int getLongitude() {
		return Longitude;
	}

	public void setLongitude(int longitude) {
		Longitude = longitude;
	}
}
