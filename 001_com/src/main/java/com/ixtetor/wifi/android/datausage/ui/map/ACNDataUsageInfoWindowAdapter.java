/*
 * Supplies the info-window contents for traffic map markers by inflating a small layout and
 * copying the marker's title into it.
 */
package com.ixtetor.wifi.android.datausage.ui.map;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.lib.R;

/**
 * The info window of a traffic map marker: the marker's title, which holds the mobile and Wi-Fi
 * traffic at that place.
 */
public class ACNDataUsageInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

	/**
	 * The default window frame is kept; only its contents are given.
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Inflated with the application context and no parent, a fresh view on every call; nothing
		// is cached between markers.
		View view = LayoutInflater.from(IxtetorWifiApplication.getContext()).inflate(R.layout.datausage_info_window, null);
		TextView title = (TextView) view.findViewById(R.id.datausage_info_title);
		title.setText(marker.getTitle());
		return view;
	}
}
