/*
 * Logs in to the EAP partner network through IxtetorWifiRoaming and inspects the WifiConfiguration
 * that the shadowed WifiManager ends up holding. setUp installs a Settings package whose Resources
 * resolve only the wifi_eap_method array, so a lookup of the device's EAP methods there gets a
 * fixed list. It then sets up a scan with a PSK router and the EAP network. Each test fixes the
 * supplicant state before login, since the outcome follows it: COMPLETED gives 0 and a kept PEAP
 * configuration, while DISCONNECTED gives ERR_EAP_FAILED and removes the configuration.
 */
package com.ixtetor.wifi.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;

import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import com.lordalin.wifi.android.AppTestRunner;
import com.lordalin.wifi.android.TestSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Login to the phone book's 802.1X partner "Partner-EAP" (PEAP, identity "%s@demonet.example.com").
 */
@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class ACNEapAuthTest {
	/**
	 * The same package name is used both to install the package and as the key of its Resources,
	 * so the two must match.
	 */
	private static final String SETTINGS = "com.android.settings";

	private Context context;
	private WifiManager wifiManager;

	@Before
	public void setUp() throws Exception {
		context = TestSdk.init();
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// the Settings app's list of the EAP methods the device offers, as a device has it
		PackageInfo settings = new PackageInfo();
		settings.packageName = SETTINGS;
		shadowOf(context.getPackageManager()).installPackage(settings);
		Resources own = context.getResources();
		// Built on the app's own assets, display metrics and configuration; only the identifier
		// lookup and the string-array read are overridden.
		ShadowPackageManager.resources.put(SETTINGS,
				new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
					@Override
					public int getIdentifier(String name, String defType, String defPackage) {
						// Any other name, type or package gets 0, the id Android uses for a
						// resource that is not found.
						return "wifi_eap_method".equals(name) && "array".equals(defType) && SETTINGS.equals(defPackage)
								? 0x7f990001 : 0;
					}

					@Override
					public String[] getStringArray(int id) {
						// Returns the same six methods whatever id is passed, PEAP among them.
						return new String[] {"PEAP", "TLS", "TTLS", "PWD", "SIM", "AKA"};
					}
				});
		// Only the EAP entry advertises WPA2-EAP; the PSK router is there so the code has to pick
		// the right network.
		TestSdk.wifi("Partner-EAP", "HomeRouter|[WPA2-PSK-CCMP][ESS]", "Partner-EAP|[WPA2-EAP-CCMP][ESS]");
	}

	private void supplicant(SupplicantState state) {
		// Sets the state on the connection info the shadowed manager hands out, so it must be set
		// before login reads it.
		shadowOf(wifiManager.getConnectionInfo()).setSupplicantState(state);
	}

	@Test
	public void loginEnablesPeapConfigurationOfTheRecordAndSucceedsWhenSupplicantCompletes() throws Exception {
		supplicant(SupplicantState.COMPLETED);

		assertEquals(0, IxtetorWifiRoaming.sharedInstance().login("Partner-EAP", "alice", "secret"));

		// The id of the network login enabled last, which is the one it created.
		int netId = shadowOf(wifiManager).getLastEnabledNetwork().first;
		assertTrue(shadowOf(wifiManager).isNetworkEnabled(netId));
		WifiConfiguration config = shadowOf(wifiManager).getWifiConfiguration(netId);
		// WifiConfiguration keeps the SSID in double quotes.
		assertEquals("\"Partner-EAP\"", config.SSID);
		assertTrue(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP));
		WifiEnterpriseConfig eap = config.enterpriseConfig;
		assertEquals(WifiEnterpriseConfig.Eap.PEAP, eap.getEapMethod());
		assertEquals(WifiEnterpriseConfig.Phase2.MSCHAPV2, eap.getPhase2Method());
		// The user name is put into the record's identity pattern, while the password is passed on
		// unchanged.
		assertEquals("alice@demonet.example.com", eap.getIdentity());
		assertEquals("secret", eap.getPassword());
	}

	@Test
	public void loginReports1005AndRemovesTheConfigurationWhenSupplicantDisconnects() throws Exception {
		supplicant(SupplicantState.DISCONNECTED);

		assertEquals(IxtetorWifiRoaming.ERR_EAP_FAILED,
				IxtetorWifiRoaming.sharedInstance().login("Partner-EAP", "alice", "secret"));

		int netId = shadowOf(wifiManager).getLastEnabledNetwork().first;
		// The network was enabled, but once the supplicant reports DISCONNECTED its configuration
		// is gone.
		assertNull(shadowOf(wifiManager).getWifiConfiguration(netId));
	}
}
