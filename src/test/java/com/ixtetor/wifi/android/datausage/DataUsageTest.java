/*
 * Exercises data usage accounting, from the raw TrafficStats counters to the screens that show the
 * totals. Counters are set through ShadowTrafficStats. sample turns them into a snapshot, taking
 * Wi-Fi as total minus mobile. commit or updateTodayTraffic hands that snapshot to
 * DataUsageManager, which books the difference from the previous one. The helpers build times
 * relative to now and a bill day three days back, so the billing month always spans four days
 * ending today. The later tests start ACNService and advance the main looper's clock to drive its
 * sampling ticks.
 */
package com.ixtetor.wifi.android.datausage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.TrafficStats;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.MapAccess;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.ixtetor.ui.widget.UITableView;
import com.ixtetor.wifi.android.FragmentDataUsage;
import com.ixtetor.wifi.android.datausage.data.ACNDataUsageInfo;
import com.ixtetor.wifi.android.datausage.data.DataTrafficItem;
import com.ixtetor.wifi.android.datausage.data.DataUsageManager;
import com.ixtetor.wifi.android.datausage.data.TrafficStatsSnapshot;
import com.ixtetor.wifi.android.datausage.ui.ACNDataUsageActivity;
import com.ixtetor.wifi.android.datausage.ui.ChartAccess;
import com.ixtetor.wifi.android.datausage.ui.DataUsageChart;
import com.ixtetor.wifi.android.datausage.ui.detail.ACNDataUsageDetailHistoryActivity;
import com.ixtetor.wifi.android.datausage.ui.detail.ACNDataUsageDetailMonthActivity;
import com.ixtetor.wifi.android.datausage.ui.detail.ACNDataUsageDetailTabActivity;
import com.ixtetor.wifi.android.datausage.ui.detail.ACNDataUsageDetailTodayActivity;
import com.ixtetor.wifi.android.datausage.ui.map.ACNDataUsageMapActivity;
import com.ixtetor.wifi.android.datausage.ui.settings.ACNDataUsageSettingsActivity;
import com.ixtetor.wifi.android.service.ACNService;
import com.ixtetor.wifi.android.settings.ACNSharedPreferences;
import com.ixtetor.wifi.lib.R;
import com.lordalin.wifi.android.AppTestRunner;
import com.lordalin.wifi.android.TestSdk;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.achartengine.GraphicalView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTrafficStats;

/**
 * Data usage as ACNService feeds it: TrafficStats counters sampled into snapshots, counted by
 * DataUsageManager, shown by the main-screen card, the chart, the detail tabs and the traffic map.
 */
@RunWith(AppTestRunner.class)
public class DataUsageTest {
	/**
	 * Application context from TestSdk.init, used to reach the system services whose shadows the
	 * tests read.
	 */
	private Context mContext;
	/**
	 * Last timestamp handed out by place; it starts at 0 for each test instance.
	 */
	private long mLocationTime;

	@Before
	public void setUp() throws Exception {
		mContext = TestSdk.init();
		// Zeroes all four counters so the first snapshot of every test starts from a known
		// baseline.
		setCounters(0, 0, 0, 0);
	}

	/**
	 * The shadow setters take int, so counters stay within int range; traffic casts its sums back
	 * down for the same reason.
	 */
	private static void setCounters(int mobileTx, int mobileRx, int totalTx, int totalRx) {
		ShadowTrafficStats.setMobileTxBytes(mobileTx);
		ShadowTrafficStats.setMobileRxBytes(mobileRx);
		ShadowTrafficStats.setTotalTxBytes(totalTx);
		ShadowTrafficStats.setTotalRxBytes(totalRx);
	}

	/** The snapshot ACNService takes on each tick (captureTrafficStatsSnapshot). */
	private static TrafficStatsSnapshot sample(Date date) {
		// Mobile is read first and subtracted from the totals: totals of 1100 sent and 2200
		// received with mobile 100 and 200 give 1000 and 2000 of Wi-Fi.
		long mobileSent = TrafficStats.getMobileTxBytes();
		long mobileRec = TrafficStats.getMobileRxBytes();
		return new TrafficStatsSnapshot(date, TrafficStats.getTotalTxBytes() - mobileSent,
				TrafficStats.getTotalRxBytes() - mobileRec, mobileSent, mobileRec);
	}

	private static Date at(int daysAgo, int hour, int minute) {
		Calendar cal = Calendar.getInstance();
		// Days are moved before hour and minute are set, and seconds and milliseconds are zeroed,
		// so the results compare equal to the hour buckets DataUsageManager reports, for example
		// at(0, 11, 0).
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
		// Each call stamps a strictly larger time than the last, so a later place is always the
		// newer location.
		location.setTime(++mLocationTime);
		shadowOf((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/** Counts mobileBytes of mobile and wifiBytes of Wi-Fi traffic (all received) at the given time. */
	private static void traffic(Date when, int mobileBytes, int wifiBytes) {
		// Only received bytes change: the mobile counter grows by mobileBytes and the total by
		// both amounts, so in the next sample the Wi-Fi share has grown by exactly wifiBytes.
		long mobileRx = TrafficStats.getMobileRxBytes();
		long totalRx = TrafficStats.getTotalRxBytes();
		ShadowTrafficStats.setMobileRxBytes((int) (mobileRx + mobileBytes));
		ShadowTrafficStats.setTotalRxBytes((int) (totalRx + mobileBytes + wifiBytes));
		DataUsageManager.getInstance().updateTodayTraffic(sample(when));
	}

	/** The bill day that makes the billing month start three days ago. */
	private static int billDayThreeDaysAgo() {
		// On the 10th this gives 7; on the 2nd it gives the 30th or 31st of the previous month,
		// which the tests still expect to start the period three days ago.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, -3);
		return cal.get(Calendar.DAY_OF_MONTH);
	}

	@Test
	public void samplesAnHourApartStoreTheDeltas_andCountersThatWentBackCountFromZero() {
		setCounters(100, 200, 1100, 2200);
		// The 9:05 snapshot is only a baseline: no hour row is booked for it, as the two rows
		// asserted below show.
		sample(at(0, 9, 5)).commit();
		setCounters(150, 300, 1300, 2600);
		// Against the baseline this books mobile 50 sent and 100 received, and Wi-Fi 1300-150-1000
		// = 150 sent and 2600-300-2000 = 300 received, all to the 10:00 hour.
		DataUsageManager.getInstance().updateTodayTraffic(sample(at(0, 10, 5)));
		setCounters(10, 20, 40, 80); // rebooted
		// Every counter is now below the previous snapshot, so the new values themselves are
		// booked: mobile 10 and 20, Wi-Fi 40-10 = 30 and 80-20 = 60.
		DataUsageManager.getInstance().updateTodayTraffic(sample(at(0, 11, 5)));

		List<DataTrafficItem> hours = DataUsageManager.getInstance().queryTodayTrafficByHours();
		// Rows come newest first, each stamped with the start of its hour.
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
		// Baseline with all counters at zero, three days ago at 08:00, inside the billing month.
		sample(at(3, 8, 0)).commit();
		traffic(at(3, 12, 0), 0, 1024 * 1024);
		// Today gets 5 * 512 KB = 2.5 MB of mobile and 1536 bytes = 1.5 KB of Wi-Fi; the 1 MB
		// above counts for the month only.
		traffic(at(0, 0, 10), 5 * 512 * 1024, 1536);

		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentDataUsage()).commit();
		// Runs the commit now so the fragment's views exist before they are looked up.
		activity.getSupportFragmentManager().executePendingTransactions();

		assertEquals("1.50KB", ((TextView) activity.findViewById(R.id.datausage_top_today_wifi)).getText().toString());
		assertEquals("2.50MB", ((TextView) activity.findViewById(R.id.datausage_top_today_mobile)).getText().toString());
		// The month's Wi-Fi is 1 MB plus 1.5 KB, about 1.0015 MB, which shows as 1.00MB with two
		// decimals.
		assertEquals("1.00MB", ((TextView) activity.findViewById(R.id.datausage_top_month_wifi)).getText().toString());
		assertEquals("2.50MB", ((TextView) activity.findViewById(R.id.datausage_top_month_mobile)).getText().toString());
		activity.findViewById(R.id.right_arrow).performClick();
		assertEquals(ACNDataUsageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void chartCoversTheBillingPeriodFromTheBillDay() {
		int billDay = billDayThreeDaysAgo();
		new ACNSharedPreferences().saveMonthlyBillDate(String.valueOf(billDay));
		sample(at(3, 8, 0)).commit();
		traffic(at(0, 0, 10), 3 * 1024 * 1024, 1024 * 1024);

		ChartAccess chart = new ChartAccess();
		// 'M' is the unit init picks for megabyte-sized data, the same unit the screen test reads
		// as "Unit: MB".
		assertEquals('M', chart.init());
		SimpleDateFormat format = new SimpleDateFormat("MM-dd");
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -3);
		Date next = DataUsageChart.getInstance().getNextBillingDate(billDay);
		int labels = 0;
		// Labels are keyed 1, 2, 3 and so on, and must name consecutive days from the bill day,
		// one label per day.
		for (java.util.Map.Entry<Double, String> label : chart.renderer().getXTextLabels().entrySet()) {
			assertEquals(++labels, label.getKey().intValue());
			assertEquals(format.format(day.getTime()), label.getValue());
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		// After the loop, day has moved one past the last label, so this checks that the axis ends
		// on the day before the next billing date.
		assertEquals(format.format(next), format.format(day.getTime()));
		assertEquals(2, chart.dataset().getSeriesCount());
		assertEquals(4, chart.dataset().getSeriesAt(0).getItemCount()); // 3 days ago .. today
		// Series 0 holds mobile and series 1 Wi-Fi in the chart's unit: the 3 MB and 1 MB booked
		// today sit at index 3, the fourth day, while day 0 holds nothing.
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

		// The today tab lists only the hours with traffic, so the single 00:10 booking is the 0:00
		// row.
		ListView today = (ListView) Robolectric.setupActivity(ACNDataUsageDetailTodayActivity.class).findViewById(R.id.datausage_list);
		assertEquals(1, today.getAdapter().getCount());
		ACNDataUsageInfo hour = (ACNDataUsageInfo) today.getAdapter().getItem(0);
		assertEquals("0:00", hour.getDate());
		assertEquals("2.00KB", hour.getWifi());

		ListView month = (ListView) Robolectric.setupActivity(ACNDataUsageDetailMonthActivity.class).findViewById(R.id.datausage_list);
		// Four rows, one per day of the billing month, newest first, so row 3 is the bill day
		// three days ago.
		assertEquals(4, month.getAdapter().getCount());
		assertEquals(new SimpleDateFormat("MM-dd").format(at(3, 0, 0)), ((ACNDataUsageInfo) month.getAdapter().getItem(3)).getDate());
		assertEquals("1.00KB", ((ACNDataUsageInfo) month.getAdapter().getItem(3)).getMobile());

		ListView history = (ListView) Robolectric.setupActivity(ACNDataUsageDetailHistoryActivity.class).findViewById(R.id.datausage_list);
		// The history tab shows twelve monthly rows; row 0 is the current billing month, labelled
		// by the month in which it started.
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
		// Both bookings at the first place merge into one map point with 2000 received over
		// mobile.
		traffic(at(3, 9, 0), 1000, 0);
		traffic(at(3, 10, 0), 1000, 0);
		place(48.208176, 16.373819);
		traffic(at(3, 11, 0), 0, 500);

		ACNDataUsageDetailMonthActivity activity = Robolectric.setupActivity(ACNDataUsageDetailMonthActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.datausage_list);
		// Position 3 is the row for three days ago; the click starts the map activity with that
		// row's info.
		list.performItemClick(null, 3, 3);

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(ACNDataUsageMapActivity.class.getName(), intent.getComponent().getClassName());
		ACNDataUsageInfo info = (ACNDataUsageInfo) intent.getSerializableExtra(ACNDataUsageDetailMonthActivity.DATAUSAGEINFO);
		List<DataTrafficItem> points = DataUsageManager.getInstance().queryTrafficMapByDay(info.getDay());
		assertEquals(2, points.size());
		// Coordinates are stored as integer millionths of a degree.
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
		// A bill day of today puts the billing start at today's midnight, which leaves the 4096
		// bytes of three days ago out of this month.
		assertEquals(at(0, 0, 0), DataUsageManager.getInstance().getLatestBillingDate(billDay));
		assertEquals(0, DataUsageManager.getInstance().queryThisMonthTraffic(billDay).getMobileReceived());

		preferences.saveMonthlyBillDate(String.valueOf(billDayThreeDaysAgo()));
		billDay = preferences.getMonthlyBillDate();
		// Moving the bill day back three days moves the start with it and brings those bytes into
		// the month.
		assertEquals(at(3, 0, 0), DataUsageManager.getInstance().getLatestBillingDate(billDay));
		assertEquals(4096, DataUsageManager.getInstance().queryThisMonthTraffic(billDay).getMobileReceived());
	}

	@Test
	public void passingTheAlertShareOfTheAllowancePostsTheAlertOnce() {
		ACNSharedPreferences preferences = new ACNSharedPreferences();
		preferences.saveDataUsageWarn(true);
		// An allowance of "1", which the settings row shows as 1M, so the shares below are of 1024
		// * 1024 bytes.
		preferences.saveMonthlySettings("1");
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		sample(at(0, 0, 1)).commit();

		traffic(at(0, 0, 2), 700 * 1024, 0); // 68 %
		assertEquals(0, shadowOf(nm).size());
		// 850 KB of 1024 KB is 83 %, which crosses the alert share, so that share lies above 68 %
		// and at most 83 %.
		traffic(at(0, 0, 3), 150 * 1024, 0); // 83 %
		assertEquals(1, shadowOf(nm).size());
		nm.cancelAll();
		// 900 KB is still past the share, yet no second alert is posted after the first was
		// cancelled.
		traffic(at(0, 0, 4), 50 * 1024, 0); // 88 %
		assertEquals(0, shadowOf(nm).size());
	}

	private static void idleFor(long seconds) {
		// Advances the main looper's clock and runs every message due in that span, including the
		// service's scheduled ticks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static long todayMobile() {
		DataTrafficItem today = DataUsageManager.getInstance().queryTodayTrafficSum();
		// Only the mobile parts of today's sum are added.
		return today.getMobileSent() + today.getMobileReceived();
	}

	@Test
	public void serviceSamplesEveryFiveMinutes_orEveryMinuteWithAccurateMonitoring() {
		Intent start = new Intent(mContext, ACNService.class);
		// startService reaches the service only if the manifest declares it, which buildService
		// alone would not check.
		assertNotNull(mContext.getPackageManager().resolveService(start, 0)); // declared, so startService reaches it
		setCounters(100, 200, 1100, 2200);
		// The counters at creation are the service's baseline, and the change made afterwards is
		// what the first tick books.
		ServiceController<ACNService> service = Robolectric.buildService(ACNService.class, start).create();
		setCounters(150, 300, 1300, 2600);

		// Nothing is booked at 299 seconds; the tick at 300 books mobile 50 + 100 = 150 and Wi-Fi
		// 150 + 300 = 450.
		idleFor(299);
		assertEquals(0, todayMobile());
		idleFor(1);
		assertEquals(150, todayMobile());
		assertEquals(450, DataUsageManager.getInstance().queryTodayTrafficSum().getWiFiReceived()
				+ DataUsageManager.getInstance().queryTodayTrafficSum().getWiFiSent());

		// With accurate monitoring on, a tick within the next 60 seconds books the extra 10 mobile
		// bytes sent.
		new ACNSharedPreferences().saveDataUsageMonitor(true);
		setCounters(160, 300, 1310, 2600);
		idleFor(60);
		assertEquals(160, todayMobile());
		service.destroy();
	}

	@Test
	public void trafficAcrossASameDayStopAndStartOfTheServiceIsAllCounted_andNoTickBooksAfterItEnds() {
		LocationManager locations = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		setCounters(100, 200, 1100, 2200);
		ServiceController<ACNService> service = Robolectric.buildService(ACNService.class).create();
		setCounters(150, 300, 1300, 2600);
		// Same baseline; the first tick at 300 s books 150 of mobile, and while running the
		// service listens for location updates.
		idleFor(300);
		assertEquals(150, todayMobile());
		assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());

		setCounters(200, 400, 1400, 2800);
		service.destroy(); // books the traffic since the last tick
		// destroy books another 50 + 100 of mobile, 300 in all, and unregisters the location
		// listeners.
		assertEquals(300, todayMobile());
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
		setCounters(300, 600, 1700, 3400);
		// The ten minutes while stopped pass with no tick, so the traffic counted meanwhile stays
		// unbooked.
		idleFor(600);
		assertEquals(300, todayMobile());

		service = Robolectric.buildService(ACNService.class).create(); // books the traffic while stopped
		// Mobile 100 + 200 since the destroy makes 600; Wi-Fi from 1000 and 2000 at the first
		// start to 1400 and 2800 now makes 1200.
		assertEquals(600, todayMobile());
		assertEquals(1200, DataUsageManager.getInstance().queryTodayTrafficSum().getWiFiReceived()
				+ DataUsageManager.getInstance().queryTodayTrafficSum().getWiFiSent());
		service.destroy();
	}

	@Test
	public void serviceRaisesTheAlertOnItsTick_andChecksAgainWhenTheAllowanceChanges() {
		ACNSharedPreferences preferences = new ACNSharedPreferences();
		preferences.saveDataUsageWarn(true);
		preferences.saveMonthlySettings("1");
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		ServiceController<ACNService> service = Robolectric.buildService(ACNService.class).create();
		// The baseline is zero from setUp, and 850 KB received over mobile against a 1 MB
		// allowance is 83 %.
		setCounters(0, 850 * 1024, 0, 850 * 1024); // 83 %

		idleFor(300);
		// The alert comes from the 300-second tick alone, with no call from the test to
		// DataUsageManager.
		assertEquals(1, shadowOf(nm).size());
		nm.cancelAll();
		// Saving a new allowance is itself enough to run the check: at 2 MB the share falls to 41
		// % and nothing is posted, and going back to 1 MB posts again at once without waiting for
		// a tick.
		preferences.saveMonthlySettings("2"); // 41 %
		assertEquals(0, shadowOf(nm).size());
		preferences.saveMonthlySettings("1");
		assertEquals(1, shadowOf(nm).size());
		service.destroy();
	}

	@Test
	public void dataUsageScreenShowsTheChartAndLeadsToTheDetailTabsAndTheSettings() {
		new ACNSharedPreferences().saveMonthlyBillDate(String.valueOf(billDayThreeDaysAgo()));
		sample(at(3, 8, 0)).commit();
		traffic(at(0, 0, 10), 3 * 1024 * 1024, 1024 * 1024);

		ACNDataUsageActivity activity = Robolectric.setupActivity(ACNDataUsageActivity.class);
		// The chart view is the first child of its container.
		GraphicalView chart = (GraphicalView) ((ViewGroup) activity.findViewById(R.id.datausage_chart)).getChildAt(0);
		assertEquals(2, chart.getDataset().getSeriesCount());
		assertEquals(3.0, chart.getDataset().getSeriesAt(0).getY(3), 0.001);
		assertEquals("Unit: MB", ((TextView) activity.findViewById(R.id.datausage_chart_unit)).getText().toString());

		activity.findViewById(R.id.datausage_btn_detail).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ACNDataUsageDetailTabActivity.class.getName(), detail.getComponent().getClassName());
		TabActivity tabs = Robolectric.buildActivity(ACNDataUsageDetailTabActivity.class, detail).setup().get();
		// The detail screen opens on its Month tab.
		assertEquals("Month", tabs.getTabHost().getCurrentTabTag());

		activity.findViewById(R.id.datausage_btn_settings).performClick();
		assertEquals(ACNDataUsageSettingsActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void todaysMonthRowOpensTheMapWithAMarkerPerPlace() {
		// Baseline at today's midnight, so today's row, row 0 of the month list, holds both
		// bookings.
		sample(at(0, 0, 0)).commit();
		place(48.137154, 11.576124);
		traffic(at(0, 0, 5), 1024, 0);
		place(48.208176, 16.373819);
		traffic(at(0, 0, 6), 0, 2048);

		ACNDataUsageDetailMonthActivity month = Robolectric.setupActivity(ACNDataUsageDetailMonthActivity.class);
		((ListView) month.findViewById(R.id.datausage_list)).performItemClick(null, 0, 0);
		Intent intent = shadowOf(month).getNextStartedActivity();
		// A row for today passes the "today" extra.
		assertNotNull(intent.getStringExtra("today"));

		ACNDataUsageMapActivity map = Robolectric.buildActivity(ACNDataUsageMapActivity.class, intent).setup().get();
		List<Marker> markers = MapAccess.markers(((SupportMapFragment) map.getSupportFragmentManager()
				.findFragmentById(R.id.datausage_mapview)).getMap());
		assertEquals(2, markers.size());
		assertEquals(48.137154, markers.get(0).getPosition().latitude, 1e-6);
		// Each marker title gives mobile, then Wi-Fi, for its place, and a zero amount reads .00B.
		assertEquals("2G/3G : 1.00KB     Wi-Fi : .00B", markers.get(0).getTitle());
		assertEquals(16.373819, markers.get(1).getPosition().longitude, 1e-6);
		assertEquals("2G/3G : .00B     Wi-Fi : 2.00KB", markers.get(1).getTitle());
	}

	@Test
	public void aMonthRowWithoutLocatedTrafficShowsADialogInsteadOfTheMap() {
		new ACNSharedPreferences().saveMonthlyBillDate(String.valueOf(billDayThreeDaysAgo()));
		sample(at(3, 8, 0)).commit();
		traffic(at(3, 9, 0), 1000, 0); // no location known

		ACNDataUsageDetailMonthActivity month = Robolectric.setupActivity(ACNDataUsageDetailMonthActivity.class);
		((ListView) month.findViewById(R.id.datausage_list)).performItemClick(null, 3, 3);

		// Without a located booking no map activity starts; a dialog with the no-record message
		// appears instead.
		assertNull(shadowOf(month).getNextStartedActivity());
		assertEquals(mContext.getString(R.string.data_usage_no_traffic_map_record),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	private static View settingsRow(Activity activity, int tableId, int index) {
		UITableView table = (UITableView) activity.findViewById(tableId);
		// Rows are the children of the table's viewsContainer, in the order the screen adds them.
		return ((ViewGroup) table.findViewById(com.ixtetor.ui.R.id.viewsContainer)).getChildAt(index);
	}

	private static String subtitle(View row) {
		return ((TextView) row.findViewById(R.id.subtitle)).getText().toString();
	}

	@Test
	public void settingsStoreTheAllowanceAndBillDayAndShowThemInTheirRows() {
		ACNSharedPreferences preferences = new ACNSharedPreferences();
		Activity activity = Robolectric.setupActivity(ACNDataUsageSettingsActivity.class);
		View allowance = settingsRow(activity, R.id.settingsTableView, 0);
		View billDay = settingsRow(activity, R.id.settingsTableView, 1);
		// These are the defaults before anything is saved: no allowance, and bill day 1.
		assertEquals("Not set", subtitle(allowance));
		assertEquals("1", subtitle(billDay));

		allowance.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText input = (EditText) shadowOf(dialog).getView();
		input.setText("0512"); // a leading zero is dropped
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The number is stored without its zero, and the row shows it with an M suffix.
		assertEquals("512", preferences.getMonthlySettings());
		assertEquals("512M", subtitle(allowance));

		billDay.performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The bill day list is zero-based: day 1 is checked at position 0, and clicking position
		// 14 stores day 15.
		assertEquals(0, dialog.getListView().getCheckedItemPosition());
		shadowOf(dialog).clickOnItem(14);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(15, preferences.getMonthlyBillDate());
		assertEquals("15", subtitle(billDay));
	}

	@Test
	public void settingsToggleAccurateMonitoringAndTheAlert() {
		ACNSharedPreferences preferences = new ACNSharedPreferences();
		Activity activity = Robolectric.setupActivity(ACNDataUsageSettingsActivity.class);
		View monitor = settingsRow(activity, R.id.monitorTableView, 0);
		View warn = settingsRow(activity, R.id.warnTableView, 0);

		monitor.performClick();
		assertTrue(preferences.getDataUsageMonitor());
		assertEquals(R.drawable.cb_common_on,
				shadowOf(((ImageView) monitor.findViewById(R.id.chevron)).getBackground()).getCreatedFromResId());
		// Two clicks return the alert setting to where it started, so off here also shows that it
		// starts off.
		warn.performClick();
		warn.performClick();
		assertFalse(preferences.getDataUsageWarn());
		assertEquals(R.drawable.cb_common_off,
				shadowOf(((ImageView) warn.findViewById(R.id.chevron)).getBackground()).getCreatedFromResId());
	}
}
