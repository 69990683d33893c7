/*
 * Shows one day's data traffic on a Google map, with one marker per recorded location. onCreate
 * reads the launching Intent, which carries either a "today" extra or a serialized
 * ACNDataUsageInfo. It then sets up the navigation bar, finds the map fragment and builds the
 * markers. setUpMap asks DataUsageManager for today's GPS-tagged traffic or for the traffic of the
 * info's day, labels each marker with mobile and Wi-Fi totals, and centres the camera on the last
 * point placed. onStart and onStop open and close a timed analytics event for the page.
 */
package com.ixtetor.wifi.android.datausage.ui.map;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixtetor.ui.widget.NavigationBar;
import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.datausage.data.ACNDataUsageInfo;
import com.ixtetor.wifi.android.datausage.data.DataTrafficItem;
import com.ixtetor.wifi.android.datausage.data.DataUsageManager;
import com.ixtetor.wifi.android.utils.DisplayUtils;
import com.ixtetor.wifi.lib.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Date;
import java.util.List;

public class ACNDataUsageMapActivity extends FragmentActivity 
{
	/**
	 * Null until setUpMapIfNeeded gets it from the fragment; setUpMap assumes it is set.
	 */
	private GoogleMap mMap;
    /**
     * Set only when the "today" extra is absent; setUpMap then reads its day.
     */
    private ACNDataUsageInfo dataUsageInfo;
    /**
     * Only whether this extra is present is used; its content is never read.
     */
    private String today;   
    /**
     * Zoom level used for the single camera move at the end of setUpMap.
     */
    private  float MAP_ZOOM = 11;
    private NavigationBar nb;
    private SupportMapFragment mMapFragment;
	
    
	private void initNavBar()
    {
    	nb = (NavigationBar) findViewById(R.id.nav_bar);
		nb.setBarTitle(getString(R.string.data_usage_traffic_map));
		nb.setButtonWidth(IxtetorWifiApplication.getApplication().backButtonWidth);
		nb.setButtonHeight(IxtetorWifiApplication.getApplication().backButtonHeight);
        nb.setLeftBarButton("");
        
        NavigationBar.NavigationBarListener nbl = new NavigationBar.NavigationBarListener(){
			// Button index 0 closes the page.
			public void OnNavigationButtonClick(int which){
				if(which == 0)
					finish();
			}
        };
        nb.setNavigationBarListener(nbl);
    }
   
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
  
        setContentView(R.layout.datausage_map);
        
        Intent intent = getIntent();
        today = intent.getStringExtra("today");       
        
        //if the query day is not today, the day comes from the passed usage info
        if(today == null)
        {
        	dataUsageInfo = (ACNDataUsageInfo) intent.getSerializableExtra("dataUsageInfo");
        }
        
        // The navigation bar comes first, then the map; both look up views in the layout set
        // above.
        initNavBar();  
        initMapView();
    }
    
    @Override
	protected void onStart() 
    {
		super.onStart();
		
		// The session starts before the timed event, and onStop ends them in reverse order.
		IxtetorWifiApplication.getApplication().getFlurryUtilsClass().onStartSession(this);
		IxtetorWifiApplication.getApplication()
                .getFlurryUtilsClass()
                .logEvent( "View Traffic Map Page", true );      
	}

    @Override
    protected void onStop() 
    {	
        super.onStop();
        
        IxtetorWifiApplication.getApplication()
		   	.getFlurryUtilsClass().endTimedEvent("View Traffic Map Page"); 
		
        IxtetorWifiApplication.getApplication().getFlurryUtilsClass().onEndSession(this);
    }
    
    private void initMapView()
    {
    	mMapFragment = ((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.datausage_mapview));
    	
    	setUpMapIfNeeded(); 
    }
    
    private void setUpMapIfNeeded()
    {
    	// Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) 
        {
            // getMap can return null, and then no markers are added and the camera does not move.
            mMap = mMapFragment.getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null)
            {
                setUpMap();
            }
        } else 
        {
            setUpMap();
        }
    }
    
    private void setUpMap() 
    {
    	ACNDataUsageInfoWindowAdapter infoWindowAdapter = new ACNDataUsageInfoWindowAdapter();
    	mMap.setInfoWindowAdapter(infoWindowAdapter);
    	
    	BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_search_item);
    	// Stays at (0,0) when there are no points, so the placeholder marker and the camera land
    	// there. Otherwise each loop pass overwrites it, and the camera ends on the last point.
    	LatLng cllatLng = new LatLng(0d,0d);
    	List<DataTrafficItem> pointList;
    	if(today != null)
    	{
    		pointList = DataUsageManager.getInstance().gatherTodayTrafficByGPS();	
    	}
    	else
    	{
    		Date day = dataUsageInfo.getDay();
    		pointList = DataUsageManager.getInstance().queryTrafficMapByDay(day);
    	}

    	
        if(pointList != null && pointList.size() > 0)
        {
        	for (DataTrafficItem point : pointList) 
            {    
        		// Each total is received plus sent, turned into a string and formatted by
        		// DisplayUtils with a two-decimal pattern.
        		String mobileDataFormat = DisplayUtils.formatDataSizeAndUnit(String.valueOf(point.getMobileReceived() + point.getMobileSent()), "#.00");
        		String wifiDataFormat =  DisplayUtils.formatDataSizeAndUnit(String.valueOf(point.getWiFiReceived() + point.getWiFiSent()), "#.00");
        		// Coordinates are stored as integers in millionths of a degree; for example
        		// 39904200 becomes 39.9042.
        		cllatLng = new LatLng(point.getLatitude()/1000000.0, point.getLongitude()/1000000.0);        		
        		String title = "2G/3G : "+ mobileDataFormat +"     Wi-Fi : " + wifiDataFormat;               
                mMap.addMarker(new MarkerOptions()
                .position(cllatLng)
                .title(title)
                .icon(bitmap));
            }
        }
        else {
        	// With no data, a single zero-traffic marker is still placed.
        	String title = "2G/3G : 0M     Wi-Fi : 0M";        	
           mMap.addMarker(new MarkerOptions()
              .position(cllatLng)
              .title(title)
              .icon(bitmap));
            
		}

        
        // Moves without animation to the position chosen above.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(cllatLng, MAP_ZOOM));	           
    }
    
    
}
