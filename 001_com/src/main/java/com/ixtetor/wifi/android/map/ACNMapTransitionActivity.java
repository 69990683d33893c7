/*
 * Decides at launch which hotspot screen to show: a stored "list" setting, in any letter case,
 * opens the hotspot list activity for a result, and any other value runs the base class's network
 * check and map display. Its map and search overrides do nothing, so it draws no hotspots itself,
 * and it finishes once a result returns.
 */
package com.ixtetor.wifi.android.map;

import android.content.Intent;
import android.os.Bundle;

import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.map.data.ACNHotspotInfo;
import com.ixtetor.wifi.android.map.search.ACNHotspotViewer;
import com.ixtetor.wifi.database.ACNConfigDb;
import com.google.android.maps.GeoPoint;

import java.util.List;

public class ACNMapTransitionActivity extends ACNHotspotViewer {
	protected static final String TAG = ACNMapTransitionActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String defaultMapView =  ACNConfigDb.getInstance()
				.getValueForKey("DefaultMapView");
		if (defaultMapView.equalsIgnoreCase("list")) {
			openListActivity();
		} else {
			checkNetworkAndShowMap();
		}
	}
	
	protected void openListActivity() {
		Intent intent = new Intent(this, IxtetorWifiApplication.getApplication().getHotspotListActivityClass());
		startActivityForResult(intent, 0);
	}
	
	@Override
	protected void moveToLocation(GeoPoint point, boolean forceZoom) {
	}
	
	@Override
	public void showHotspots(List<ACNHotspotInfo> list, boolean moveToFirst) {
	}
	
	@Override
	public void closeSearchLayout() {
	}
	
	@Override
	public void openSearchLayout() {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on each resume from the application's mobile-data alert setting, so the shared
		// flag is current.
		ACNMapContext.getInstance().setCanUseMapToShowDetail(
				IxtetorWifiApplication.getApplication()
						.getMobileDataAlertForMapTransition());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for request codes 973 and 134 skip the superclass handler; every result,
		// including one for the list's request code 0, finishes this activity.
		if (requestCode != 973 
				&& requestCode != 134) {
			super.onActivityResult(requestCode, resultCode, data);
		}
		
		finish();
	}
}
