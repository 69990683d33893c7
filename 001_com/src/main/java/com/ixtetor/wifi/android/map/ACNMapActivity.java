/*
 * Shows hotspots as markers on a Google map, adding map controls to the shared hotspot viewer base
 * class. onCreate builds the views, takes the map from its fragment and starts the base class's
 * data loading. showHotspots draws the markers and records each marker id with its hotspot in
 * searchPointMap, which the info window adapter and info window clicks read. Tapping a marker
 * plays a short bounce, tapping its info window opens the detail activity, and the location button
 * recenters and searches nearby. Each moveToLocation call saves the center in the shared hotspot
 * manager, and onResume moves back to it.
 */
package com.ixtetor.wifi.android.map;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.map.data.ACNHotspotInfo;
import com.ixtetor.wifi.android.map.search.ACNHotspotDatbase;
import com.ixtetor.wifi.android.map.search.ACNHotspotInfoManager;
import com.ixtetor.wifi.android.map.search.ACNHotspotViewer;
import com.ixtetor.wifi.lib.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.maps.GeoPoint;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ACNMapActivity extends ACNHotspotViewer {

	private static final String TAG = ACNMapActivity.class.getSimpleName();
	/**
	 * Zoom level applied by moveToLocation only when its mapZoom argument is true.
	 */
	private float MAP_ZOOM = 10.5f;

	private GoogleMap mMap;
	private SupportMapFragment mMapFragment;
	
	private ImageButton btnMyLocation;
	private FrameLayout mapViewLayout;
	List<ACNHotspotInfo> searchPointList;
	/**
	 * Maps marker ids to their hotspots; filled in showHotspots and read by the info window
	 * adapter and infoWindowClick.
	 */
	Map<String, ACNHotspotInfo> searchPointMap;
	private UiSettings uiSettings;
	/**
	 * Created while the activity is built on the main thread, so its delayed tasks run there; used
	 * for the short delay before moving to the user's position.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_view);
		
		searchPointMap = new HashMap<String, ACNHotspotInfo>();

		// Order matters: initTopView finds the location button before initButtons sets its
		// listener, and the map is set up before data loading so markers can be drawn.
		initTopView();
		initBackgroundView();
		initSearchView();
		initMapView();
		initButtons();
		
		loadHotspotData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The page view is logged as a timed event that onStop ends.
		IxtetorWifiApplication.getApplication().getFlurryUtilsClass().onStartSession(this);
		IxtetorWifiApplication.getApplication()
				.getFlurryUtilsClass().logEvent("View Map Page", true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		IxtetorWifiApplication.getApplication().getFlurryUtilsClass()
				.endTimedEvent("View Map Page");
		IxtetorWifiApplication.getApplication().getFlurryUtilsClass().onEndSession(this);
	}

	@Override
	public void finish() {
		super.finish();
		
		// Set after super.finish so this app's own pair of animations replaces the default closing
		// transition.
		overridePendingTransition(R.anim.do_not_move, R.anim.out_to_right);
	}

	@Override
	public void initTopView() {
		super.initTopView();
		
		btnMyLocation = (ImageButton) findViewById(R.id.btn_mylocation);
	}
	
	private void initBackgroundView() {
		mapViewLayout = (FrameLayout)findViewById(R.id.mapViewLayout);
	}

	private void initMapView() {
		mMapFragment = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map_view));
		setUpMapIfNeeded();
	}

	@Override
	public void initButtons() {
		super.initButtons();

		registerClickListBtnListener();
		registerClickMyLocationBtnListener();
	}

	private void setUpMapIfNeeded() {
		// getMap can return null while the map is not ready; then nothing is set up and mMap stays
		// null, so showHotspots and moveToLocation return early.
		if (mMap == null) {
			mMap = mMapFragment.getMap();
			if (mMap != null) {
				setUpMap();
			}
		} else {
			setUpMap();
		}
	}

	private void setUpMap() {
		uiSettings = mMap.getUiSettings();
		// The built-in location button is hidden because btnMyLocation does that job; the location
		// layer stays on so getMyLocation can report a fix.
		uiSettings.setMyLocationButtonEnabled(false);
		mMap.setMyLocationEnabled(true);
		
		// The adapter is given the same map object that showHotspots fills, so markers added later
		// are found without setting the adapter again.
		ACNMapInfoWindowAdapter infoWindowAdapter = new ACNMapInfoWindowAdapter(searchPointMap);
		mMap.setInfoWindowAdapter(infoWindowAdapter);
		mMap.setOnInfoWindowClickListener(infoWindowClickListener);
		mMap.setOnMarkerClickListener(onMarkerClickListener);
	}
	
	GoogleMap.OnInfoWindowClickListener infoWindowClickListener = new GoogleMap.OnInfoWindowClickListener() {
		
		@Override
		public void onInfoWindowClick(Marker marker) {
			closeSearchLayout();
			infoWindowClick(marker);
		}
	};
	
	private void infoWindowClick(Marker marker) {
		// Looks the hotspot up by the marker id saved in showHotspots. The extras are keyed by the
		// database field names, and the hotspot type is passed as its int value.
		ACNHotspotInfo item = searchPointMap.get(marker.getId());
		
		Intent intent = new Intent(this,
				IxtetorWifiApplication.getApplication()
						.getHotspotDetailActivityClass());
		intent.putExtra(ACNHotspotDatbase.FIELD_ID, item.getId());
		intent.putExtra(ACNHotspotDatbase.FIELD_LATITUDE, item.getLatitude());
		intent.putExtra(ACNHotspotDatbase.FIELD_LONGTITUDE, item.getLongtitude());
		intent.putExtra(ACNHotspotDatbase.FIELD_OPID, item.getOpId());
		intent.putExtra(ACNHotspotDatbase.FIELD_HOTSPOT_NAME, item.getHotspotName());
		intent.putExtra(ACNHotspotDatbase.FIELD_HOTSPOT_SSID, item.getHotspotSSID());
		intent.putExtra(ACNHotspotDatbase.FIELD_HOTSPOT_TYPE, item.getHotspotType().toInt());
		intent.putExtra(ACNHotspotDatbase.FIELD_ADDRESS, item.getAddress());
		intent.putExtra(ACNHotspotDatbase.FIELD_ZIP, item.getZip());
		intent.putExtra(ACNHotspotDatbase.FIELD_CITY, item.getCity());
		intent.putExtra(ACNHotspotDatbase.FIELD_COUNTRY, item.getCountry());
		intent.putExtra(ACNHotspotDatbase.FIELD_LOCATIONID, item.getLocationID());
		startActivity(intent);
	}

	GoogleMap.OnMarkerClickListener onMarkerClickListener = new GoogleMap.OnMarkerClickListener() {
		
		@Override
		public boolean onMarkerClick(Marker marker) {
			markerClick(marker);
			// Returning false keeps the map's default marker behavior, centering the camera on the
			// marker and opening its info window, while the bounce runs.
			return false;
		}
	};
	
	private void markerClick(Marker marker) {
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		final  LatLng latLng =marker.getPosition();
		// The marker's screen point is moved 100 pixels up and turned back into a coordinate,
		// giving the spot the drop starts from.
		Projection proj = mMap.getProjection();
		Point startPoint = proj.toScreenLocation(latLng);
		
		startPoint.offset(0, -100);
		final LatLng startLatLng = proj.fromScreenLocation(startPoint);
		final Interpolator interpolator = new BounceInterpolator();
		final Marker fmarker = marker;
		final long duration = 1500;

		handler.post(new Runnable() {
			
			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				// Progress runs from 0 at the tap toward 1 at 1500 ms and is shaped by the bounce
				// curve; at t = 0 the marker sits at the raised point and at t = 1 on its own
				// position, and re-posting stops once t reaches 1.
				float t = interpolator.getInterpolation((float) elapsed / duration);
				
				double lng = t * latLng.longitude + (1 - t)
						* startLatLng.longitude;
				double lat = t * latLng.latitude + (1 - t) * startLatLng.latitude;
				fmarker.setPosition(new LatLng(lat, lng));

				if (t < 1.0) {
					// Post again 16ms later.
					handler.postDelayed(this, 16);
				} 
			}
		});
	}
	
	protected void onMyLocationButtonPressed() {

		ACNHotspotInfoManager.getInstance().clearSearchCache();

		final Location lastLocationCachedByGoogleMap = mMap != null ? mMap.getMyLocation() : null;
		// Without a fix from the map's location layer the base class locates the user; otherwise a
		// cancelable spinner shows for 500 ms, then the map pans without changing zoom and a
		// nearby search runs from that fix.
		if (lastLocationCachedByGoogleMap == null) {
			
			locateUserLocation();
		} else {
			final ProgressDialog gpsProgressDialog = ProgressDialog.show(
					this,
					null,
					getString(R.string.map_locating_position),
					true,
					true, cancelQueryGPS);

			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() 
				{
					gpsProgressDialog.dismiss();
					GeoPoint gpsPoint = location2GeoPoint(lastLocationCachedByGoogleMap);
					moveToLocation(gpsPoint, false);
					searchNearbyHotspotsAndShow(gpsPoint);
				}
			}, 500);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		GeoPoint lastCenter = ACNHotspotInfoManager.getInstance()
				.getLastMapCenter();
		// Restores the last saved center with the standard zoom; nothing moves before any center
		// has been saved.
		if (lastCenter != null) {
			moveToLocation(lastCenter, true);
		}
		
		String lastSearchValue = ACNHotspotInfoManager.getInstance().getLastSearchValue();
		// With no remembered search text, the base class's country and city choices are reset to
		// empty.
		if (TextUtils.isEmpty(lastSearchValue)) {
			countrySelectedValue = "";
			citySelectedValue = "";
		}
	}
	
	private void registerClickMyLocationBtnListener() {
		btnMyLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		
				// The click is logged as an event that ends as soon as the handler returns, while
				// the position may be applied up to 500 ms later.
				IxtetorWifiApplication.getApplication().getFlurryUtilsClass()
				.logEvent("Click Get Location");
				
				onClickBtnMyLocation();
				
				IxtetorWifiApplication.getApplication().getFlurryUtilsClass()
				.endTimedEvent("Click Get Location");
			}
		});
	}
	
	protected void onClickBtnMyLocation() {
		closeSearchLayout();
		
		// Re-enabled 1000 ms later by a task on the base class's view handler.
		btnMyLocation.setEnabled(false);
		//防止快速点击按钮
		mViewHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				btnMyLocation.setEnabled(true);
			}
		}, 1000);
		
		onMyLocationButtonPressed();
	}
	
	@Override
	public void showHotspots(List<ACNHotspotInfo> list, boolean moveToFirst) {
		
		if (mMap == null)
			return;
		
		// All markers are removed first, so each call shows only the new list; if
		// filterLastSearchPoints returns null or nothing, the map stays blank.
		mMap.clear();
		
		searchPointList = filterLastSearchPoints(list);
		if (searchPointList == null || searchPointList.size() <= 0)
			return;

		for (ACNHotspotInfo hotspot : searchPointList) {
			String hotspotName = hotspot.getHotspotName();
			String address = hotspot.getAddress();
			
			GeoPoint geoPoint = hotspot.getGeoPoint();
			// GeoPoint stores microdegrees, e.g. latitudeE6 31230000 becomes 31.23 degrees.
			double geoLatitude = (double)geoPoint.getLatitudeE6()/1E6;
			double geoLongitude = (double)geoPoint.getLongitudeE6()/1E6;
			LatLng latlng = new LatLng(geoLatitude, geoLongitude);
			Marker marker = mMap.addMarker(new MarkerOptions().position(latlng).title(hotspotName)
						.snippet(address).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_search_item)));
			// The generated marker id is the key the info window adapter and click handler use to
			// find this hotspot.
			searchPointMap.put(marker.getId(), hotspot);
		}
		
		// Only the first hotspot of the filtered list is used to recenter, with zoom.
		if (moveToFirst) {
			GeoPoint geoPoint = searchPointList.get(0).getGeoPoint();
			moveToLocation(geoPoint, true);
		}
	}
	
	@Override
	public void openSearchLayout() {
		// searchFlag tells onKeyDown whether Back should close this panel; the map layout stays
		// visible both when opening and closing.
		searchFlag = true;
		
		btnTopbarSearch.setVisibility(View.VISIBLE);
		mapViewLayout.setVisibility(View.VISIBLE);
		searchHotspotLayout.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void closeSearchLayout() {
		searchFlag = false;
		
		btnTopbarSearch.setVisibility(View.VISIBLE);
		mapViewLayout.setVisibility(View.VISIBLE);
		searchHotspotLayout.setVisibility(View.INVISIBLE);
		
	}
	
	@Override
	protected void moveToLocation(GeoPoint geoPoint, boolean mapZoom) 
	{
		if (mMap == null)
			return;
		double geoLatitude = (double)geoPoint.getLatitudeE6()/1E6;
		double geoLongitude = (double)geoPoint.getLongitudeE6()/1E6;
		LatLng latlng = new LatLng(geoLatitude, geoLongitude);
		// With mapZoom the camera also moves to MAP_ZOOM; otherwise it pans and keeps the current
		// zoom.
		if (mapZoom) {
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, MAP_ZOOM));
		} else {
			mMap.animateCamera(CameraUpdateFactory
					.newLatLng(latlng));
		}

		// Reached only with a map, so the center is saved once the camera has been moved.
		ACNHotspotInfoManager.getInstance().setLastMapCenter(geoPoint);
	}
	
	private GeoPoint location2GeoPoint(Location location) {
		// Degrees are scaled to microdegrees and truncated toward zero, e.g. 31.2345678 becomes
		// 31234567; a null location gives null.
		if (location == null) return null;
		return new GeoPoint((int) (location.getLatitude() * 1E6),
				(int) (location.getLongitude() * 1E6));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rtn;
		
		// Back while the search panel is open only closes the panel and is not passed to the
		// superclass; held-key repeats and all other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& searchFlag
				&& event.getRepeatCount() == 0) {
			closeSearchLayout();
			rtn = false;
		} else {
			rtn = super.onKeyDown(keyCode, event);
		}

		return rtn;
	}

}
