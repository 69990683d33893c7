/*
 * Books the phone's traffic into per-hour SQLite rows keyed by hour start and location, and sums
 * them for the screens. On the write path, updateTodayTraffic or transmitLastDataUsage loads the
 * last committed TrafficStatsSnapshot and books the counter deltas through addTraffic. It then
 * commits a new snapshot as the base. Both are synchronized on the singleton, so two samples
 * cannot book one delta twice. On the read path, hour, day and billing-month ranges become [from,
 * to) millisecond bounds summed in SQL. The alert state sits in its own preferences file.
 */
package com.ixtetor.wifi.android.datausage.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.service.ACNNotificationManager;
import com.ixtetor.wifi.android.settings.ACNSharedPreferences;
import com.ixtetor.wifi.android.utils.DisplayUtils;
import com.ixtetor.wifi.common.ACNLocationManager;
import com.ixtetor.wifi.lib.R;
import com.ixtetor.wifi.utility.ACNLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Counts the phone's Wi-Fi and mobile traffic. Each sample's deltas against the last committed
 * TrafficStatsSnapshot are added to a per-hour row of its own database, tagged with the last known
 * location (microdegrees; no location leaves the row untagged), and the screens read the sums per
 * hour, day, billing month and place from there.
 */
public class DataUsageManager {
	private static final String TAG = DataUsageManager.class.getSimpleName();

	private static final String DATABASE_NAME = "datausage.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "traffic";
	private static final String COLUMN_ID = "_id";
	private static final String HOUR = "hour";
	private static final String WIFI_SENT = "wifi_sent";
	private static final String WIFI_RECEIVED = "wifi_received";
	private static final String MOBILE_SENT = "mobile_sent";
	private static final String MOBILE_RECEIVED = "mobile_received";
	private static final String LATITUDE = "latitude";
	private static final String LONGITUDE = "longitude";
	/**
	 * Hour holds the epoch millis of the hour's local start; coordinates are microdegrees or both
	 * NULL. The schema does not make (hour, latitude, longitude) unique, so addTraffic keeps it
	 * unique by updating the matching row instead of inserting a second one.
	 */
	private static final String CREATE_TABLE = "create table if not exists " + TABLE_NAME + " ("
			+ COLUMN_ID + " integer primary key autoincrement, " + HOUR + " integer not null, "
			+ WIFI_SENT + " integer not null default 0, " + WIFI_RECEIVED + " integer not null default 0, "
			+ MOBILE_SENT + " integer not null default 0, " + MOBILE_RECEIVED + " integer not null default 0, "
			+ LATITUDE + " integer, " + LONGITUDE + " integer);";
	/**
	 * The order is wifi sent, wifi received, mobile sent, mobile received; readSums reads them in
	 * this order from a given first column.
	 */
	private static final String SUMS = "sum(" + WIFI_SENT + "), sum(" + WIFI_RECEIVED + "), sum("
			+ MOBILE_SENT + "), sum(" + MOBILE_RECEIVED + ")";

	/** Alerts are posted when this billing month's mobile traffic passes these shares of the allowance. */
	private static final int[] ALERT_PERCENTS = { 80, 100 };
	/**
	 * Records the last alerted share and the billing period it belongs to.
	 */
	private static final String ALERT_PREFS_NAME = "datausage_alert";
	private static final String KEY_ALERTED_PERCENT = "alerted_percent";
	private static final String KEY_ALERTED_PERIOD = "alerted_period";
	private static final int HISTORY_MONTHS = 12;

	private static DataUsageManager instance;

	private final DataUsageDBHelper mDbHelper;

	private static class DataUsageDBHelper extends SQLiteOpenHelper {
		DataUsageDBHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public static synchronized DataUsageManager getInstance() {
		if (instance == null) {
			instance = new DataUsageManager();
		}
		return instance;
	}

	private DataUsageManager() {
		mDbHelper = new DataUsageDBHelper(IxtetorWifiApplication.getContext());
	}

	/**
	 * Books the traffic since the last committed snapshot to the hour of the given snapshot, makes
	 * it the new base, then checks the traffic alert.
	 */
	public synchronized void updateTodayTraffic(TrafficStatsSnapshot snapshot) {
		// A snapshot with a null date means nothing has been committed yet; then nothing is booked
		// and the new snapshot only becomes the base.
		TrafficStatsSnapshot last = TrafficStatsSnapshot.load();
		if (last.getDate() != null) {
			// The whole delta since the last sample lands in the new snapshot's hour, even if the
			// interval spans several hours.
			addTraffic(snapshot.getDate(), last, snapshot);
		}
		// Committed even when nothing was booked, so the next delta starts from here.
		snapshot.commit();
		// Runs after booking, so the check includes this sample.
		alertMobileDataUsage();
	}

	/**
	 * Closes out the day of the last committed snapshot: the traffic since then is booked to that
	 * snapshot's hour, and the counters now become the base.
	 */
	public synchronized void transmitLastDataUsage() {
		TrafficStatsSnapshot last = TrafficStatsSnapshot.load();
		TrafficStatsSnapshot now = TrafficStatsSnapshot.capture();
		if (last.getDate() != null) {
			// Here the delta goes to the last snapshot's hour, not the current one.
			addTraffic(last.getDate(), last, now);
		}
		now.commit();
	}

	/**
	 * The bytes counted since the base: a counter below the base has been reset (reboot) and counts
	 * from zero; an unsupported counter (-1) counts nothing.
	 */
	private static long delta(long base, long current) {
		// Examples: base 500 and current 800 give 300; base 800 and current 200 (a reset) give
		// 200; base -1 and current 200 give 200; current -1 gives 0.
		if (current < 0) {
			return 0;
		}
		if (current < base || base < 0) {
			return current;
		}
		return current - base;
	}

	private void addTraffic(Date when, TrafficStatsSnapshot base, TrafficStatsSnapshot current) {
		long wifiSent = delta(base.getWifiSent(), current.getWifiSent());
		long wifiReceived = delta(base.getWifiReceived(), current.getWifiReceived());
		long mobileSent = delta(base.getMobileSent(), current.getMobileSent());
		long mobileReceived = delta(base.getMobileReceived(), current.getMobileReceived());
		// Idle samples add no rows.
		if (wifiSent + wifiReceived + mobileSent + mobileReceived == 0) {
			return;
		}
		Calendar hour = Calendar.getInstance();
		hour.setTime(when != null ? when : new Date());
		// Truncates to the local hour, so 14:37:12.345 becomes 14:00:00.000.
		hour.set(Calendar.MINUTE, 0);
		hour.set(Calendar.SECOND, 0);
		hour.set(Calendar.MILLISECOND, 0);
		long hourStart = hour.getTimeInMillis();

		Location location = ACNLocationManager.getInstance().getLastKnownLocation();
		String selection;
		String[] args;
		Integer latitude = null;
		Integer longitude = null;
		if (location != null) {
			// Example: latitude 48.8566 becomes 48856600. Every distinct position gets its own row
			// within an hour.
			latitude = (int) Math.round(location.getLatitude() * 1000000);
			longitude = (int) Math.round(location.getLongitude() * 1000000);
			selection = HOUR + " = ? AND " + LATITUDE + " = ? AND " + LONGITUDE + " = ?";
			args = new String[] { String.valueOf(hourStart), String.valueOf(latitude), String.valueOf(longitude) };
		} else {
			// In SQL "= NULL" never matches, so IS NULL is needed for untagged traffic to find its
			// row.
			selection = HOUR + " = ? AND " + LATITUDE + " IS NULL AND " + LONGITUDE + " IS NULL";
			args = new String[] { String.valueOf(hourStart) };
		}

		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		// The read and the write run in one transaction, so the sums are added to the values just
		// read.
		db.beginTransaction();
		Cursor cursor = null;
		try {
			cursor = db.query(TABLE_NAME, new String[] { COLUMN_ID, WIFI_SENT, WIFI_RECEIVED, MOBILE_SENT,
					MOBILE_RECEIVED }, selection, args, null, null, null);
			ContentValues values = new ContentValues();
			if (cursor.moveToFirst()) {
				values.put(WIFI_SENT, cursor.getLong(1) + wifiSent);
				values.put(WIFI_RECEIVED, cursor.getLong(2) + wifiReceived);
				values.put(MOBILE_SENT, cursor.getLong(3) + mobileSent);
				values.put(MOBILE_RECEIVED, cursor.getLong(4) + mobileReceived);
				db.update(TABLE_NAME, values, COLUMN_ID + " = ?", new String[] { String.valueOf(cursor.getLong(0)) });
			} else {
				values.put(HOUR, hourStart);
				values.put(WIFI_SENT, wifiSent);
				values.put(WIFI_RECEIVED, wifiReceived);
				values.put(MOBILE_SENT, mobileSent);
				values.put(MOBILE_RECEIVED, mobileReceived);
				values.put(LATITUDE, latitude);
				values.put(LONGITUDE, longitude);
				db.insert(TABLE_NAME, null, values);
			}
			db.setTransactionSuccessful();
		} catch (RuntimeException e) {
			ACNLog.e(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.endTransaction();
		}
	}

	private static Calendar startOfDay(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	/**
	 * first is the index of the wifi-sent sum; the other three follow it.
	 */
	private static DataTrafficItem readSums(Cursor cursor, int first) {
		DataTrafficItem item = new DataTrafficItem();
		item.setWiFiSent(cursor.getLong(first));
		item.setWiFiReceived(cursor.getLong(first + 1));
		item.setMobileSent(cursor.getLong(first + 2));
		item.setMobileReceived(cursor.getLong(first + 3));
		return item;
	}

	/**
	 * @return the traffic of the hours in [from, to), dated from; zeros when none is stored
	 */
	private DataTrafficItem sumBetween(long from, long to) {
		DataTrafficItem item = null;
		Cursor cursor = null;
		try {
			cursor = mDbHelper.getReadableDatabase().rawQuery("SELECT " + SUMS + " FROM " + TABLE_NAME
					+ " WHERE " + HOUR + " >= ? AND " + HOUR + " < ?",
					new String[] { String.valueOf(from), String.valueOf(to) });
			// An aggregate without GROUP BY yields one row even when no hour matches.
			if (cursor.moveToFirst()) {
				item = readSums(cursor, 0);
			}
		} catch (RuntimeException e) {
			ACNLog.e(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (item == null) {
			item = new DataTrafficItem();
		}
		// Always dated from the range start, even when nothing is stored.
		item.setDateTime(new Date(from));
		return item;
	}

	/**
	 * @return the located traffic of the hours in [from, to), one item per place
	 */
	private List<DataTrafficItem> sumByPlace(long from, long to) {
		List<DataTrafficItem> list = new ArrayList<DataTrafficItem>();
		Cursor cursor = null;
		try {
			// Groups by coordinate pair and orders the groups by the first hour each place was
			// seen; column 6 is min(hour).
			cursor = mDbHelper.getReadableDatabase().rawQuery("SELECT " + LATITUDE + ", " + LONGITUDE + ", "
					+ SUMS + ", min(" + HOUR + ") FROM " + TABLE_NAME + " WHERE " + HOUR + " >= ? AND " + HOUR
					+ " < ? AND " + LATITUDE + " IS NOT NULL AND " + LONGITUDE + " IS NOT NULL GROUP BY "
					+ LATITUDE + ", " + LONGITUDE + " ORDER BY min(" + HOUR + ")",
					new String[] { String.valueOf(from), String.valueOf(to) });
			while (cursor.moveToNext()) {
				DataTrafficItem item = readSums(cursor, 2);
				item.setLatitude(cursor.getInt(0));
				item.setLongitude(cursor.getInt(1));
				item.setDateTime(new Date(cursor.getLong(6)));
				list.add(item);
			}
		} catch (RuntimeException e) {
			ACNLog.e(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	public DataTrafficItem queryTodayTrafficSum() {
		Calendar today = startOfDay(new Date());
		Calendar tomorrow = (Calendar) today.clone();
		// Adding a calendar day instead of 24 hours keeps days of 23 or 25 hours correct.
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		return sumBetween(today.getTimeInMillis(), tomorrow.getTimeInMillis());
	}

	/**
	 * @return the traffic of the current billing month, from the latest bill day up to now
	 */
	public DataTrafficItem queryThisMonthTraffic(int billDay) {
		// Long.MAX_VALUE as the upper bound takes every hour from the bill date on.
		return sumBetween(getLatestBillingDate(billDay).getTime(), Long.MAX_VALUE);
	}

	/**
	 * @return one item per hour of today that has traffic, the latest hour first
	 */
	public List<DataTrafficItem> queryTodayTrafficByHours() {
		List<DataTrafficItem> list = new ArrayList<DataTrafficItem>();
		Calendar today = startOfDay(new Date());
		Calendar tomorrow = (Calendar) today.clone();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		Cursor cursor = null;
		try {
			cursor = mDbHelper.getReadableDatabase().rawQuery("SELECT " + HOUR + ", " + SUMS + " FROM "
					+ TABLE_NAME + " WHERE " + HOUR + " >= ? AND " + HOUR + " < ? GROUP BY " + HOUR
					+ " ORDER BY " + HOUR + " DESC",
					new String[] { String.valueOf(today.getTimeInMillis()), String.valueOf(tomorrow.getTimeInMillis()) });
			while (cursor.moveToNext()) {
				// GROUP BY hour merges the place rows of one hour; the sums sit in columns 1 to 4.
				DataTrafficItem item = readSums(cursor, 1);
				item.setDateTime(new Date(cursor.getLong(0)));
				list.add(item);
			}
		} catch (RuntimeException e) {
			ACNLog.e(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * @return one item per day of the current billing month up to today, with no day left out,
	 *         today first
	 */
	public List<DataTrafficItem> queryThisMonthTrafficByDay(int billDay) {
		List<DataTrafficItem> list = new ArrayList<DataTrafficItem>();
		long start = getLatestBillingDate(billDay).getTime();
		Calendar day = startOfDay(new Date());
		// Example: bill day 5 with today the 7th gives the 7th, 6th and 5th, today first, at one
		// query per day.
		while (day.getTimeInMillis() >= start) {
			Calendar next = (Calendar) day.clone();
			next.add(Calendar.DAY_OF_MONTH, 1);
			list.add(sumBetween(day.getTimeInMillis(), next.getTimeInMillis()));
			day.add(Calendar.DAY_OF_MONTH, -1);
		}
		return list;
	}

	/**
	 * @return the last 12 billing months, the current one first, each dated at its first day
	 */
	public List<DataTrafficItem> queryLastYearTrafficByMonth(int billDay) {
		List<DataTrafficItem> list = new ArrayList<DataTrafficItem>();
		Calendar month = Calendar.getInstance();
		// If this month's bill date is still ahead, the current billing month began last month.
		if (billingDateOfMonth(month, billDay).getTimeInMillis() > System.currentTimeMillis()) {
			month.add(Calendar.MONTH, -1);
		}
		for (int i = 0; i < HISTORY_MONTHS; i++) {
			Calendar next = (Calendar) month.clone();
			next.add(Calendar.MONTH, 1);
			// Example: bill day 15 with today 20 March gives 15 March to 15 April first, then 15
			// February to 15 March, and so on for 12 items.
			list.add(sumBetween(billingDateOfMonth(month, billDay).getTimeInMillis(),
					billingDateOfMonth(next, billDay).getTimeInMillis()));
			month.add(Calendar.MONTH, -1);
		}
		return list;
	}

	/**
	 * @return today's located traffic, one item per place
	 */
	public List<DataTrafficItem> gatherTodayTrafficByGPS() {
		return queryTrafficMapByDay(new Date());
	}

	/**
	 * @return the located traffic of the given day, one item per place; empty for no day
	 */
	public List<DataTrafficItem> queryTrafficMapByDay(Date day) {
		if (day == null) {
			return new ArrayList<DataTrafficItem>();
		}
		Calendar from = startOfDay(day);
		Calendar to = (Calendar) from.clone();
		to.add(Calendar.DAY_OF_MONTH, 1);
		return sumByPlace(from.getTimeInMillis(), to.getTimeInMillis());
	}

	/**
	 * The bill day of the given calendar's month, at midnight; in a month too short for it, the
	 * 1st of the next month (as DataUsageChart.getNextBillingDate counts).
	 */
	private static Calendar billingDateOfMonth(Calendar month, int billDay) {
		Calendar cal = startOfDay(month.getTime());
		// Starting from the 1st makes add(MONTH, 1) land on the 1st of the next month instead of a
		// clamped day.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		// Example: bill day 31 gives 31 January but 1 May for April. A bill day of 0 makes the
		// lenient Calendar roll back to the last day of the previous month.
		if (billDay > cal.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			cal.add(Calendar.MONTH, 1);
		} else {
			cal.set(Calendar.DAY_OF_MONTH, billDay);
		}
		return cal;
	}

	/**
	 * @return the start (midnight) of the current billing month: the latest bill date not after
	 *         today
	 */
	public Date getLatestBillingDate(int billDay) {
		Calendar month = Calendar.getInstance();
		Calendar date = billingDateOfMonth(month, billDay);
		// Example: bill day 10 with today the 5th gives the 10th of last month.
		if (date.getTimeInMillis() > System.currentTimeMillis()) {
			month.add(Calendar.MONTH, -1);
			date = billingDateOfMonth(month, billDay);
		}
		return date.getTime();
	}

	private SharedPreferences alertPreferences() {
		return IxtetorWifiApplication.getContext().getSharedPreferences(ALERT_PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Forgets which share of the allowance was alerted, so the next check may alert again.
	 */
	public void clearAlertedPercent() {
		alertPreferences().edit().remove(KEY_ALERTED_PERCENT).remove(KEY_ALERTED_PERIOD).commit();
	}

	/**
	 * With the traffic alert on and a monthly allowance set, posts a notification when this billing
	 * month's mobile traffic has passed a share of the allowance not alerted yet in this month.
	 */
	public void alertMobileDataUsage() {
		ACNSharedPreferences preferences = new ACNSharedPreferences();
		if (!preferences.getDataUsageWarn()) {
			return;
		}
		long allowance;
		try {
			// An allowance that does not parse skips the alert.
			allowance = preferences.getMobilePackage();
		} catch (NumberFormatException e) {
			ACNLog.e(TAG, e);
			return;
		}
		if (allowance <= 0) {
			return;
		}
		int billDay = preferences.getMonthlyBillDate();
		long period = getLatestBillingDate(billDay).getTime();
		DataTrafficItem month = queryThisMonthTraffic(billDay);
		long mobile = month.getMobileSent() + month.getMobileReceived();
		// Example: 850 MB used of a 1000 MB allowance gives 85, which selects share 80.
		long percent = mobile * 100 / allowance;

		int share = 0;
		for (int p : ALERT_PERCENTS) {
			if (percent >= p) {
				share = p;
			}
		}
		SharedPreferences alertPrefs = alertPreferences();
		// A stored share counts only within its own billing period, so a new period starts from 0.
		// Example: with 80 already alerted, 85 percent posts nothing and 100 percent posts once.
		int alerted = alertPrefs.getLong(KEY_ALERTED_PERIOD, -1) == period ? alertPrefs.getInt(KEY_ALERTED_PERCENT, 0) : 0;
		if (share <= alerted) {
			return;
		}
		// Written before posting, so a repeat check does not post the same share again.
		alertPrefs.edit().putInt(KEY_ALERTED_PERCENT, share).putLong(KEY_ALERTED_PERIOD, period).commit();

		Context context = IxtetorWifiApplication.getContext();
		// The percent passed to the text can exceed 100.
		String text = context.getString(R.string.f_data_usage_alert, (int) percent,
				DisplayUtils.formatDataSizeAndUnit(String.valueOf(mobile), "#.00"),
				DisplayUtils.formatDataSizeAndUnit(String.valueOf(allowance), "#.00"));
		ACNNotificationManager.getInstance().showAutoCancel(context.getString(R.string.data_usage_traffic_alert), text, 0);
	}
}
