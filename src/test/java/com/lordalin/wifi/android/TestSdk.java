package com.lordalin.wifi.android;

import android.content.Context;

import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.robolectric.RuntimeEnvironment;

/**
 * The app's singletons outlive a test in Robolectric's class loader; each test starts them afresh
 * on its own application.
 */
public final class TestSdk {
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
	};

	private TestSdk() {
	}

	public static void resetSingletons() throws Exception {
		for (String name : SINGLETONS) {
			Class<?> cls;
			try {
				cls = Class.forName(name);
			} catch (ClassNotFoundException e) {
				continue;
			}
			for (Field field : cls.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType() == cls) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
	}

	/**
	 * Fresh singletons, then the SDK started on this test's application, as the app starts it.
	 */
	public static Context init() throws Exception {
		resetSingletons();
		Context context = RuntimeEnvironment.getApplication();
		if (IxtetorWifiRoaming.sharedInstance().moduleInit(context) != 0) {
			throw new IllegalStateException("moduleInit failed");
		}
		return context;
	}
}
