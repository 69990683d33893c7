/*
 * Exercises the app's runtime as the manifest's application starts it: SDK start-up, ACNService
 * started through AppRuntime, Wi-Fi, supplicant, scan, boot and shutdown broadcasts delivered to
 * the app's receivers, and logins against a WISPr gateway run by the test server. Each test sets
 * up config, account and Wi-Fi through TestSdk and preferences, then reads the model's state,
 * notifications, alarms, history and traffic records. Alarms are found by the action of their
 * saved intent and fired by hand, and the intent that the receiver starts is passed to the running
 * service. tearDown waits for the app's threads so a login or upload from one test cannot run into
 * the next.
 */
package com.ixtetor.wifi.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.ixtetor.wifi.android.data.ACNHistoryInfo;
import com.ixtetor.wifi.android.datausage.data.DataTrafficItem;
import com.ixtetor.wifi.android.datausage.data.DataUsageManager;
import com.ixtetor.wifi.android.history.ACNHistoryDBManager;
import com.ixtetor.wifi.android.hotspot.ACNHotspotsInfoManager;
import com.ixtetor.wifi.android.model.ACNModel;
import com.ixtetor.wifi.android.model.OnlineType;
import com.ixtetor.wifi.android.settings.ACNSharedPreferences;
import com.ixtetor.wifi.android.state.ConnectedState;
import com.ixtetor.wifi.android.state.ScanningState;
import com.ixtetor.wifi.android.state.UnAssociatedState;
import com.ixtetor.wifi.android.state.WifiState;
import com.ixtetor.wifi.lib.R;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import com.lordalin.wifi.android.AppTestRunner;
import com.lordalin.wifi.android.TestSdk;
import com.lordalin.wifi.android.common.TelWifiApplication;
import com.lordalin.wifi.android.model.TelWisprModel;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

import standin.StandInServer;
import standin.WisprGateway;

/**
 * The runtime behind the screens: the application from the manifest, ACNService started as the app
 * starts it, Wi-Fi broadcasts and scans from the shadows, logins against the gateway stand-in.
 */
@RunWith(AppTestRunner.class)
public class AppRuntimeTest {
    /**
     * Network that is scanned and joined in the tests; they expect the app to pick it as the best
     * partner.
     */
    private static final String PARTNER = "Partner-WISPr";

    private Application app;
    private WisprGateway gateway;
    private ACNSharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Resetting the gateway makes isLoggedIn reflect only this test's login and logoff.
        gateway = StandInServer.start().gateway();
        gateway.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // Joins the app's login, check and upload threads before the next test starts.
        AppRuntime.awaitWorkers();
    }

    /**
     * Also leaves prefs set for tests that go on to change alert settings.
     */
    private void account(String password) {
        prefs = new ACNSharedPreferences();
        prefs.saveUserName(WisprGateway.DEFAULT_USER);
        prefs.savePassword(password);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Receivers run on the main looper, so idling it delivers the broadcast before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void wifiState(int state) {
        broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state));
    }

    /** The alarm of the given action that the app has set. */
    private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            // Matches on the saved intent's action; returns null when no such alarm is scheduled,
            // which the shutdown test uses to show the alarm was cancelled.
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    /** The alarm goes off: its receiver starts the service with the alarm's action. */
    private void fire(ACNService service, ShadowAlarmManager.ScheduledAlarm alarm) {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Firing sends the alarm's broadcast, idling runs the receiver that starts the service,
        // and the recorded intent is handed to the running service with start id 2, since start id
        // 1 was used at start-up.
        shadowOf(am).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ACNService.class.getName(), started.getComponent().getClassName());
        service.onStartCommand(started, 0, 2);
    }

    @Test
    public void applicationStartsTheSdk_andANewVersionCodeClearsAccountAndEula() throws Exception {
        assertTrue(app instanceof TelWifiApplication);
        TestSdk.awaitAppStart();
        assertSame(app, IxtetorWifiRoaming.sharedInstance().getContext());
        // moduleInit returned 0: only then does init() register the hotspot collector
        boolean collecting = false;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            collecting |= w.broadcastReceiver.getClass().getEnclosingClass() == ACNHotspotsInfoManager.class
                    && w.intentFilter.hasAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        }
        assertTrue(collecting);

        account(WisprGateway.DEFAULT_PASSWORD);
        prefs.setEulaAccepted(true);
        // Running onCreate with the stored version code unchanged must keep account and EULA.
        app.onCreate(); // same version: kept
        TestSdk.awaitAppStart();
        assertTrue(prefs.isAccountOK());
        assertTrue(prefs.isEulaAccepted());

        // A stored code of 41 differs from the app's own code, which onCreate then stores as 1, so
        // account and EULA are cleared.
        prefs.commitInt("AppVersionCode", 41); // installed over another version
        app.onCreate();
        TestSdk.awaitAppStart();
        assertFalse(prefs.isAccountOK());
        assertEquals("", prefs.getUserName());
        assertFalse(prefs.isEulaAccepted());
        assertEquals(1, prefs.getInt("AppVersionCode", 0));
    }

    @Test
    public void partnerInTheScanIsFound_andAutoLoginJoinsAndLogsIn() throws Exception {
        TestSdk.init();
        account(WisprGateway.DEFAULT_PASSWORD); // auto-login is on by the config (IsAutoLogin)
        // The first argument is the network the phone is on (null means none), and the rest are
        // scan results, one with a capabilities string after the bar.
        TestSdk.wifi(null, "HomeRouter|[WPA2-PSK-CCMP][ESS]", PARTNER);
        ACNService service = AppRuntime.startService(app, ACNService.ACTION_START);
        final ACNModel model = service.getModel();
        assertTrue(model instanceof TelWisprModel);
        assertEquals(PARTNER, model.getBestPartner().getSSID());
        // The phone has not joined the partner yet, so the model is unassociated while the
        // found-partner notification names it.
        assertEquals(new UnAssociatedState(model), model.getCurrentState());
        Notification found = shadowOf(notifications()).getNotification(ACNNotificationManager.IXTETOR_AUTO_NOTIFICATION_ID);
        assertEquals(app.getString(R.string.notification_found_partner, PARTNER), shadowOf(found).getContentText());

        service.onUiAttached(); // the main screen binds: the internet check logs in by itself
        // Connects the phone only after the app has added the partner's config, the same order a
        // real join follows.
        AppRuntime.joinWhenAsked(PARTNER, PARTNER);
        AppRuntime.until("logged in", 20000, new Callable<Boolean>() {
            public Boolean call() {
                return model.isConnected();
            }
        });
        AppRuntime.awaitWorkers(); // the login thread finishes its result
        assertEquals(new ConnectedState(model, OnlineType.ONLINE_TYPE_IXTETOR), model.getCurrentState());
        assertTrue(model.isConnectedByIxtetor());
        assertTrue(gateway.isLoggedIn());
        Notification ongoing = shadowOf(notifications()).getNotification(ACNNotificationManager.IXTETOR_PERSISTENT_NOTIFICATION_ID);
        assertEquals(app.getString(R.string.main_status_login_success), shadowOf(ongoing).getContentText());
        // With history starting empty, index 0 is this attempt: error code 0 and a positive
        // connected time mark the login as successful.
        ACNHistoryInfo attempt = ACNHistoryDBManager.getInstance().getAllHistoryRecords().get(0);
        assertEquals(PARTNER, attempt.getSSID());
        assertEquals(0, attempt.getErrorCode());
        assertTrue(attempt.getConnectedTime() > 0);
    }

    @Test
    public void wifiTurnedOffAndOnMovesTheModelThroughTheWifiStates() throws Exception {
        TestSdk.init();
        TestSdk.wifi(null, PARTNER);
        ACNService service = AppRuntime.startService(app, ACNService.ACTION_START);
        ACNModel model = service.getModel();
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

        // The disabling broadcast alone moves the model; Wi-Fi is then switched off in the manager
        // so its state agrees with the DISABLED broadcast.
        wifiState(WifiManager.WIFI_STATE_DISABLING);
        assertEquals(new WifiState(model, WifiManager.WIFI_STATE_DISABLING), model.getCurrentState());
        wm.setWifiEnabled(false);
        wifiState(WifiManager.WIFI_STATE_DISABLED);
        assertEquals(new WifiState(model, WifiManager.WIFI_STATE_DISABLED), model.getCurrentState());
        // Turning Wi-Fi off also clears the partner that was found earlier.
        assertFalse(model.hasPartnerNearby());
        Notification ongoing = shadowOf(notifications()).getNotification(ACNNotificationManager.IXTETOR_PERSISTENT_NOTIFICATION_ID);
        assertEquals(app.getString(R.string.main_status_wifi_is_off), shadowOf(ongoing).getContentText());
        // while Wi-Fi is off, no other state replaces the Wi-Fi state
        broadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.SCANNING));
        assertEquals(new WifiState(model, WifiManager.WIFI_STATE_DISABLED), model.getCurrentState());

        wm.setWifiEnabled(true);
        // While Wi-Fi is being enabled the model reports itself busy.
        wifiState(WifiManager.WIFI_STATE_ENABLING);
        assertTrue(model.isBusy());
        wifiState(WifiManager.WIFI_STATE_ENABLED);
        assertEquals(new WifiState(model, WifiManager.WIFI_STATE_ENABLED), model.getCurrentState());
        // Once Wi-Fi is on, a scanning supplicant state moves the model to ScanningState, and the
        // scan results that follow, which include PARTNER, move it to UnAssociatedState with the
        // partner found.
        broadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.SCANNING));
        assertEquals(new ScanningState(model), model.getCurrentState());
        broadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        assertEquals(new UnAssociatedState(model), model.getCurrentState());
        assertTrue(model.hasPartnerNearby());
    }

    @Test
    public void onlineDurationAlarmPostsTheDurationNotification() throws Exception {
        TestSdk.init();
        account(WisprGateway.DEFAULT_PASSWORD);
        prefs.saveAlertSetting("30"); // alert every 30 minutes online
        prefs.saveAlertMode("2"); // with sound
        TestSdk.wifi(PARTNER, PARTNER); // already on the partner hotspot
        ACNService service = AppRuntime.startService(app, ACNService.ACTION_START);
        final ACNModel model = service.getModel();
        service.onUiAttached();
        AppRuntime.until("logged in", 20000, new Callable<Boolean>() {
            public Boolean call() {
                return model.isConnected();
            }
        });
        AppRuntime.awaitWorkers();
        // The duration alarm repeats every 30 minutes: 30 × 60 × 1000 = 1,800,000 ms of elapsed
        // time, and it wakes the device.
        ShadowAlarmManager.ScheduledAlarm alarm = alarm(ACNModel.ACTION_CONNECTION_ALARM);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        assertEquals(30 * 60 * 1000L, alarm.interval);

        // Moves the clock forward by one interval so the duration the app reports is 30 minutes,
        // the value formatted into the expected text.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(30));
        fire(service, alarm);
        String text = app.getString(R.string.f_main_status_connection_duration, 30L);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        Notification duration = shadowOf(notifications()).getNotification(ACNNotificationManager.IXTETOR_AUTO_NOTIFICATION_ID);
        assertEquals(text, shadowOf(duration).getContentText());
        // Alert mode "2" gives the notification the default sound.
        assertEquals(Notification.DEFAULT_SOUND, duration.defaults);
    }

    @Test
    public void endOfDayAlarmBooksTheDaysTraffic() throws Exception {
        TestSdk.init();
        // Counters when the service starts: 100 mobile bytes and 1000 in total.
        ShadowTrafficStats.setMobileRxBytes(100);
        ShadowTrafficStats.setTotalRxBytes(1000);
        TestSdk.wifi(null);
        ACNService service = AppRuntime.startService(app, ACNService.ACTION_START); // counting starts here
        ShadowAlarmManager.ScheduledAlarm alarm = alarm(ACNModel.ACTION_END_OF_DAY);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        // The trigger time is read in the PRC zone and must fall at 23:59:59 there.
        Calendar at = Calendar.getInstance(TimeZone.getTimeZone("PRC"));
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(23, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(59, at.get(Calendar.MINUTE));
        assertEquals(59, at.get(Calendar.SECOND));

        // Deltas since start: mobile 150 − 100 = 50, total 1350 − 1000 = 350, so Wi-Fi gets 350 −
        // 50 = 300, the values asserted below.
        ShadowTrafficStats.setMobileRxBytes(150);
        ShadowTrafficStats.setTotalRxBytes(1350);
        fire(service, alarm);
        List<DataTrafficItem> hours = DataUsageManager.getInstance().queryTodayTrafficByHours();
        // Both deltas are booked into a single hourly row.
        assertEquals(1, hours.size());
        assertEquals(50, hours.get(0).getMobileReceived());
        assertEquals(300, hours.get(0).getWiFiReceived());
    }

    @Test
    public void bootStartsTheServiceOnlyWithAutoStartOn() throws Exception {
        TestSdk.init();
        ACNSharedPreferences prefs = new ACNSharedPreferences();
        assertTrue(prefs.getAutoStart()); // IsAutoStart in the config
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ACNService.class.getName(), started.getComponent().getClassName());
        assertEquals(ACNService.ACTION_START, started.getAction());

        // With auto-start off, the boot broadcast starts no service.
        prefs.saveAutoStart(false);
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void shutdownLogsOffTheAppsSession() throws Exception {
        TestSdk.init();
        account(WisprGateway.DEFAULT_PASSWORD);
        // Enables the duration alarm so the test can show that it is cancelled when the session
        // ends.
        prefs.saveAlertSetting("30");
        TestSdk.wifi(PARTNER, PARTNER);
        ACNService service = AppRuntime.startService(app, ACNService.ACTION_START);
        final ACNModel model = service.getModel();
        service.onUiAttached();
        AppRuntime.until("logged in", 20000, new Callable<Boolean>() {
            public Boolean call() {
                return model.isConnectedByIxtetor();
            }
        });
        AppRuntime.awaitWorkers();
        assertNotNull(alarm(ACNModel.ACTION_CONNECTION_ALARM));

        // The shutdown receiver starts the service with ACTION_SHUTDOWN, and that intent is handed
        // to the running service, which logs off at the gateway.
        broadcast(new Intent(Intent.ACTION_SHUTDOWN));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(Intent.ACTION_SHUTDOWN, started.getAction());
        service.onStartCommand(started, 0, 2);
        AppRuntime.until("logged off", 20000, new Callable<Boolean>() {
            public Boolean call() {
                return !gateway.isLoggedIn();
            }
        });
        AppRuntime.awaitWorkers();
        assertFalse(model.isConnected());
        assertNull(alarm(ACNModel.ACTION_CONNECTION_ALARM)); // the duration alarm stops with the session
    }
}
