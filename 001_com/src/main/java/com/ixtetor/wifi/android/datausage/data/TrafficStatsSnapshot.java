/*
 * Reads the device's traffic counters into an immutable value split into Wi-Fi and mobile bytes,
 * each sent and received. The value can be stored in a private preferences file and read back.
 * capture reads the counters now. commit overwrites the single stored record. load rebuilds that
 * record. No history is kept, so each commit replaces the earlier base.
 */
package com.ixtetor.wifi.android.datausage.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;

import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;

import java.util.Date;

/**
 * The traffic counters (bytes since boot, as TrafficStats gives them) at one moment. The last
 * committed snapshot is the base the next sample's deltas are counted from; it is kept in its own
 * preferences file so it outlives the service.
 */
public class TrafficStatsSnapshot {
	/**
	 * All five values share one preferences file, so renaming a key makes load miss the stored
	 * value and fall back to its default.
	 */
	private static final String PREFS_NAME = "datausage_snapshot";
	private static final String KEY_DATE = "date";
	private static final String KEY_WIFI_SENT = "wifi_sent";
	private static final String KEY_WIFI_RECEIVED = "wifi_received";
	private static final String KEY_MOBILE_SENT = "mobile_sent";
	private static final String KEY_MOBILE_RECEIVED = "mobile_received";

	/**
	 * May be null, and only in a snapshot from load when nothing was stored; commit writes a null
	 * date as -1.
	 */
	private final Date mDate;
	private final long mWifiSent;
	private final long mWifiReceived;
	private final long mMobileSent;
	private final long mMobileReceived;

	public TrafficStatsSnapshot(Date date, long wifiSent, long wifiReceived, long mobileSent, long mobileReceived) {
		mDate = date;
		mWifiSent = wifiSent;
		mWifiReceived = wifiReceived;
		mMobileSent = mobileSent;
		mMobileReceived = mobileReceived;
	}

	/**
	 * The counters now. Wi-Fi traffic is derived as total minus mobile, e.g. 900 total and 300
	 * mobile give 600 Wi-Fi bytes; if a TrafficStats call reports unsupported (-1) the difference
	 * is off by that value.
	 */
	public static TrafficStatsSnapshot capture() {
		// The mobile counters are read once and used twice, so each Wi-Fi value and its mobile
		// value come from the same reading. The totals are read a moment later, so traffic in
		// between is counted only as Wi-Fi.
		long mobileSent = TrafficStats.getMobileTxBytes();
		long mobileRec = TrafficStats.getMobileRxBytes();
		return new TrafficStatsSnapshot(new Date(), TrafficStats.getTotalTxBytes() - mobileSent,
				TrafficStats.getTotalRxBytes() - mobileRec, mobileSent, mobileRec);
	}

	/**
	 * Looked up on every call through the roaming singleton's context, so that singleton must have
	 * a context before any commit or load.
	 */
	private static SharedPreferences preferences() {
		return IxtetorWifiRoaming.sharedInstance().getContext()
				.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Stores this snapshot as the base for the next sample.
	 */
	public void commit() {
		// All five values go into one edit, so they are replaced together, and Editor.commit
		// writes them synchronously before returning.
		preferences().edit()
				.putLong(KEY_DATE, mDate != null ? mDate.getTime() : -1)
				.putLong(KEY_WIFI_SENT, mWifiSent)
				.putLong(KEY_WIFI_RECEIVED, mWifiReceived)
				.putLong(KEY_MOBILE_SENT, mMobileSent)
				.putLong(KEY_MOBILE_RECEIVED, mMobileReceived)
				.commit();
	}

	/**
	 * @return the last committed snapshot; never null, but its date is null (and its counters 0)
	 *         when none was committed yet
	 */
	public static TrafficStatsSnapshot load() {
		SharedPreferences prefs = preferences();
		// A stored -1 and a missing key both give a null date; on a fresh install the result has a
		// null date and all counters 0.
		long time = prefs.getLong(KEY_DATE, -1);
		return new TrafficStatsSnapshot(time < 0 ? null : new Date(time),
				prefs.getLong(KEY_WIFI_SENT, 0), prefs.getLong(KEY_WIFI_RECEIVED, 0),
				prefs.getLong(KEY_MOBILE_SENT, 0), prefs.getLong(KEY_MOBILE_RECEIVED, 0));
	}

	public Date getDate() {
		return mDate;
	}

	public long getWifiSent() {
		return mWifiSent;
	}

	public long getWifiReceived() {
		return mWifiReceived;
	}

	public long getMobileSent() {
		return mMobileSent;
	}

	public long getMobileReceived() {
		return mMobileReceived;
	}
}
