package com.ixtetor.wifi.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtetor.wifi.android.service.ACNNotificationManager;
import com.ixtetor.wifi.android.service.ACNService;
import com.ixtetor.wifi.android.settings.ACNSharedPreferences;
import com.ixtetor.wifi.config.ACNModules;
import com.ixtetor.wifi.database.ACNRoamingDb;
import com.ixtetor.wifi.lib.R;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import com.ixtetor.wifi.utility.ACNUtility;
import com.lordalin.wifi.android.AppTestRunner;
import com.lordalin.wifi.android.TelMainActivity;
import com.lordalin.wifi.android.TestSdk;
import com.lordalin.wifi.android.settings.TelSettingsActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.UpdateServer;

/**
 * Updates as the app offers and runs them: the main screen's new-app / new-data prompts after the
 * model goes online, the service's reaction to the SDK's update broadcasts, and the settings'
 * "update hotspot directory" entry.
 */
@RunWith(AppTestRunner.class)
public class UpdatePromptsTest {
	/**
	 * Must equal the app's text exactly, because waitForDialog and the notification check compare
	 * with equals.
	 */
	private static final String APP_PROMPT = "A new version of the app is available.";
	private static final String DATA_PROMPT = "New data is available. Update now?";

	private Context context;
	private UpdateServer server;
	private ACNSharedPreferences prefs;
	/**
	 * Set only by startService; tests that use service.getModel() must call it first.
	 */
	private ACNService service;

	@Before
	public void setUp() throws Exception {
		// the "alerted today" check (DateUtils.isToday) reads Robolectric's clock, the app's dates
		// come from the real one
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		context = TestSdk.init();
		server = StandInServer.start().updates();
		// Reset before and after every test, so one test's publications don't reach the next.
		server.reset();
		prefs = new ACNSharedPreferences();
		prefs.saveUserName("demo@partner");
		prefs.savePassword("secret");
		// Daily checks; loginChecksForUpdatesOnlyAsOftenAsTheSettingSays changes this to 0 and
		// then 3.
		prefs.saveUpdateInterval("1");
		// With no past alert date the app treats the run as its first day and offers no upgrade,
		// as theFirstDayOffersNoUpgrade shows.
		yesterdayWasAlerted();
	}

	@After
	public void tearDown() {
		// server is still null when setUp failed before assigning it.
		if (server != null) {
			server.reset();
		}
	}

	/** Not the app's first day: the last new-version alert was yesterday. */
	private void yesterdayWasAlerted() {
		// 24 * 3600 * 1000L is one day in milliseconds, computed in long arithmetic because of the
		// L.
		prefs.commitString("new_version_alert_date",
				ACNUtility.fromDate(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L)));
	}

	/** The service running; the main screen binds to this instance. */
	private ACNService startService() {
		service = Robolectric.buildService(ACNService.class).create().get();
		// Any bindService to ACNService receives this instance's binder, so the activity uses the
		// same service and model that the test drives.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(context, ACNService.class), service.onBind(null));
		return service;
	}

	private TelMainActivity openMainScreen() {
		TelMainActivity activity = Robolectric.buildActivity(TelMainActivity.class).setup().get();
		// Runs the work that creating and resuming the activity posted to the main looper before
		// the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** A copy of the installed database file, changed by sql. */
	private static byte[] newerCopy(File installed, String sql, Object... args) throws Exception {
		File copy = new File(installed.getPath() + ".newer");
		// Files.copy throws if a .newer file is already there, for example one left behind by an
		// aborted run.
		Files.copy(installed.toPath(), copy.toPath());
		SQLiteDatabase db = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL(sql, args);
		// Closed before reading, so the change is in the file when its bytes are read.
		db.close();
		byte[] bytes = Files.readAllBytes(copy.toPath());
		// Only the returned bytes outlive the call; the installed file itself is untouched.
		copy.delete();
		return bytes;
	}

	private static File phoneBook() {
		IxtetorWifiRoaming.sharedInstance().getPhoneBookInfo();
		return new File(IxtetorWifiRoaming.sharedInstance().getDatabaseDir(), "roamingpb.dat");
	}

	/** Runs the main looper until the latest shown dialog says message (background work posts it). */
	private static AlertDialog waitForDialog(String message) throws InterruptedException {
		// Waits up to 10 seconds of wall-clock time, idling the main looper every 20 ms, because
		// the dialog is posted from a background thread.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Only the latest dialog counts, and it must still be showing; the cast assumes it is
			// an AlertDialog.
			if (dialog != null && dialog.isShowing() && message.equals(shadowOf((AlertDialog) dialog).getMessage().toString())) {
				return (AlertDialog) dialog;
			}
			Thread.sleep(20);
		}
		// Names the latest dialog, so a failure shows what appeared instead.
		throw new AssertionError("no dialog \"" + message + "\", latest: " + ShadowDialog.getLatestDialog());
	}

	private static void waitForToast(String text) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// Same 10-second poll as waitForDialog; when the wait runs out, the assert below reports
		// the last toast.
		while (!text.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/** The model goes online; returns once the update check it starts on a thread of its own has ended. */
	private void goOnlineAndWaitForTheCheck() throws InterruptedException {
		// Blanking the last check time makes a check due and lets the loop below see it store a
		// new time.
		ACNModules.getInstance().setLastCheckUpdateTime("");
		service.getModel().handleInternetStatus(true, false);
		long end = System.currentTimeMillis() + 10000;
		// A stored time alone isn't taken as the end of the check; the thread scan below waits for
		// that.
		while (ACNModules.getInstance().getLastCheckUpdateTime().isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		// Joins, for up to 10 seconds each, every thread whose stack has a checkModuleUpdate
		// frame. The break leaves only the frame loop, so no thread is skipped.
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				if (frame.getMethodName().equals("checkModuleUpdate")) {
					thread.getKey().join(10000);
					break;
				}
			}
		}
		// Runs whatever the finished check posted to the main looper, such as a dialog or
		// notification.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling after the click runs what the button's listener posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newerAppMakesTheMainScreenOfferTheUpgradeOnceADay() throws Exception {
		startService();
		TelMainActivity activity = openMainScreen();
		// Version "2.0" under the app's own package name, with three bytes as its file.
		server.publish(context.getPackageName(), "2.0", new byte[] { 1, 2, 3 });

		goOnlineAndWaitForTheCheck();
		AlertDialog offer = waitForDialog(APP_PROMPT);
		// Exactly one dialog so far; the count is checked again after the second check.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		// the app comes by REDIRECT: yes opens its URL
		String url = prefs.getAppUpgradeUrl();
		assertTrue(url, url.startsWith(StandInServer.BASE + "/update/files/" + context.getPackageName()));
		click(offer, DialogInterface.BUTTON_POSITIVE);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(url, opened.getDataString());
		// The bit mask checks that NEW_TASK is set among possibly other flags.
		assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// the next check the same day offers nothing
		goOnlineAndWaitForTheCheck();
		// getShownDialogs also counts dismissed dialogs, so a count still at 1 means no second
		// prompt appeared.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void newerAppFoundWithNoScreenIsNotifiedAndOfferedWhenTheScreenOpens() throws Exception {
		startService();
		server.publish(context.getPackageName(), "2.0", new byte[] { 1, 2, 3 });

		// With no activity open, the upgrade found is reported in a notification carrying the
		// prompt text.
		goOnlineAndWaitForTheCheck();
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		boolean notified = false;
		// Any notification with that text passes; ids and order are not checked.
		for (Notification notification : shadowOf(notifications).getAllNotifications()) {
			notified |= APP_PROMPT.equals(shadowOf(notification).getContentText().toString());
		}
		assertTrue(notified);

		openMainScreen();
		// The offer still appears when the screen opens after the check, so the found upgrade
		// outlives the check.
		waitForDialog(APP_PROMPT);
	}

	@Test
	public void loginChecksForUpdatesOnlyAsOftenAsTheSettingSays() throws Exception {
		List<Intent> checks = new ArrayList<Intent>();
		// Collects every START_TO_CHECK_UPDATE broadcast; only the last go-online should produce
		// one.
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				checks.add(intent);
			}
		}, new IntentFilter("com.ixtetor.wifi.roaming.action.START_TO_CHECK_UPDATE"));
		startService();
		// "0" never checks, even though the last check time is blank.
		prefs.saveUpdateInterval("0"); // never
		ACNModules.getInstance().setLastCheckUpdateTime("");
		// These go-online calls don't wait. The looper idle at the end of
		// goOnlineAndWaitForTheCheck would still deliver any broadcast they sent, so it would be
		// counted.
		service.getModel().handleInternetStatus(true, false);
		prefs.saveUpdateInterval("3"); // the last check two days ago
		// Two days ago is within a 3-day interval, so this go-online sends nothing either.
		ACNModules.getInstance().setLastCheckUpdateTime(
				ACNUtility.fromDate(new Date(System.currentTimeMillis() - 48 * 3600 * 1000L)));
		service.getModel().handleInternetStatus(true, false);

		prefs.saveUpdateInterval("1");
		goOnlineAndWaitForTheCheck();
		// A single broadcast proves that both earlier rounds were skipped.
		assertEquals(1, checks.size());
	}

	@Test
	public void theFirstDayOffersNoUpgrade() throws Exception {
		// An empty alert date marks the app's first day.
		prefs.commitString("new_version_alert_date", "");
		startService();
		openMainScreen();
		server.publish(context.getPackageName(), "2.0", new byte[] { 1, 2, 3 });

		goOnlineAndWaitForTheCheck();
		// No dialog of any kind was shown.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void newerDataMakesTheMainScreenOfferTheUpdateWhichInstallsIt() throws Exception {
		File phoneBook = phoneBook();
		// The published file differs from the installed phone book only in the PBVersion value of
		// Config.
		byte[] newer = newerCopy(phoneBook, "UPDATE Config SET Value = ? WHERE Key = ?", "1.6.0", "PBVersion");
		server.publish("PHONEBOOK", "1.6.0", newer);
		startService();
		openMainScreen();

		goOnlineAndWaitForTheCheck();
		// Yes on the data prompt starts the install; its end is seen through the success toast.
		click(waitForDialog(DATA_PROMPT), DialogInterface.BUTTON_POSITIVE);

		waitForToast(context.getString(R.string.settings_upgrade_success));
		// The installed file must match the published bytes exactly.
		assertArrayEquals(newer, Files.readAllBytes(phoneBook.toPath()));
		// Reading the info again must give the version stored in the new file.
		assertEquals("1.6.0", IxtetorWifiRoaming.sharedInstance().getPhoneBookInfo().getVersion());
	}

	@Test
	public void serviceNotifiesNewDataAndToastsTheInstalledUpdateOfTheSdkUpgrade() throws Exception {
		server.publish("PHONEBOOK", "1.6.0",
				newerCopy(phoneBook(), "UPDATE Config SET Value = ? WHERE Key = ?", "1.6.0", "PBVersion"));
		startService();

		// Runs the SDK upgrade directly with no screen open; the test expects 0 from it.
		assertEquals(0, IxtetorWifiRoaming.sharedInstance().upgrade());
		// Lets the service handle what the upgrade posted: a notification that new data was found
		// and a success toast.
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(context.getString(R.string.settings_upgrade_found), shadowOf(shadowOf(notifications)
				.getNotification(ACNNotificationManager.IXTETOR_AUTO_NOTIFICATION_ID)).getContentText().toString());
		assertEquals(context.getString(R.string.settings_upgrade_success), ShadowToast.getTextOfLatestToast());
	}

	private View openUpdateRow() {
		TestSdk.wifi("Cafe");
		TelSettingsActivity activity = Robolectric.buildActivity(TelSettingsActivity.class).setup().get();
		String title = context.getString(R.string.settings_upgrade_upgrade);
		// Rows sit in the viewsContainer of upgradeTableView; the one whose title is
		// settings_upgrade_upgrade is the update entry.
		ViewGroup rows = (ViewGroup) activity.findViewById(R.id.upgradeTableView).findViewById(com.ixtetor.ui.R.id.viewsContainer);
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
				return row;
			}
		}
		throw new AssertionError("no row " + title);
	}

	@Test
	public void settingsUpdateEntryInstallsTheNewerHotspotDirectoryAndShowsTheUpdateTime() throws Exception {
		ACNRoamingDb.getInstance().getReadableDatabase().close();
		File hotspots = new File(IxtetorWifiRoaming.sharedInstance().getDatabaseDir(), "roamingdb.dat");
		// Changing only the SQLite user_version header field gives a valid file whose bytes differ
		// from the installed one.
		byte[] newer = newerCopy(hotspots, "PRAGMA user_version = 7");
		server.publish("HOTSPOT", "1.0.4", newer);
		View row = openUpdateRow();
		TextView subtitle = (TextView) row.findViewById(R.id.subtitle);
		// With no update installed yet, the subtitle shows the no-history text.
		assertEquals(context.getString(R.string.settings_upgrade_no_history), subtitle.getText().toString());

		row.performClick();
		click(waitForDialog(DATA_PROMPT), DialogInterface.BUTTON_POSITIVE);
		// After yes, the latest dialog is the progress dialog showing the upgrading message.
		AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(context.getString(R.string.settings_upgrade_upgrading), shadowOf(progress).getMessage().toString());
		long end = System.currentTimeMillis() + 10000;
		// Waits up to 10 seconds for the progress dialog to close, which marks the end of the
		// install.
		while (progress.isShowing() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}

		assertArrayEquals(newer, Files.readAllBytes(hotspots.toPath()));
		assertEquals("1.0.4", ACNModules.getInstance().getRoamingDbVersion().toString());
		// The subtitle now shows the stored last update time in the settings text, so the row was
		// refreshed after the install.
		assertEquals(context.getString(R.string.f_settings_upgrade_last_time, ACNModules.getInstance().getLastUpdateTime()),
				subtitle.getText().toString());
	}

	@Test
	public void settingsUpdateEntrySaysUpToDateWhenNothingIsNewer() throws Exception {
		View row = openUpdateRow();

		row.performClick();
		// With nothing published, the entry ends in the settings_upgrade_disavailable_title
		// dialog.
		waitForDialog(context.getString(R.string.settings_upgrade_disavailable_title));
		// The last update time stays empty because nothing was installed.
		assertEquals("", ACNModules.getInstance().getLastUpdateTime());
	}
}
