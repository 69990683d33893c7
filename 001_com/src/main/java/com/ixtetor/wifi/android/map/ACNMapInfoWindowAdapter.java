/*
 * Fills a hotspot marker's info window from the hotspot record mapped to the marker's id. When the
 * map holds no record, it uses the marker's own title and snippet. The map is shared with its
 * creator and only read here, so records added to it later are found without a new adapter.
 */
package com.ixtetor.wifi.android.map;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.map.data.ACNHotspotInfo;
import com.ixtetor.wifi.android.map.data.HotspotType;
import com.ixtetor.wifi.lib.R;

import java.util.Map;

/**
 * The info window of a hotspot marker: the type icon, name and address of the hotspot the marker
 * stands for (looked up by marker id in the map screen's table).
 */
public class ACNMapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

	/**
	 * Keyed by Marker.getId(), so each record must be put under the id the map gave its marker.
	 */
	private final Map<String, ACNHotspotInfo> hotspotsByMarkerId;

	public ACNMapInfoWindowAdapter(Map<String, ACNHotspotInfo> hotspotsByMarkerId) {
		this.hotspotsByMarkerId = hotspotsByMarkerId;
	}

	/**
	 * The default window frame is kept; only its contents are given.
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		View view = LayoutInflater.from(IxtetorWifiApplication.getContext()).inflate(R.layout.map_info_window, null);
		TextView name = (TextView) view.findViewById(R.id.map_info_name);
		TextView address = (TextView) view.findViewById(R.id.map_info_address);
		ImageView icon = (ImageView) view.findViewById(R.id.map_info_icon);
		ACNHotspotInfo hotspot = hotspotsByMarkerId.get(marker.getId());
		if (hotspot == null) {
			// a marker the table doesn't know: what the marker itself carries
			name.setText(marker.getTitle());
			address.setText(marker.getSnippet());
			icon.setImageResource(R.drawable.ic_map_others);
		} else {
			name.setText(hotspot.getHotspotName());
			address.setText(hotspot.getAddress());
			// The hotspot's type picks the icon resource, while markers without a record always
			// get the generic icon.
			icon.setImageResource(HotspotType.getHotspotResId(hotspot.getHotspotType()));
		}
		return view;
	}
}
