/*
 * Value object for one data usage row, holding display text plus the Date of the day it stands
 * for; being Serializable lets it travel in an intent extra.
 */
package com.ixtetor.wifi.android.datausage.data;

import java.io.Serializable;
import java.util.Date;

/**
 * One row of the data usage screens as shown: a date or hour label, the mobile and Wi-Fi amounts
 * as text, and the day the row stands for (null when the row opens no map). Passed to the traffic
 * map as a Serializable extra.
 */
public class ACNDataUsageInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The field named Date and the imported type Date live in different namespaces, so in type
	 * position Date still means java.util.Date.
	 */
	private String Date;
	private String Mobile;
	private String Wifi;
	private java.util.Date Day;

	public String getDate() {
		return Date;
	}

	public void setDate(String date) {
		Date = date;
	}

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public String getWifi() {
		return Wifi;
	}

	public void setWifi(String wifi) {
		Wifi = wifi;
	}

	public Date getDay() {
		return Day;
	}

	public void setDay(Date day) {
		Day = day;
	}
}
