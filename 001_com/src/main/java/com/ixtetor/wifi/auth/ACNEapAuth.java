/*
 * Connects the device to an 802.1X Wi-Fi network and reports whether EAP authentication finished
 * on it. The public connectAndAuth looks up the SSID in the phone book database, sorts that
 * record's EAP methods by priority and, for each SIM, AKA or PEAP entry, builds the identities and
 * calls the six-argument overload. That overload checks that the settings app lists the method and
 * finds a scan result for the SSID. It then builds a WifiConfiguration (by reflection before API
 * 18, through WifiEnterpriseConfig from API 18), adds or updates and enables it, and polls the
 * supplicant state for up to a minute. A network that does not end up connected on the same SSID
 * is disabled and removed again.
 */
package com.ixtetor.wifi.auth;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ixtetor.wifi.auth.sim.ACNSIMCard;
import com.ixtetor.wifi.common.ACNWifiManager;
import com.ixtetor.wifi.database.ACNPhoneBookDb;
import com.ixtetor.wifi.database.ACNPhoneBookDbRecord;
import com.ixtetor.wifi.roaming.IxtetorNetworkAuthType;
import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.ACNUtility;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

public class ACNEapAuth {

	private static final String tag = ACNEapAuth.class.getSimpleName();

	private WifiManager wifiManager;
	private Context context;

	/**
	 * Names are matched case-insensitively against the settings app's method list and, on the
	 * reflection path, written as the eap value, so they must match those strings.
	 */
	public enum EAP_METHOD {
		PEAP, TLS, TTLS, PWD, SIM, AKA
	}

	public ACNEapAuth(Context context) {
		this.context = context;
		this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Looks the method name up in the wifi_eap_method string array of the system settings package.
	 * Returns false when the package or array is missing or no entry matches; for example, PEAP
	 * matches an entry "peap" or "PEAP".
	 */
	public boolean isEapMethodSupported(EAP_METHOD m) {

		String pkgName = "com.android.settings";
		try {
			Resources res = this.context.getPackageManager().getResourcesForApplication(pkgName);
			int id = res.getIdentifier("wifi_eap_method", "array", pkgName);
			if (id != 0) {
				String[] eaps = res.getStringArray(id);
				for (int i = 0; i < eaps.length; i++) {
					if (m.name().equalsIgnoreCase(eaps[i])) {
						return true;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			ACNLog.i(tag, pkgName + "not loaded");
		}
		return false;
	}

	/**
	 * Builds the SIM or AKA identity from the IMSI, padding MNC and MCC to at least three digits,
	 * so MNC 1 gives wlan.mnc001. Returns an empty string when there is no IMSI, and also for any
	 * other method, because the format is then empty.
	 */
	public String generateIdentity(EAP_METHOD method) {
		String name = "";

		if (TextUtils.isEmpty(ACNSIMCard.getIMSI())) {
			return name;
		}
		String prefix = "";
		if (method == EAP_METHOD.SIM) {
			prefix = "1%s@wlan.mnc%03d.mcc%03d.3gppnetwork.org";
		} else if (method == EAP_METHOD.AKA) {
			prefix = "0%s@wlan.mnc%03d.mcc%03d.3gppnetwork.org";
		}

		name = String.format(prefix, ACNSIMCard.getIMSI(), Integer.valueOf(ACNSIMCard.getMNC()),
				Integer.valueOf(ACNSIMCard.getMCC()));

		return name;

	}

	/**
	 * Returns the SSID of the first scan result, in list order, whose phone book record has the
	 * 802.1X auth type, or null if none has.
	 */
	public String selectEapSimNetwork(List<ScanResult> results) {

		ACNPhoneBookDb pb = ACNPhoneBookDb.getInstance();

		for (ScanResult result : results) {
			ACNPhoneBookDbRecord record = pb.getRecord("SSID", result.SSID);
			if (record != null && record.getAuthType() == IxtetorNetworkAuthType.IXTETOR_AUTH_TYPE_8021X) {
				return result.SSID;
			}
		}

		return null;
	}

	/**
	 * Returns the last entry in the current scan results whose SSID equals the argument. Returns
	 * null for an empty SSID, for no results or when nothing matches.
	 */
	private ScanResult getScanResultByssid(String ssid) {
		if (ssid == null || ssid.length() == 0) {
			return null;
		}
		ScanResult result = null;

		List<ScanResult> results = wifiManager.getScanResults();
		if (results != null) {
			for (int i = 0; i < results.size(); i++) {
				if (ssid.equals(results.get(i).SSID)) {
					result = results.get(i);
				}
			}
		}

		return result;
	}
	
	/**
	 * Tries each EAP method stored for the SSID in ascending priority order and returns true on
	 * the first one that connects. Methods other than SIM, AKA and PEAP are skipped, as are SIM
	 * and AKA without an IMSI and any entry without an identity format.
	 */
	public boolean connectAndAuth(String ssid, String username,
			String password) {

		if (TextUtils.isEmpty(ssid)) {
			return false;
		}

		ACNPhoneBookDbRecord record = ACNPhoneBookDb.getInstance()
				.getRecord("SSID", ssid);
		if (record == null) {
			return false;
		}
		List<ACNEapMethod> methods = record.getEapMethodList();
		if (methods == null || methods.size() == 0) {
			ACNLog.e(tag, "Empty eap method list");
			return false;
		}
		// Sorts the returned list in place. Collections.sort is stable, so entries with equal
		// priority keep their stored order.
		Collections.sort(methods, new ACNEapMethodComparator());
		for (ACNEapMethod method : methods) {
			if ("SIM".equals(method.getMethod())) {
				if (TextUtils.isEmpty(ACNSIMCard.getIMSI())) {
					ACNLog.e(tag, "Empty imsi");
					continue;
				}
				String identityFormat = method.getIdentityFormat();
				if (TextUtils.isEmpty(identityFormat)) {
					ACNLog.e(tag, "empty IdentityFormat for eap sim");
					continue;
				}

				// The format receives IMSI, MNC and MCC, in that order. SIM and AKA send an empty
				// anonymous identity, phase 2 and password.
				String identity = String.format(identityFormat,
						ACNSIMCard.getIMSI(), Integer.valueOf(ACNSIMCard.getMNC()),
						Integer.valueOf(ACNSIMCard.getMCC()));
				if (connectAndAuth(ssid, identity, "", "", "", EAP_METHOD.SIM)) {
					return true;
				}
				continue;
			} else if ("AKA".equals(method.getMethod())) {
				if (TextUtils.isEmpty(ACNSIMCard.getIMSI())) {
					ACNLog.e(tag, "Empty imsi");
					continue;
				}
				String identityFormat = method.getIdentityFormat();
				if (TextUtils.isEmpty(identityFormat)) {
					ACNLog.e(tag, "empty IdentityFormat for eap AKA");
					continue;
				}
				String identity = String.format(identityFormat,
						ACNSIMCard.getIMSI(), Integer.valueOf(ACNSIMCard.getMNC()),
						Integer.valueOf(ACNSIMCard.getMCC()));
				if (connectAndAuth(ssid, identity, "", "", "", EAP_METHOD.AKA)) {
					return true;
				}
				continue;
			} else if ("PEAP".equals(method.getMethod())) {
				String identityFormat = method.getIdentityFormat();
				if (TextUtils.isEmpty(identityFormat)) {
					ACNLog.e(tag, "empty IdentityFormat for eap PEAP");
					continue;
				}
				// PEAP formats take only the username. Without an anonymous identity format, an
				// empty anonymous identity is sent.
				String identity = String.format(identityFormat, username);
				String anonymousIdentityFormat = method
						.getAnonymousIdentityFormat();
				String anonymousIdentity = "";
				if (TextUtils.isEmpty(anonymousIdentityFormat)) {
					ACNLog.i(tag, "empty AnonymousIdentityFormat for eap peap");
				} else {
					anonymousIdentity = String.format(anonymousIdentityFormat,
							username);
				}

				if (connectAndAuth(ssid, identity, anonymousIdentity,
						method.getPhase2(), password, EAP_METHOD.PEAP)) {
					return true;
				}
				continue;
			}
		}

		return false;
	}

	/**
	 * Returns true only when the supplicant reaches COMPLETED on the requested SSID. Checks that
	 * fail before enableNetwork return false without touching saved networks. The calling thread
	 * sleeps and blocks for up to about a minute.
	 */
	public boolean connectAndAuth(String ssid, String identity,
			String anonymousIdentity, String phase2, String password,
			EAP_METHOD eapmethod) {
		if (!this.isEapMethodSupported(eapmethod)) {
			return false;
		}
		if (TextUtils.isEmpty(ssid)) {
			return false;
		}

		boolean isConnected = false;
		ScanResult result = getScanResultByssid(ssid);

		if (result == null) {
			ACNLog.e(tag, "no scan result for " + ssid);
			return false;
		}
		String keyInfo = "ssid:"	+ ssid 
						+ " ident:" + identity
						+ " anony:" + anonymousIdentity
						+ " phase2:" + phase2 
						+ " method:" + eapmethod;
		// The joined fields pass through ACNUtility.pfeaEncrypt before they reach the debug log.
		ACNLog.d(tag, "EapAuth:" + ACNUtility.pfeaEncrypt(keyInfo, "LogKeyPlaceholder"));
		
		WifiConfiguration config = this.buildConfig(result, identity,
				anonymousIdentity, phase2, password, eapmethod);
		if (config == null) {
			ACNLog.d(tag, "Build configuration failed");
			return false;
		}
		ACNLog.d(tag, "Configuration build for " + ssid);
		
		int netID = addOrUpdateWifiConfiguration(config);

		if (netID == -1) {
			ACNLog.e(tag, "add wifi configuration failed");
			return false;
		}

		// Persists the configuration before enabling it. Passing true to enableNetwork also asks
		// the framework to disable the other networks.
		wifiManager.saveConfiguration();

		boolean isSuc = wifiManager.enableNetwork(netID, true);

		if (isSuc) {
			// poll the supplicant state for up to one minute
			long start = SystemClock.elapsedRealtime();
			// Checks once a second. The loop ends at COMPLETED, DISCONNECTED or INACTIVE; any
			// other state keeps it waiting until 60000 ms have passed, which allows about 60
			// checks.
			while (SystemClock.elapsedRealtime() - start <= 60 * 1000) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}

				WifiInfo wifiinfo = wifiManager.getConnectionInfo();
				if (wifiinfo == null) {
					continue;
				}

				SupplicantState mCurrentState = wifiinfo
						.getSupplicantState();

				if (mCurrentState == SupplicantState.COMPLETED) {
					String ssidEapConnected = ACNWifiManager.getInstance()
							.removeSsidQuotations(wifiinfo.getSSID());
					ACNLog.i(tag, "connected eap ssid " + ssidEapConnected);
					// A completed link counts only when the active SSID, with its quotes removed,
					// equals the scan result's SSID.
					isConnected = result.SSID.equals(ssidEapConnected);
					break;
				} else if (mCurrentState == SupplicantState.DISCONNECTED) {
					ACNLog.i(tag, "SupplicantState.DISCONNECTED");
					break;
				} else if (mCurrentState == SupplicantState.INACTIVE) {
					ACNLog.i(tag, "SupplicantState.INACTIVE");
					break;
				}

			}
		} else {
			ACNLog.e(tag, "enableNetwork failed");
			return false;
		}

		// Runs on every failure after enabling, including a timeout.
		if (!isConnected) {
			wifiManager.disableNetwork(netID);
			wifiManager.removeNetwork(netID);
		}
		return isConnected;
	}

	/**
	 * Reuses the networkId of a saved config with the same quoted SSID, so that
	 * addOrUpdateWifiConfiguration updates it instead of adding a new one. Returns null for SIM
	 * and AKA on API 18 and later; otherwise the config gets the security settings from
	 * setupSecurity.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private WifiConfiguration buildConfig(ScanResult result, String identity,
			String anonymousIdentity, String phase2, String password, EAP_METHOD eapmethod) {

		List<WifiConfiguration> configurations = wifiManager
				.getConfiguredNetworks();
		WifiConfiguration config = new WifiConfiguration();

		config.networkId = -1;
		// The new priority is one above the highest seen; existing priorities 3 and 7 give 8. The
		// loop stops at the first SSID match, so only configs up to and including that one are
		// counted.
		int maxPriority = 0;
		for (WifiConfiguration c : configurations) {
			if (c.priority > maxPriority) {
				maxPriority = c.priority;
			}

			if (("\"" + result.SSID + "\"").equals(c.SSID)) {
				config.networkId = c.networkId;
				break;
			}
		}

		config.SSID = "\"" + result.SSID + "\"";
		config.BSSID = null;
		config.priority = maxPriority + 1;
		config.hiddenSSID = false;

		// Each enterprise field is either an EnterpriseField object, set through its setValue
		// method, or a plain field set directly when that nested class is absent.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// use reflection for below jelly bean mr2
			Class<?>[] wcClasses = WifiConfiguration.class.getClasses();
			Class<?> enterPriseClass = null;
			for (Class<?> wcClass : wcClasses) {
				if (wcClass.getName().equals(
						"android.net.wifi.WifiConfiguration$EnterpriseField")) {
					enterPriseClass = wcClass;
					break;
				}
			}

			boolean bFieldTypeNull = false;
			if (enterPriseClass == null) {
				bFieldTypeNull = true;
			}

			Field eap = null;
			Field identity2 = null;
			Field anonymous_identity = null;
			Field password2 = null;
			Field phase2method = null;

			Field[] wcFields = WifiConfiguration.class.getFields();

			for (Field wcfield : wcFields) {
				if (wcfield.getName().equals("eap")) {
					eap = wcfield;
				} else if (wcfield.getName().equals("identity")) {
					identity2 = wcfield;
				} else if (wcfield.getName().equals("password")) {
					password2 = wcfield;
				} else if (wcfield.getName().equals("phase2")) {
					phase2method = wcfield;
				} else if (wcfield.getName().equals("anonymous_identity")) {
					anonymous_identity = wcfield;
				}
			}

			Method setValueMethod = null;
			if (!bFieldTypeNull) {
				Method[] setValuemMethods = enterPriseClass.getMethods();
				for (Method setValueMethod1 : setValuemMethods) {
					if (setValueMethod1.getName().trim().equals("setValue")) {
						setValueMethod = setValueMethod1;

					}
				}
			}

			try {
				if (!bFieldTypeNull) {
					setValueMethod.invoke(eap.get(config),
							eapmethod.name());
					setValueMethod.invoke(identity2.get(config),
							identity);
					// Password, phase 2 and anonymous identity are written only for PEAP.
					if (eapmethod == EAP_METHOD.PEAP) {
						setValueMethod.invoke(password2.get(config), password);
						setValueMethod.invoke(phase2method.get(config), phase2);
						setValueMethod.invoke(
								anonymous_identity.get(config),
								anonymousIdentity);
					}
				} else {
					eap.set(config, eapmethod.name());
					identity2.set(config, identity);
					if (eapmethod == EAP_METHOD.PEAP) {
						password2.set(config, password);
						phase2method.set(config, phase2);
						anonymous_identity.set(config, anonymousIdentity);
					}
				}
			} catch (IllegalArgumentException e) {
				ACNLog.e(tag, e);
			} catch (IllegalAccessException e) {
				ACNLog.e(tag, e);
			} catch (InvocationTargetException e) {
				ACNLog.e(tag, e);
			}
		} else {

			WifiEnterpriseConfig enterpriseConfig = new WifiEnterpriseConfig();
			enterpriseConfig.setIdentity(identity);
			enterpriseConfig.setPassword(password);
			enterpriseConfig.setAnonymousIdentity(anonymousIdentity);
			// This path always sets phase 2 to MSCHAPV2; the phase2 argument is applied only on
			// the reflection path.
			if(eapmethod == EAP_METHOD.PEAP) {
				enterpriseConfig.setEapMethod(WifiEnterpriseConfig.Eap.PEAP);
				enterpriseConfig.setPhase2Method(WifiEnterpriseConfig.Phase2.MSCHAPV2);
			} else if (eapmethod == EAP_METHOD.SIM) {
				// Makes the caller log the build failure and return false.
				return null;
				
			} else if (eapmethod == EAP_METHOD.AKA) {
				return null;				
			}
			config.enterpriseConfig = enterpriseConfig;
		}
		this.setupSecurity(config);

		return config;
	}

	/**
	 * Replaces every security bitset, so that the config allows WPA-EAP and IEEE 802.1X key
	 * management with TKIP or CCMP ciphers over both WPA and RSN.
	 */
	private void setupSecurity(WifiConfiguration config) {

		config.allowedAuthAlgorithms.clear();
		config.allowedGroupCiphers.clear();
		config.allowedKeyManagement.clear();
		config.allowedPairwiseCiphers.clear();
		config.allowedProtocols.clear();

		// For WPA
		config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		config.allowedKeyManagement
				.set(WifiConfiguration.KeyMgmt.WPA_EAP);
		config.allowedKeyManagement
				.set(WifiConfiguration.KeyMgmt.IEEE8021X);
		config.allowedPairwiseCiphers
				.set(WifiConfiguration.PairwiseCipher.TKIP);
		config.allowedPairwiseCiphers
				.set(WifiConfiguration.PairwiseCipher.CCMP);
		config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

		// For WPA2
		config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
	}

	/**
	 * Adds when networkId is -1, the value buildConfig keeps when no saved config matches, and
	 * updates otherwise. Both calls return -1 on failure.
	 */
	private int addOrUpdateWifiConfiguration(WifiConfiguration config) {
		int networkId;

		if (config.networkId == -1) {
			networkId = wifiManager.addNetwork(config);
		} else {
			networkId = wifiManager.updateNetwork(config);
		}

		return networkId;
	}

	/**
	 * Disconnects and removes whichever network is current. Returns the result of removeNetwork,
	 * or false when there is no connection info.
	 */
	public boolean disconnect() {
		WifiInfo wifiinfo = wifiManager.getConnectionInfo();

		if (wifiinfo == null) {
			return false;
		}

		int networkid = wifiinfo.getNetworkId();

		wifiManager.disconnect();

		return wifiManager.removeNetwork(networkid);
	}

}
