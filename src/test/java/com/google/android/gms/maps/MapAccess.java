/*
 * Sits in the maps package so tests can read GoogleMap's package-visible markers field. It returns
 * a copy, so callers can't change the map's own list.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * The markers the app put on a stand-in map, for tests outside this package.
 */
public final class MapAccess {
	private MapAccess() {
	}

	public static List<Marker> markers(GoogleMap map) {
		return new ArrayList<Marker>(map.markers);
	}
}
