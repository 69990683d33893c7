/*
 * Shows one hotspot's details rebuilt from intent extras: name, SSID, a composed address line, a
 * map marker, and buttons to add or remove it as a favorite and to plan a route. onCreate runs a
 * fixed chain: navigation bar, view lookup, reading extras into hotspotInfo and filling the views,
 * click listeners, and then a network check that decides whether the embedded map is set up or
 * replaced by a message. The hotspotInfo field is built once in getHotspotInfo and read by the
 * map, favorite and route code. The connectivityManager obtained in checkNetwork is reused when
 * the route button is clicked. Route planning may ask for confirmation on mobile data through a
 * chain of dialog listeners, then opens an external maps activity from a background thread.
 */
package com.ixtetor.wifi.android.map;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtetor.ui.widget.NavigationBar;
import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.map.data.ACNHotspotInfo;
import com.ixtetor.wifi.android.map.data.HotspotType;
import com.ixtetor.wifi.android.map.favorite.ACNFavoriteManager;
import com.ixtetor.wifi.android.map.search.ACNHotspotDatbase;
import com.ixtetor.wifi.android.settings.ACNSharedPreferences;
import com.ixtetor.wifi.android.utils.DialogUtils;
import com.ixtetor.wifi.database.ACNConfigDb;
import com.ixtetor.wifi.lib.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.maps.GeoPoint;

import java.util.Locale;

public class ACNHotspotDetailActivity extends FragmentActivity {
	private static String TAG = ACNHotspotDetailActivity.class.getSimpleName();
	/**
	 * Zoom level passed to the camera in setUpMap each time the map is set up.
	 */
	private float MAP_ZOOM = 11;
	private TextView hotspotName, hotspotAddress, SSID;
	private Button btnFavoriteAdd, btnFavoriteDelete, btnPlanRoute;
	private NavigationBar nb;
	/**
	 * Built by getHotspotInfo during onCreate and read by the view, map, favorite and route code,
	 * so it must exist before any of them run.
	 */
	private ACNHotspotInfo hotspotInfo;
	private GoogleMap mMap;
	/**
	 * Shows a message in place of the map when the map is hidden, either for missing coordinates
	 * or because of the network state.
	 */
	private TextView mapTextView;
	
	//UI widget
	private SupportMapFragment mMapFragment;
	private LinearLayout mMapLayout;
	
	/**
	 * Written by checkNetwork and again on each route click, so it holds the network seen at the
	 * most recent check.
	 */
	private NetworkInfo activeNetInfo;
	/**
	 * Obtained in checkNetwork during onCreate; the route click listener reuses it instead of
	 * fetching it again.
	 */
	private ConnectivityManager connectivityManager;

	/**
	 * Read on a route click to learn whether the choice about using mobile data on the map has
	 * been remembered.
	 */
	private ACNSharedPreferences mPreferences ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_hotspot_detail);

		mPreferences = new ACNSharedPreferences();
		
		initNavBar();
		
		initWidget();
		
		// Needs initWidget first, because setViewData and the favorite check write into the views
		// it looks up.
		initData();
		
		// Listeners are attached after initData, when hotspotInfo already exists for them to use.
		initListener();

		// Runs after setViewData. With no active network, its message replaces the
		// missing-coordinates text in mapTextView. On a usable network it may set up the map even
		// when setViewData has already hidden the layout.
		checkNetwork();

	}

	@Override
	protected void onStart(){
		super.onStart();

		// Start flurry session
		IxtetorWifiApplication.getApplication().getFlurryUtilsClass().onStartSession(this);
		// The event is opened as timed here and ended in onStop under the same name, so the two
		// strings must match.
		IxtetorWifiApplication.getApplication().getFlurryUtilsClass().logEvent("View Hotspot Detail Page", true);

	}
	
	@Override
	protected void onStop(){
		// Ends the timed event before ending the session, reversing the order used in onStart.
		super.onStop();

		// End flurry timed event
		IxtetorWifiApplication.getApplication().getFlurryUtilsClass().endTimedEvent("View Hotspot Detail Page");
		// Stop flurry session
		IxtetorWifiApplication.getApplication().getFlurryUtilsClass().onEndSession(this);
	}
	
	private void initNavBar() {
		nb = (NavigationBar) findViewById(R.id.nav_bar);
		nb.setBarTitle(getString(R.string.map_hotspot_detail));
		nb.setButtonWidth(IxtetorWifiApplication.getApplication().backButtonWidth);
		nb.setButtonHeight(IxtetorWifiApplication.getApplication().backButtonHeight);
		nb.setLeftBarButton("");

		// The existing comment marks index 0 as the back button, which closes the screen; any
		// other index is ignored.
		NavigationBar.NavigationBarListener nbl = new NavigationBar.NavigationBarListener() {

			@Override
			public void OnNavigationButtonClick(int which) {
				// 0 is the back button
				if (which == 0) {
					finish();
				}
			}
		};

		nb.setNavigationBarListener(nbl);
	}
	
	private void initWidget(){
		hotspotName = (TextView) findViewById(R.id.hotspot_name);
		hotspotAddress = (TextView) findViewById(R.id.address_hotspot);
		SSID = (TextView) findViewById(R.id.ssid_hotspot);
		btnFavoriteAdd = (Button) findViewById(R.id.btn_favorite_add);
		btnFavoriteDelete = (Button) findViewById(R.id.btn_favorite_remove);
		btnPlanRoute = (Button) findViewById(R.id.btn_route);
		
		mapTextView = (TextView)findViewById(R.id.map_text);
		// The map fragment is declared in the layout; its GoogleMap is fetched lazily in
		// setUpMapIfNeeded.
		mMapFragment = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.hotspot_detail_map));
		mMapLayout = (LinearLayout) findViewById(R.id.hotspot_detail_map_layout);
	}
	
	private void initData(){
		getHotspotInfo();
		setViewData();
		// Hides whichever favorite button does not apply, based on whether the hotspot is already
		// stored; the click handlers swap them later.
		boolean inFavAlready = ACNFavoriteManager.getInstance().exsistsFav(
				hotspotInfo);
		if (inFavAlready) {
			btnFavoriteAdd.setVisibility(View.GONE);
		} else {
			btnFavoriteDelete.setVisibility(View.GONE);
		}

	}
	
	private void initListener(){
		btnFavoriteAdd.setOnClickListener(favoriteAddListener);
		btnPlanRoute.setOnClickListener(planRouteListener);
		btnFavoriteDelete.setOnClickListener(favoriteDeleteListener);
	}

	private void getHotspotInfo() {
		Intent intent = getIntent();
		// Missing int extras default to 0; latitude and longitude arrive as text and are kept as
		// text.
		int id = intent.getIntExtra(ACNHotspotDatbase.FIELD_ID, 0);
		String latitude = intent.getStringExtra(ACNHotspotDatbase.FIELD_LATITUDE);
		String longtitude = intent
				.getStringExtra(ACNHotspotDatbase.FIELD_LONGTITUDE);
		int opId = intent.getIntExtra(ACNHotspotDatbase.FIELD_OPID, 0);
		String siteName = intent
				.getStringExtra(ACNHotspotDatbase.FIELD_HOTSPOT_NAME);
		String ssid = intent.getStringExtra(ACNHotspotDatbase.FIELD_HOTSPOT_SSID);
		int hotspotType = intent.getIntExtra(
				ACNHotspotDatbase.FIELD_HOTSPOT_TYPE, 0);
		String address = intent.getStringExtra(ACNHotspotDatbase.FIELD_ADDRESS);
		String zip = intent.getStringExtra(ACNHotspotDatbase.FIELD_ZIP);
		String city = intent.getStringExtra(ACNHotspotDatbase.FIELD_CITY);
		String country = intent.getStringExtra(ACNHotspotDatbase.FIELD_COUNTRY);
		String locationId = intent.getStringExtra(ACNHotspotDatbase.FIELD_LOCATIONID);
		hotspotInfo = new ACNHotspotInfo();
		hotspotInfo.setId(id);
		hotspotInfo.setLatitude(latitude);
		hotspotInfo.setLongtitude(longtitude);
		// Converts decimal degrees to integer microdegrees by truncation, e.g. "12.5" gives
		// 12500000; setUpMap and startPlanRoute divide by 1e6 to get back 12.5.
		GeoPoint point = new GeoPoint((int) (Double.parseDouble(latitude) * 1e6),
				(int) (Double.parseDouble(longtitude) * 1e6));
		hotspotInfo.setGeoPoint(point);
		hotspotInfo.setOpId(opId);
		hotspotInfo.setHotspotName(siteName);
		hotspotInfo.setHotspotSSID(ssid);
		hotspotInfo.setHotspotType(HotspotType
				.convertToHotspotType(hotspotType));
		hotspotInfo.setAddress(address);
		hotspotInfo.setZip(zip);
		hotspotInfo.setCity(city);
		hotspotInfo.setCountry(country);
		hotspotInfo.setLocationID(locationId);
	}

	private void setViewData() {
		SSID.setText(hotspotInfo.getHotspotSSID());
		hotspotName.setText(hotspotInfo.getHotspotName());
		// Turns the stored country code into a display name before it is shown.
		String country = IxtetorWifiApplication.getApplication().getServerDownloadManagerClass().countryCode2CountryName(hotspotInfo.getCountry());
		String city = hotspotInfo.getCity();
		// Capitalize the first letter of the city name
		if (!city.isEmpty()) {
			// Uppercases only the first character and leaves the rest as is, e.g. "berlin" becomes
			// "Berlin" and "nEW york" becomes "NEW york".
			city = new StringBuilder(
					String.valueOf(city.toUpperCase().charAt(0))).append(
					city.substring(1)).toString();
		}
		String address = hotspotInfo.getAddress();
		// Joins address, city and country with ", ". An empty city still keeps its separators,
		// giving "addr, , country".
		String detailAddress = new StringBuilder().append(address).append(", ")
				.append(city).append(", ").append(country).toString();
		hotspotAddress.setText(detailAddress);
		
		// Compares the text, so only a value written exactly as "0.0" counts. If either coordinate
		// matches, the map is hidden and routing is disabled.
		if(hotspotInfo.getLatitude().equals("0.0") || hotspotInfo.getLongtitude().equals("0.0")){
			mMapLayout.setVisibility(View.GONE);
			btnPlanRoute.setEnabled(false);
			mapTextView.setText(R.string.map_detail_no_gps_location);
		}
	}

	/**
	 * Fetches the GoogleMap from the fragment once and caches it in mMap. If the fragment returns
	 * null, nothing is drawn and mMap stays null, so a later call tries again. Once cached, each
	 * call adds another marker through setUpMap.
	 */
	private void setUpMapIfNeeded(ACNHotspotInfo hotspot) {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			mMap = mMapFragment.getMap();
			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				setUpMap(hotspot);
			}
		} else
			setUpMap(hotspot);
	}

	private void setUpMap(ACNHotspotInfo hotspot) {
		GeoPoint geoPoint = hotspot.getGeoPoint();
		// Converts the stored microdegrees back to degrees, so the marker sits at the truncated
		// position rather than at the raw extra text.
		double geoLatitude = geoPoint.getLatitudeE6() / 1E6;
		double geoLongitude = geoPoint.getLongitudeE6() / 1E6;
		LatLng latlng = new LatLng(geoLatitude, geoLongitude);
		mMap.addMarker(new MarkerOptions().position(latlng).icon(
				BitmapDescriptorFactory.fromResource(R.drawable.ic_map_search_item)));
		// Centers on the hotspot at MAP_ZOOM without animation.
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, MAP_ZOOM));
	}
	
	/**
	 * Picks between drawing the map and a no-map message based on the active network. No network
	 * hides the map; Wi-Fi draws it; mobile draws it unless the mobile data alert is on and
	 * ACNMapContext disallows map detail. Other network types draw nothing and leave the layout as
	 * it is. Any exception is printed, and the screen stays unchanged.
	 */
	private void checkNetwork() {
		try {
			connectivityManager = (ConnectivityManager) this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			activeNetInfo = connectivityManager.getActiveNetworkInfo();

			if (activeNetInfo != null) {
				if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					if (IxtetorWifiApplication.getApplication().getMobileDataAlert()) {
						if (ACNMapContext.getInstance().isCanUseMapToShowDetail()) {
							setUpMapIfNeeded(hotspotInfo);
						}else {
							mMapLayout.setVisibility(View.GONE);
							mapTextView.setText(R.string.map_detail_no_map);
						}
					} else {
						setUpMapIfNeeded(hotspotInfo);
					}
				} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					setUpMapIfNeeded(hotspotInfo);
				}
			} else {
				mMapLayout.setVisibility(View.GONE);
				mapTextView.setText(R.string.map_detail_no_map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The result of addFavorite picks the reaction: 1 swaps the buttons silently, 2 swaps them and
	 * shows the success toast, and 0 shows the failure toast and keeps the add button. Any other
	 * value changes nothing.
	 */
	private View.OnClickListener favoriteAddListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int flag = ACNFavoriteManager.getInstance().addFavorite(hotspotInfo);
			if (flag == 1) {
				btnFavoriteAdd.setVisibility(View.GONE);
				btnFavoriteDelete.setVisibility(View.VISIBLE);
			} else if(flag == 0){
				Toast.makeText(
						ACNHotspotDetailActivity.this,
						ACNHotspotDetailActivity.this
								.getString(R.string.map_fav_add_failed_notice),
						Toast.LENGTH_SHORT).show();
			} else if (flag == 2) {
				btnFavoriteAdd.setVisibility(View.GONE);
				btnFavoriteDelete.setVisibility(View.VISIBLE);
				Toast.makeText(
						ACNHotspotDetailActivity.this,
						ACNHotspotDetailActivity.this
								.getString(R.string.map_fav_add_success_notice),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Removal goes through a confirmation dialog; the buttons change only after the user confirms
	 * and the deletion succeeds.
	 */
	private View.OnClickListener favoriteDeleteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showDeleteDialog(
					getString(R.string.map_fav_delete_confirm),
					hotspotInfo);

		}
	};

	private View.OnClickListener planRouteListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Reads the network again at click time, so the choice reflects the current connection
			// rather than the one seen in onCreate; this relies on connectivityManager set by
			// checkNetwork.
			activeNetInfo = connectivityManager.getActiveNetworkInfo();

			// With no active network, an OK dialog explains this and no route is started. Network
			// types other than mobile and Wi-Fi do nothing.
			if (activeNetInfo != null) {
				if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					if (IxtetorWifiApplication.getApplication().getMobileDataAlert()) {
						// On mobile with the alert on, the dialog is skipped once the preference
						// says the choice was remembered. With the alert off, routing starts at
						// once.
						if (!mPreferences.getRemember3GOnMap()) {
							new DialogUtils(ACNHotspotDetailActivity.this).show3gDialog(
									getString(R.string.main_app_name),
									getString(R.string.map_use_3g_notice),
									use3gYesListener, use3gNoListener);
						} else {
							startPlanRoute();
						}
					} else {
						startPlanRoute();
					}
				} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					startPlanRoute();
				}
			} else {
				new DialogUtils(ACNHotspotDetailActivity.this).showOkDialog(
						getString(R.string.main_app_name),
						getString(R.string.map_no_active_network), noNetworkListener);
			}
		}
	};

    /**
     * On a new thread, takes the last known GPS fix, falls back to the network provider, and then
     * starts the maps activity. If the location manager, hotspot or geo point is null, nothing
     * happens.
     */
    private void startPlanRoute(){
		new Thread(){
			@Override
			public void run(){
				LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				if(locationManager != null){
					Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if(location == null){
						location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					}
					if (hotspotInfo != null) {
						GeoPoint destPoint = hotspotInfo.getGeoPoint();
						if (destPoint != null) {
							double destLati = destPoint.getLatitudeE6() / 1e6;
							double destLong = destPoint.getLongitudeE6() / 1e6;
							StringBuilder urlString = new StringBuilder();
							// With a known position, the URL carries both the source and
							// destination coordinates; without one, it carries only the hotspot's
							// coordinates. Both forms add the device language as the hl parameter.
							if(location != null) {
								double srcLati = location.getLatitude();
								double srcLong = location.getLongitude();
								urlString.append("http://maps.google.com/maps?f=d&source=s_d");
								urlString.append("&saddr=");
								urlString.append(Double.toString(srcLati));
								urlString.append(",");
								urlString.append(Double.toString(srcLong));
								urlString.append("&daddr=");
								urlString.append(Double.toString(destLati));
								urlString.append(",");
								urlString.append(Double.toString(destLong));
								// Example: a source of 1.0,2.0 and a destination of 12.5,3.25 give
								// saddr=1.0,2.0 and daddr=12.5,3.25, since Double.toString writes
								// each value in its short decimal form.
								urlString.append("&hl="+Locale.getDefault().getLanguage());
							}else{
								urlString.append("http://maps.google.com/maps?mrt=loc&q=");
								urlString.append(Double.toString(destLati));
								urlString.append(",");
								urlString.append(Double.toString(destLong));
								urlString.append("&hl="+Locale.getDefault().getLanguage());
							}
							String url = urlString.toString();
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							i.addFlags(0);
							// Names a specific activity class in the maps package, so the URL is
							// not offered to other handlers.
							i.setClassName("com.google.android.apps.maps",
									"com.google.android.maps.MapsActivity");
							startActivity(i);
						}
					}
				}
			}
			
		}.start();
    }


	DialogInterface.OnClickListener use3gYesListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			// if confirm is enable, when click yes, show confirmation dialog
			if(ACNConfigDb.getInstance().getValueForKey("MapDoubleConfirm").equalsIgnoreCase("true")){
				new DialogUtils(ACNHotspotDetailActivity.this).showOkCancelDialog(
						getString(R.string.main_app_name),
						getString(R.string.map_use_3g_confirm), 
						cinfirm3gYesListener,
						cinfirm3gNoListener);
			}else {
				startPlanRoute();
			}
		}
	};
	
	DialogInterface.OnClickListener use3gNoListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			 // No does not start routing; it only records the negative answer through the
			 // application.
			 IxtetorWifiApplication.getApplication().saveMobileDataAlertForNegativeButton();
		}
	};
	
	
	DialogInterface.OnClickListener cinfirm3gYesListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			startPlanRoute();			
		}
	};
	
	
	/**
	 * Declining the second confirmation does nothing, so no route is planned.
	 */
	DialogInterface.OnClickListener cinfirm3gNoListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
		}
	};
	
	

	/**
	 * Acknowledging the no-network dialog takes no further action.
	 */
	DialogInterface.OnClickListener noNetworkListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
		}
	};

	/**
	 * show delete favorite dialog
	 */
	private void showDeleteDialog(String msg, final ACNHotspotInfo hotspotInfo) {
		// Here hotspotInfo is the final parameter captured by the listener; the only caller passes
		// the field, so both refer to the same object.
		DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				boolean flag = ACNFavoriteManager.getInstance().deleteFavorite(
						hotspotInfo);
				// On success the buttons swap back so the hotspot can be added again; on failure
				// they stay as they are and only a toast appears.
				if (flag) {
					new DialogUtils(ACNHotspotDetailActivity.this).showToast(R.string.map_fav_remove_success);
					btnFavoriteAdd.setVisibility(View.VISIBLE);
					btnFavoriteDelete.setVisibility(View.GONE);
				} else {
					new DialogUtils(ACNHotspotDetailActivity.this).showToast(R.string.map_fav_remove_failed);
				}
			}
		};

		DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		};
		new DialogUtils(ACNHotspotDetailActivity.this).showOkCancelDialog(
				getString(R.string.main_app_name), msg, yesListener, noListener);
	}

}
