/*
 * Lazy singleton that wraps the platform LocationManager and also acts as its listener.
 * requestLocationUpdates registers this object with both the network and GPS providers, and
 * onLocationChanged keeps each new fix. getLastKnownLocation then compares that fix with both
 * providers' cached fixes and returns the newest. removeUpdates unregisters this listener from
 * every provider at once.
 */
package com.ixtetor.wifi.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import com.ixtetor.wifi.utility.ACNLog;

/**
 * The phone's last known position, kept fresh while the service asks for updates.
 */
public class ACNLocationManager implements LocationListener {
	private static final String TAG = ACNLocationManager.class.getSimpleName();
	/**
	 * Updates come at most once a minute, and only after the phone has moved at least 100 m.
	 */
	private static final long MIN_TIME_MS = 60 * 1000;
	private static final float MIN_DISTANCE_M = 100;

	private static ACNLocationManager instance;

	private final LocationManager mLocationManager;
	private Location mLastLocation;

	public static synchronized ACNLocationManager getInstance() {
		if (instance == null) {
			// The roaming context must be set up before the first call. Using the application
			// context keeps the singleton from holding on to a screen.
			instance = new ACNLocationManager(IxtetorWifiRoaming.sharedInstance().getContext());
		}
		return instance;
	}

	private ACNLocationManager(Context context) {
		mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * @return the newest position known from the network or GPS provider, or null
	 */
	public Location getLastKnownLocation() {
		Location best = mLastLocation;
		for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
			try {
				Location location = mLocationManager.getLastKnownLocation(provider);
				// Only a strictly newer time replaces the current best. For example, a stored fix
				// at 1000, a network fix at 1500 and a GPS fix at 1200 give the network fix; on
				// equal times the earlier candidate stays.
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			} catch (Exception e) {
				// A missing permission or provider throws here. That provider is skipped, so the
				// other one can still supply a fix.
				ACNLog.w(TAG, "No location from " + provider + ": " + e);
			}
		}
		return best;
	}

	public void requestLocationUpdates() {
		for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
			try {
				// A failure for one provider does not stop registration with the other.
				mLocationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this);
			} catch (Exception e) {
				ACNLog.w(TAG, "Cannot listen to " + provider + ": " + e);
			}
		}
	}

	public void removeUpdates() {
		mLocationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		// The latest fix from either provider replaces the previous one, whatever its accuracy.
		mLastLocation = location;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
