/*
 * Gives each Robolectric test a freshly started SDK. init waits for any SDK start the application
 * began on its own thread. It then clears the static instance fields of the listed classes and
 * starts the SDK again on the current application. wifi sets what the shadowed WifiManager and
 * ConnectivityManager report, so a test chooses the networks in range and the current connection
 * before opening a screen.
 */
package com.lordalin.wifi.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The app's singletons outlive a test in Robolectric's class loader; each test starts them afresh
 * on its own application.
 */
public final class TestSdk {
	/**
	 * Class names rather than class literals, so a class absent from the build is skipped instead
	 * of breaking compilation.
	 */
	private static final String[] SINGLETONS = {
			"com.ixtetor.wifi.roaming.IxtetorWifiRoaming",
			"com.ixtetor.wifi.roamingimpl.IxtetorRoamingImpl",
			"com.ixtetor.wifi.database.ACNConfigDb",
			"com.ixtetor.wifi.database.ACNPhoneBookDb",
			"com.ixtetor.wifi.database.ACNRoamingDb",
			"com.ixtetor.wifi.database.ACNRoamingDbD",
			"com.ixtetor.wifi.config.ACNModules",
			"com.ixtetor.wifi.common.ACNWifiManager",
			"com.ixtetor.wifi.common.ACNLocationManager",
			"com.ixtetor.wifi.cookie.ACNCookieManager",
			"com.ixtetor.wifi.wispr.ACNWISPrCookieManager",
			"com.ixtetor.wifi.android.qos.ACNQoSRecordManager",
			"com.ixtetor.wifi.android.service.ACNNotificationManager",
			"com.ixtetor.wifi.android.datausage.data.DataUsageManager",
			"com.ixtetor.wifi.android.datausage.ui.DataUsageChart",
			"com.ixtetor.wifi.android.datausage.ui.settings.DataUsageSettingsHelper",
			"com.ixtetor.wifi.update.ACNUpdateManager",
			"android.support.v4.content.LocalBroadcastManager",
			"com.ixtetor.wifi.android.common.ACNStorageManager",
			"com.ixtetor.wifi.android.news.NewsDBManager",
			"com.ixtetor.wifi.download.DownloadManager",
			"com.ixtetor.wifi.android.map.PreLoadDB",
			"com.ixtetor.wifi.android.map.ACNMapContext",
			"com.ixtetor.wifi.android.map.search.ACNHotspotInfoManager",
			"com.ixtetor.wifi.android.map.favorite.ACNFavoriteManager",
			"com.ixtetor.wifi.android.map.download.ACNLocalDownloadManager",
			"com.ixtetor.wifi.android.map.download.ACNServerDownloadManager",
			"com.ixtetor.wifi.android.map.download.ACNMapDownloadManager",
			"com.ixtetor.wifi.android.utils.PhoneBookUtils",
			"com.lordalin.wifi.android.auth.TelMsisdnLogic",
			"com.lordalin.wifi.android.auth.TelSmsLogic",
			"com.lordalin.wifi.android.auth.TelDataPlanLogic",
	};

	private TestSdk() {
	}

	public static void resetSingletons() throws Exception {
		for (String name : SINGLETONS) {
			Class<?> cls;
			try {
				cls = Class.forName(name);
			} catch (ClassNotFoundException e) {
				// A listed class that is not on the classpath is skipped.
				continue;
			}
			for (Field field : cls.getDeclaredFields()) {
				int mod = field.getModifiers();
				// Clears only static, non-final fields declared as the class's own type, the usual
				// holder of a lazily created instance; final fields and fields of other types are
				// left as they are.
				if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType() == cls) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
	}

	private static boolean applicationInitRunning() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith("com.ixtetor.wifi.android.common.IxtetorWifiApplication")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Fresh singletons, then the SDK started on this test's application, as the app starts it.
	 */
	public static Context init() throws Exception {
		// The order matters: the application's own start must end before the singletons are
		// cleared, and moduleInit must come after, on the new instances.
		awaitAppStart();
		resetSingletons();
		Context context = RuntimeEnvironment.getApplication();
		// A nonzero result from moduleInit fails setUp instead of letting tests run on a
		// half-started SDK.
		if (IxtetorWifiRoaming.sharedInstance().moduleInit(context) != 0) {
			throw new IllegalStateException("moduleInit failed");
		}
		return context;
	}

	/**
	 * The application starts the SDK on a thread of its own (IxtetorWifiApplication.onCreate);
	 * it ends before the singletons are started afresh, or the two race over them. A thread that
	 * has not run yet shows no frames, so the look is repeated until it does.
	 */
	public static void awaitAppStart() throws InterruptedException {
		// Gives up after one second; a thread seen running the application's start code is joined
		// for up to ten seconds.
		long end = System.currentTimeMillis() + 1000;
		boolean notRunYet = true;
		while (notRunYet && System.currentTimeMillis() < end) {
			notRunYet = false;
			for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
				// Only threads in the test's own thread group are looked at.
				if (thread.getKey().getThreadGroup() != Thread.currentThread().getThreadGroup()) {
					continue;
				}
				// An empty stack marks a thread that has not run yet, so the scan repeats every 5
				// ms until every thread in the group shows frames or time runs out.
				notRunYet |= thread.getValue().length == 0;
				for (StackTraceElement frame : thread.getValue()) {
					// The trailing $ matches only the application's nested or anonymous classes,
					// not the application class itself.
					if (frame.getClassName().startsWith("com.ixtetor.wifi.android.common.IxtetorWifiApplication$")) {
						thread.getKey().join(10000);
						break;
					}
				}
			}
			if (notRunYet) {
				Thread.sleep(5);
			}
		}
	}

	/**
	 * The phone sees these networks ("SSID" or "SSID|capabilities") and is connected by Wi-Fi to
	 * the given one (none if null).
	 */
	public static void wifi(String connectedSsid, String... scanned) {
		Context context = RuntimeEnvironment.getApplication();
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		List<ScanResult> results = new ArrayList<ScanResult>();
		int i = 0;
		for (String network : scanned) {
			// Splits at the first | only: the left part is the SSID and the rest the capabilities,
			// with [ESS] when there is no |.
			String[] parts = network.split("\\|", 2);
			// Each result gets a BSSID ending in its index, with the same level of -50 and
			// frequency of 2412.
			results.add(ShadowScanResult.newInstance(parts[0], "00:11:22:33:44:0" + (i++),
					parts.length > 1 ? parts[1] : "[ESS]", -50, 2412));
		}
		shadowOf(wifiManager).setScanResults(results);
		WifiInfo info = ShadowWifiInfo.newInstance();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectedSsid != null) {
			shadowOf(info).setSSID(connectedSsid);
			// A connected SSID also gets network id 1 and an active connected Wi-Fi network; for
			// null there is no active network and the WifiInfo stays as created.
			shadowOf(info).setNetworkId(1);
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		} else {
			shadowOf(cm).setActiveNetworkInfo(null);
		}
		// The connection info is replaced on every call, so a connection set by an earlier call
		// does not linger.
		shadowOf(wifiManager).setConnectionInfo(info);
	}
}
