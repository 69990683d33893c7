/*
 * Lazy singleton over the platform WifiManager and ConnectivityManager, holding both for the life
 * of the process. SSIDs are handled here without quotes: the platform may report them quoted, so
 * getSSID and getScanResult strip the quotes, while associateAP adds them when building a
 * configuration. getScanResult and getScanResultSecurity work on the results of the last scan
 * started with startScan.
 */
package com.ixtetor.wifi.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import com.ixtetor.wifi.utility.ACNLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The Wi-Fi side of the phone: state, scan results and their security, the current network, and
 * joining a hotspot.
 */
public class ACNWifiManager {
	private static final String TAG = ACNWifiManager.class.getSimpleName();

	private static ACNWifiManager instance;

	private final WifiManager mWifiManager;
	private final ConnectivityManager mConnectivityManager;

	public static synchronized ACNWifiManager getInstance() {
		if (instance == null) {
			instance = new ACNWifiManager(IxtetorWifiRoaming.sharedInstance().getContext());
		}
		return instance;
	}

	private ACNWifiManager(Context context) {
		Context app = context.getApplicationContext();
		mWifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		mConnectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public String removeSsidQuotations(String ssid) {
		// Only one pair of enclosing quotes is removed. For example, "\"Cafe\"" gives "Cafe",
		// while a lone quote character, an unquoted name and null come back unchanged.
		if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			return ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	public WifiInfo getWifiInfo() {
		return mWifiManager.getConnectionInfo();
	}

	/**
	 * @return the SSID of the network the phone is associated with, without quotes; null if none
	 */
	public String getSSID() {
		WifiInfo info = getWifiInfo();
		// The platform reports UNKNOWN_SSID when it cannot tell the SSID; that case is treated the
		// same as having no network.
		if (info == null || info.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(info.getSSID())) {
			return null;
		}
		return removeSsidQuotations(info.getSSID());
	}

	public int getWifiState() {
		return mWifiManager.getWifiState();
	}

	public boolean isWifiEnabled() {
		return mWifiManager.isWifiEnabled();
	}

	public boolean setWifiEnabled(boolean enabled) {
		return mWifiManager.setWifiEnabled(enabled);
	}

	public boolean startScan() {
		return mWifiManager.startScan();
	}

	public List<ScanResult> getScanResults() {
		List<ScanResult> results = mWifiManager.getScanResults();
		// A null result becomes an empty list, so callers can always loop over it.
		return results == null ? new ArrayList<ScanResult>() : results;
	}

	/**
	 * @return the scan result of the SSID, or null if the last scan did not see it
	 */
	public ScanResult getScanResult(String ssid) {
		if (TextUtils.isEmpty(ssid)) {
			return null;
		}
		for (ScanResult result : getScanResults()) {
			// The match is exact and case-sensitive. When several access points share an SSID, the
			// first in the list wins.
			if (ssid.equals(removeSsidQuotations(result.SSID))) {
				return result;
			}
		}
		return null;
	}

	/**
	 * @return "EAP", "IEEE8021X", "WPA2", "WPA", "WEP" or "Open", from the scan result's capabilities
	 */
	public String getScanResultSecurity(ScanResult scanResult) {
		String cap = scanResult == null || scanResult.capabilities == null ? "" : scanResult.capabilities;
		// The order of the checks decides the result. "[WPA2-EAP-CCMP]" contains both EAP and WPA2
		// and gives "EAP", and "[WPA-PSK-TKIP][WPA2-PSK-CCMP]" gives "WPA2" because WPA2 is tested
		// before WPA. Null capabilities give "Open".
		if (cap.contains("EAP")) {
			return "EAP";
		} else if (cap.contains("IEEE8021X")) {
			return "IEEE8021X";
		} else if (cap.contains("WPA2")) {
			return "WPA2";
		} else if (cap.contains("WPA")) {
			return "WPA";
		} else if (cap.contains("WEP")) {
			return "WEP";
		}
		return "Open";
	}

	/**
	 * Joins the hotspot: an open network when the password is empty, else a WEP one with it as key.
	 *
	 * @return true if the network was added and enabled
	 */
	public boolean associateAP(String ssid, String pwd) {
		WifiConfiguration config = new WifiConfiguration();
		// The quotes mark the SSID as plain text for WifiConfiguration.
		config.SSID = "\"" + ssid + "\"";
		// KeyMgmt.NONE is used in both cases; WEP only adds a key and auth algorithms below.
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		if (!TextUtils.isEmpty(pwd)) {
			// The password goes in quoted, so it is taken as a text WEP key in slot 0.
			config.wepKeys[0] = "\"" + pwd + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
		}
		int networkId = mWifiManager.addNetwork(config);
		// addNetwork returns -1 when the configuration is refused.
		if (networkId == -1) {
			ACNLog.w(TAG, "Cannot add network " + ssid);
			return false;
		}
		// Passing true disables the other configured networks, so the phone tries to join this
		// one.
		return mWifiManager.enableNetwork(networkId, true);
	}

	/**
	 * Forgets the network the phone is connected to.
	 */
	public boolean removeCurrentNetwork() {
		WifiInfo info = getWifiInfo();
		// A network id of -1 means the current connection has no saved configuration to remove.
		if (info == null || info.getNetworkId() == -1) {
			return false;
		}
		boolean removed = mWifiManager.removeNetwork(info.getNetworkId());
		// The configuration is saved even when the removal failed; the returned value reports only
		// the removal.
		mWifiManager.saveConfiguration();
		return removed;
	}

	public String getMacAddress() {
		WifiInfo info = getWifiInfo();
		return info == null ? null : info.getMacAddress();
	}

	public DhcpInfo getDhcpInfo() {
		return mWifiManager.getDhcpInfo();
	}

	/**
	 * @return true if the active network is Wi-Fi and connected
	 */
	public boolean isWiFiConnected() {
		NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
		// There is no active network when getActiveNetworkInfo returns null, and that counts as
		// not connected.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected();
	}
}
