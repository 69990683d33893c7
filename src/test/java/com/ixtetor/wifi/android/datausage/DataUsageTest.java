package com.ixtetor.wifi.android.datausage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.TrafficStats;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtetor.wifi.android.FragmentDataUsage;
import com.ixtetor.wifi.android.datausage.data.ACNDataUsageInfo;
import com.ixtetor.wifi.android.datausage.data.DataTrafficItem;
import com.ixtetor.wifi.android.datausage.data.DataUsageManager;
import com.ixtetor.wifi.android.datausage.data.TrafficStatsSnapshot;
import com.ixtetor.wifi.android.datausage.ui.ChartAccess;
import com.ixtetor.wifi.android.datausage.ui.DataUsageChart;
import com.ixtetor.wifi.android.datausage.ui.detail.ACNDataUsageDetailHistoryActivity;
import com.ixtetor.wifi.android.datausage.ui.detail.ACNDataUsageDetailMonthActivity;
import com.ixtetor.wifi.android.datausage.ui.detail.ACNDataUsageDetailTodayActivity;
import com.ixtetor.wifi.android.datausage.ui.map.ACNDataUsageMapActivity;
import com.ixtetor.wifi.android.settings.ACNSharedPreferences;
import com.ixtetor.wifi.lib.R;
import com.lordalin.wifi.android.AppTestRunner;
import com.lordalin.wifi.android.TestSdk;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTrafficStats;

/**
 * Data usage as ACNService feeds it: TrafficStats counters sampled into snapshots, counted by
 * DataUsageManager, shown by the main-screen card, the chart, the detail tabs and the traffic map.
 */
@RunWith(AppTestRunner.class)
public class DataUsageTest {
	private Context mContext;
	private long mLocationTime;

	@Before
	public void setUp() throws Exception {
		mContext = TestSdk.init();
		setCounters(0, 0, 0, 0);
	}

	private static void setCounters(int mobileTx, int mobileRx, int totalTx, int totalRx) {
		ShadowTrafficStats.setMobileTxBytes(mobileTx);
		ShadowTrafficStats.setMobileRxBytes(mobileRx);
		ShadowTrafficStats.setTotalTxBytes(totalTx);
		ShadowTrafficStats.setTotalRxBytes(totalRx);
	}

	/** The snapshot ACNService takes on each tick (captureTrafficStatsSnapshot). */
	private static TrafficStatsSnapshot sample(Date date) {
		long mobileSent = TrafficStats.getMobileTxBytes();
		long mobileRec = TrafficStats.getMobileRxBytes();
		return new TrafficStatsSnapshot(date, TrafficStats.getTotalTxBytes() - mobileSent,
				TrafficStats.getTotalRxBytes() - mobileRec, mobileSent, mobileRec);
	}

	private static Date at(int daysAgo, int hour, int minute) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, -daysAgo);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	private void place(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(++mLocationTime);
		shadowOf((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/** Counts mobileBytes of mobile and wifiBytes of Wi-Fi traffic (all received) at the given time. */
	private static void traffic(Date when, int mobileBytes, int wifiBytes) {
		long mobileRx = TrafficStats.getMobileRxBytes();
		long totalRx = TrafficStats.getTotalRxBytes();
		ShadowTrafficStats.setMobileRxBytes((int) (mobileRx + mobileBytes));
		ShadowTrafficStats.setTotalRxBytes((int) (totalRx + mobileBytes + wifiBytes));
		DataUsageManager.getInstance().updateTodayTraffic(sample(when));
	}

	/** The bill day that makes the billing month start three days ago. */
	private static int billDayThreeDaysAgo() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, -3);
		return cal.get(Calendar.DAY_OF_MONTH);
	}

	@Test
	public void samplesAnHourApartStoreTheDeltas_andCountersThatWentBackCountFromZero() {
		setCounters(100, 200, 1100, 2200);
		sample(at(0, 9, 5)).commit();
		setCounters(150, 300, 1300, 2600);
		DataUsageManager.getInstance().updateTodayTraffic(sample(at(0, 10, 5)));
		setCounters(10, 20, 40, 80); // rebooted
		DataUsageManager.getInstance().updateTodayTraffic(sample(at(0, 11, 5)));

		List<DataTrafficItem> hours = DataUsageManager.getInstance().queryTodayTrafficByHours();
		assertEquals(2, hours.size());
		assertEquals(at(0, 11, 0), hours.get(0).getDateTime());
		assertEquals(10, hours.get(0).getMobileSent());
		assertEquals(20, hours.get(0).getMobileReceived());
		assertEquals(30, hours.get(0).getWiFiSent());
		assertEquals(60, hours.get(0).getWiFiReceived());
		assertEquals(at(0, 10, 0), hours.get(1).getDateTime());
		assertEquals(50, hours.get(1).getMobileSent());
		assertEquals(100, hours.get(1).getMobileReceived());
		assertEquals(150, hours.get(1).getWiFiSent());
		assertEquals(300, hours.get(1).getWiFiReceived());
	}

	@Test
	public void cardShowsTodayAndThisMonthInTheirUnits() {
		new ACNSharedPreferences().saveMonthlyBillDate(String.valueOf(billDayThreeDaysAgo()));
		sample(at(3, 8, 0)).commit();
		traffic(at(3, 12, 0), 0, 1024 * 1024);
		traffic(at(0, 0, 10), 5 * 512 * 1024, 1536);

		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentDataUsage()).commit();
		activity.getSupportFragmentManager().executePendingTransactions();

		assertEquals("1.50KB", ((TextView) activity.findViewById(R.id.datausage_top_today_wifi)).getText().toString());
		assertEquals("2.50MB", ((TextView) activity.findViewById(R.id.datausage_top_today_mobile)).getText().toString());
		assertEquals("1.00MB", ((TextView) activity.findViewById(R.id.datausage_top_month_wifi)).getText().toString());
		assertEquals("2.50MB", ((TextView) activity.findViewById(R.id.datausage_top_month_mobile)).getText().toString());
	}

	@Test
	public void chartCoversTheBillingPeriodFromTheBillDay() {
		int billDay = billDayThreeDaysAgo();
		new ACNSharedPreferences().saveMonthlyBillDate(String.valueOf(billDay));
		sample(at(3, 8, 0)).commit();
		traffic(at(0, 0, 10), 3 * 1024 * 1024, 1024 * 1024);

		ChartAccess chart = new ChartAccess();
		assertEquals('M', chart.init());
		SimpleDateFormat format = new SimpleDateFormat("MM-dd");
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -3);
		Date next = DataUsageChart.getInstance().getNextBillingDate(billDay);
		int labels = 0;
		for (java.util.Map.Entry<Double, String> label : chart.renderer().getXTextLabels().entrySet()) {
			assertEquals(++labels, label.getKey().intValue());
			assertEquals(format.format(day.getTime()), label.getValue());
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		assertEquals(format.format(next), format.format(day.getTime()));
		assertEquals(2, chart.dataset().getSeriesCount());
		assertEquals(4, chart.dataset().getSeriesAt(0).getItemCount()); // 3 days ago .. today
		assertEquals(3.0, chart.dataset().getSeriesAt(0).getY(3), 0.001);
		assertEquals(1.0, chart.dataset().getSeriesAt(1).getY(3), 0.001);
		assertEquals(0.0, chart.dataset().getSeriesAt(0).getY(0), 0.001);
	}

	@Test
	public void detailTabsListTheStoredRows() {
		new ACNSharedPreferences().saveMonthlyBillDate(String.valueOf(billDayThreeDaysAgo()));
		sample(at(3, 8, 0)).commit();
		traffic(at(3, 12, 0), 1024, 0);
		traffic(at(0, 0, 10), 0, 2048);

		ListView today = (ListView) Robolectric.setupActivity(ACNDataUsageDetailTodayActivity.class).findViewById(R.id.datausage_list);
		assertEquals(1, today.getAdapter().getCount());
		ACNDataUsageInfo hour = (ACNDataUsageInfo) today.getAdapter().getItem(0);
		assertEquals("0:00", hour.getDate());
		assertEquals("2.00KB", hour.getWifi());

		ListView month = (ListView) Robolectric.setupActivity(ACNDataUsageDetailMonthActivity.class).findViewById(R.id.datausage_list);
		assertEquals(4, month.getAdapter().getCount());
		assertEquals(new SimpleDateFormat("MM-dd").format(at(3, 0, 0)), ((ACNDataUsageInfo) month.getAdapter().getItem(3)).getDate());
		assertEquals("1.00KB", ((ACNDataUsageInfo) month.getAdapter().getItem(3)).getMobile());

		ListView history = (ListView) Robolectric.setupActivity(ACNDataUsageDetailHistoryActivity.class).findViewById(R.id.datausage_list);
		assertEquals(12, history.getAdapter().getCount());
		ACNDataUsageInfo thisMonth = (ACNDataUsageInfo) history.getAdapter().getItem(0);
		assertEquals(new SimpleDateFormat("yyyy-MM").format(at(3, 0, 0)), thisMonth.getDate());
		assertEquals("1.00KB", thisMonth.getMobile());
		assertEquals("2.00KB", thisMonth.getWifi());
	}

	@Test
	public void monthRowOpensTheTrafficMapWithOnePointPerLocatedPlace() {
		new ACNSharedPreferences().saveMonthlyBillDate(String.valueOf(billDayThreeDaysAgo()));
		sample(at(3, 8, 0)).commit();
		place(48.137154, 11.576124);
		traffic(at(3, 9, 0), 1000, 0);
		traffic(at(3, 10, 0), 1000, 0);
		place(48.208176, 16.373819);
		traffic(at(3, 11, 0), 0, 500);

		ACNDataUsageDetailMonthActivity activity = Robolectric.setupActivity(ACNDataUsageDetailMonthActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.datausage_list);
		list.performItemClick(null, 3, 3);

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(ACNDataUsageMapActivity.class.getName(), intent.getComponent().getClassName());
		ACNDataUsageInfo info = (ACNDataUsageInfo) intent.getSerializableExtra(ACNDataUsageDetailMonthActivity.DATAUSAGEINFO);
		List<DataTrafficItem> points = DataUsageManager.getInstance().queryTrafficMapByDay(info.getDay());
		assertEquals(2, points.size());
		assertEquals(48137154, points.get(0).getLatitude());
		assertEquals(11576124, points.get(0).getLongitude());
		assertEquals(2000, points.get(0).getMobileReceived());
		assertEquals(16373819, points.get(1).getLongitude());
		assertEquals(500, points.get(1).getWiFiReceived());
	}

	@Test
	public void changingTheBillDayMovesTheBillingMonth() {
		sample(at(3, 8, 0)).commit();
		traffic(at(3, 12, 0), 4096, 0);
		ACNSharedPreferences preferences = new ACNSharedPreferences();

		preferences.saveMonthlyBillDate(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
		int billDay = preferences.getMonthlyBillDate();
		assertEquals(at(0, 0, 0), DataUsageManager.getInstance().getLatestBillingDate(billDay));
		assertEquals(0, DataUsageManager.getInstance().queryThisMonthTraffic(billDay).getMobileReceived());

		preferences.saveMonthlyBillDate(String.valueOf(billDayThreeDaysAgo()));
		billDay = preferences.getMonthlyBillDate();
		assertEquals(at(3, 0, 0), DataUsageManager.getInstance().getLatestBillingDate(billDay));
		assertEquals(4096, DataUsageManager.getInstance().queryThisMonthTraffic(billDay).getMobileReceived());
	}

	@Test
	public void passingTheAlertShareOfTheAllowancePostsTheAlertOnce() {
		ACNSharedPreferences preferences = new ACNSharedPreferences();
		preferences.saveDataUsageWarn(true);
		preferences.saveMonthlySettings("1");
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		sample(at(0, 0, 1)).commit();

		traffic(at(0, 0, 2), 700 * 1024, 0); // 68 %
		assertEquals(0, shadowOf(nm).size());
		traffic(at(0, 0, 3), 150 * 1024, 0); // 83 %
		assertEquals(1, shadowOf(nm).size());
		nm.cancelAll();
		traffic(at(0, 0, 4), 50 * 1024, 0); // 88 %
		assertEquals(0, shadowOf(nm).size());
	}
}
