/*
 * Drives the hotspot map and list screens: it finds the user's position, searches the hotspots
 * stored on the device, and switches between map and list views. To find the user,
 * locateUserLocation registers myLocListener on the GPS and network providers and starts a
 * timeout. The first fix stores the location, runs a nearby search, centers the map and stops
 * updates. A keyword search runs on a worker thread and returns to the UI thread to draw results
 * through the abstract showHotspots. The search panel is filled from the last stored search, and
 * the country and city pickers report back through onActivityResult; subclasses must call
 * initTopView and initSearchView before initButtons.
 */
package com.ixtetor.wifi.android.map.search;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.map.ACNHotspotListActivity;
import com.ixtetor.wifi.android.map.ACNMapActivity;
import com.ixtetor.wifi.android.map.ACNMapContext;
import com.ixtetor.wifi.android.map.data.ACNHotspotInfo;
import com.ixtetor.wifi.android.map.data.ACNLocationType;
import com.ixtetor.wifi.android.map.data.HotspotType;
import com.ixtetor.wifi.android.map.download.ACNServerDownloadManager;
import com.ixtetor.wifi.android.settings.ACNSharedPreferences;
import com.ixtetor.wifi.android.utils.DialogUtils;
import com.ixtetor.wifi.android.utils.PhoneBookUtils;
import com.ixtetor.wifi.database.ACNConfigDb;
import com.ixtetor.wifi.lib.R;
import com.ixtetor.wifi.utility.ACNUtility;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public abstract class ACNHotspotViewer extends FragmentActivity {
    private static final String TAG = ACNHotspotViewer.class.getSimpleName();
    
    /**
     * Created while the activity is constructed, so it posts to the main thread's looper; the
     * location timeout runnable is queued here.
     */
    protected Handler mViewHandler = new Handler();
    
    private ACNSharedPreferences mPreferences;
    
    /**
     * Assigned in onCreate, so every location method below may only run after onCreate.
     */
    LocationManager locManager;
    
    /**
     * Counted in whole minutes: loadHotspotData truncates the age of the stored fix to minutes and
     * relocates only when the result is above this value.
     */
    private static final long LOCATE_DURATION = 1;
    /**
     * Milliseconds that locateUserLocation waits for a fix before giving up and stopping updates.
     */
    public static final int MAX_GPS_REQUEST_TIME = 7000;
    
    /**
     * Request codes for the system location settings screen, kept apart from the picker codes and
     * the 0 used by showMap/showList, so onActivityResult can tell the replies apart.
     */
    protected static final int NO_LOCATION_SERVICE = 973;
    protected static final int NO_GPS_SERVICE = 134;
  //Search Page search
    public LinearLayout searchHotspotLayout;
    public EditText keyword;
    public TextView countryTextView;
    public TextView cityTextView;
    public Spinner locationTypeSpinner;
    public Button managerBtn;
    public Button searchBtn;
    public TextView downloadNum;

    private LinearLayout searchBackground;
    private ImageView emptyBackground;

    /**
     * Request codes for the country and city pickers; onActivityResult matches on them to know
     * which text view to update.
     */
    public final static int REQUEST_CODE_COUNTRY = 100;
    public final static int REQUEST_CODE_CITY = 200;
    /**
     * Bundle keys: the REQUEST_ keys carry the current values to the pickers and the RESPONSE_
     * keys carry the chosen value back.
     */
    public final static String REQUEST_COUNTRY = "request_country";
    public final static String REQUEST_CITY = "request_city";
    public final static String RESPONSE_COUNTRY = "response_country";
    public final static String RESPONSE_CITY = "response_city";
    
    /**
     * Remembered country display name and city from the last search, set by
     * loadLastSearchCondition and read when the panel is refilled; an empty value means the first
     * downloaded entry is used.
     */
    public  String countrySelectedValue;
    public String citySelectedValue;
    public ACNLocationType typeSelectedValue;
    
    /**
     * Only one of each dialog is shown at a time; null or a dismissed dialog means none is open,
     * and onStop closes whichever is still showing.
     */
    private Dialog gpsProgressDialog;
    private Dialog searchProgressDialog;
    private Dialog searchNearByProgressDialog;

    /** top Bar **/
    private ImageView btnTopbarBack;
    private ImageView btnTopbarFavorite;
    private ImageView btnTopBarDownload;
    protected ImageView btnTopbarSearch;
    public ImageView btnTopbarMap;
    public ImageView btnTopbarList;

    /**
     * Last fix received by myLocListener; it is only written here and in onLocationChanged.
     */
    Location gpsLocation;
    /**
     * Shared by both providers, so one removeUpdates call on it stops GPS and network updates
     * together.
     */
    LocationListener myLocListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onLocationChanged(Location location) {

            // A fix arrived, so the locating dialog goes away; setting it to null also keeps the
            // timeout runnable from showing the cannot-locate alert later.
            if (gpsProgressDialog != null && gpsProgressDialog.isShowing()) {
                gpsProgressDialog.dismiss();
                gpsProgressDialog = null;
            }

            gpsLocation = location;

            // Saving the fix lets loadHotspotData reuse it on a later visit instead of locating
            // again.
            IxtetorWifiApplication app = (IxtetorWifiApplication)getApplication();
            app.getAppData().setUserLocation(location);
            
            // Converts degrees to the integer microdegrees GeoPoint expects; for example latitude
            // 31.2304 becomes 31230400, with any finer part truncated toward zero.
            GeoPoint gpsPoint = new GeoPoint((int) (gpsLocation.getLatitude() * 1e6), (int) (gpsLocation.getLongitude() * 1e6));
            
            // On the first map visit with no country database downloaded, the user is offered the
            // download screen once instead of a nearby search that could find nothing; the flag is
            // then cleared so later fixes search normally.
            Boolean fristEnterMap = mPreferences.getFirstEnterMap();
            List<String> countryList = IxtetorWifiApplication.getApplication().getLocalDownloadManagerClass().getCountry();
            if((countryList.size() == 0) && fristEnterMap){
                alertNoHotspotFoundDialog(R.string.main_download_hotspot_database_alert);
                mPreferences.saveFirstEnterMap(false);
            }else{
                searchNearbyHotspotsAndShow(gpsPoint);
            }
            // Only the first fix is handled; without this the listener would keep firing on the
            // 5-minute, 100-metre schedule and search again each time.
            locManager.removeUpdates(ACNHotspotViewer.this.myLocListener);
            // The map is centered even when the download alert was shown instead of a search.
            moveToLocation(gpsPoint, true);
            
        }

    };

    /**
     * Attached to the cancelable locating dialog, so backing out of it stops location updates; the
     * timeout runnable then finds the dialog not showing and shows no alert.
     */
    public DialogInterface.OnCancelListener cancelQueryGPS = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface arg0) {
            locManager.removeUpdates(myLocListener);
        }
    };

    /**
     * Guards onSearch against starting a second worker while one runs; it is set on the UI thread
     * and cleared on the worker thread.
     */
    private boolean isSearching = false;

    /**
     * When a country is chosen in a spinner, looks up its cached cities and puts the first one in
     * the city view.
     */
    AdapterView.OnItemSelectedListener countryItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Spinner spinner = (Spinner) parent;
            String countryName = (String) spinner.getItemAtPosition(position);
            autoChangeCityWhenChangeCountry(countryName);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * While true, the top-bar search button does nothing; it is only read in this class.
     */
    protected boolean searchFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        locManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        // Preferences hold the first-map-visit flag and the remembered mobile-data choice used
        // below.
        mPreferences = IxtetorWifiApplication.getApplication().getSharedPreferencesClass();
        
    }

    /**
     * Needs at least one provider enabled; otherwise it asks the user to open the location
     * settings, and the result comes back to onActivityResult with NO_LOCATION_SERVICE.
     */
    public void locateUserLocation() {
        boolean gpsEnabled =  locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean wifiEnabled = locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        
        if (!gpsEnabled  && !wifiEnabled) {
            showLocationServiceIsOffAlert();
        } else {

            // The last argument makes the dialog cancelable, with cancelQueryGPS stopping updates
            // when it is cancelled.
            gpsProgressDialog = ProgressDialog.show(this, null, getString(R.string.map_locating_position), true, true, cancelQueryGPS);
            
            // Updates are limited to one every 300000 ms (5 minutes) and after 100 metres of
            // movement, but the listener removes itself after the first fix anyway.
            locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5 * 60 * 1000, 100, myLocListener);
            locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5 * 60 * 1000, 100, myLocListener);
            // Starts the 7000 ms deadline that ends the locating attempt if no fix has arrived by
            // then.
            dismissGpsProgressDialogAfterTimeout();
        }
        
        
    }

    /**
     * Shown when both providers are off; Cancel just closes the dialog.
     */
    private void showLocationServiceIsOffAlert() {

        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

                // The request code makes onActivityResult check both providers again and retry
                // locating if either is now on.
                startActivityForResult(myIntent, NO_LOCATION_SERVICE);

            }
        };

        DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                return;
            }
        };

        new DialogUtils(this).showOkCancelDialog(getString(R.string.main_app_name), getString(R.string.map_no_location_service), yesListener, noListener);

    }

    /**
     * After MAX_GPS_REQUEST_TIME, updates are always removed, but the alert only appears if the
     * locating dialog is still showing, which means no fix came and the user did not cancel.
     */
    private void dismissGpsProgressDialogAfterTimeout() {

        mViewHandler.postDelayed(new Runnable() {
            public void run() {
                locManager.removeUpdates(myLocListener);
                if (gpsProgressDialog != null && gpsProgressDialog.isShowing()) {
                    gpsProgressDialog.dismiss();
                    gpsProgressDialog = null;

                    showCannotGetLocationAlert();
                }
            }
        }, MAX_GPS_REQUEST_TIME);

    }

    /**
     * Picks the message by GPS state: with GPS off, the user can jump to settings
     * (NO_GPS_SERVICE); with GPS on but no fix, only an OK notice is shown.
     */
    private void showCannotGetLocationAlert() {

        DialogInterface.OnClickListener gpsYesListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

                startActivityForResult(myIntent, NO_GPS_SERVICE);

            }
        };

        DialogInterface.OnClickListener gpsNoListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                return;
            }
        };

        DialogInterface.OnClickListener otherYesListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                return;

            }
        };

        if (!locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            new DialogUtils(this).showOkCancelDialog(getString(R.string.main_app_name), getString(R.string.map_please_turn_on_gps), gpsYesListener,
                    gpsNoListener);
        } else {
            new DialogUtils(this).showOkDialog(getString(R.string.main_app_name), getString(R.string.map_can_not_get_position), otherYesListener);
        }
    }

    /**
     * Reports the full match count, then draws the returned points with fit set to true so the
     * view can frame the results.
     */
    protected void showSearchResult(int totalRecords, final List<ACNHotspotInfo> lastSearchPoints) {
        // Counts below 1 use the singular-style message with 0; for example totalRecords 0 gives
        // the 0/1 message with 0, 1 gives it with 1, and 7 gives the plural message with 7.
        if (totalRecords < 1) {
            Toast.makeText(ACNHotspotViewer.this, getString(R.string.f_map_0_1_record_found, 0), Toast.LENGTH_SHORT).show();
        } else if (totalRecords == 1) {
            Toast.makeText(ACNHotspotViewer.this, getString(R.string.f_map_0_1_record_found, totalRecords), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(ACNHotspotViewer.this, getString(R.string.f_map_n_records_found, totalRecords), Toast.LENGTH_SHORT).show();

        }
        showHotspots(lastSearchPoints, true);
    }

    /**
     * Runs the count and the search on a worker thread; the two queries may differ, since the
     * count drives the message while the list is what gets drawn.
     */
    protected void onSearch(final String keyword, final String countryCode, final String cityName, final ACNLocationType type) {

        // A tap while a search is running is ignored rather than queued.
        if (isSearching) {
            return;
        }

        isSearching = true;

        // Not cancelable, so the user waits until the worker posts back and dismisses it.
        searchProgressDialog = ProgressDialog.show(this, null, getString(R.string.map_searching), true, false, null);

        new Thread(new Runnable() {

            @Override
            public void run() {

                // Both database queries run off the UI thread; only the results are passed to the
                // UI runnable, through final locals.
                final int totalRecords = ACNHotspotInfoManager.getInstance().getMatchedHotspotsNum(keyword, countryCode, cityName, type);
                final List<ACNHotspotInfo> lastSearchPoints = ACNHotspotInfoManager.getInstance().searchHotspots(keyword, countryCode, cityName, type);
                // The first result becomes the stored map center, so a later map screen can open
                // on it; a result without coordinates leaves the old center.
                if( lastSearchPoints!= null && lastSearchPoints.size() > 0) {
                    ACNHotspotInfo firstPoint = lastSearchPoints.get(0);
                    if( firstPoint.getGeoPoint() != null  ) {
                        ACNHotspotInfoManager.getInstance().setLastMapCenter(firstPoint.getGeoPoint());
                    }
                }

                // Dialogs, toasts and views may only be touched on the UI thread, so the results
                // are handed back here.
                ACNHotspotViewer.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (searchProgressDialog != null && searchProgressDialog.isShowing()) {
                            searchProgressDialog.dismiss();
                            searchProgressDialog = null;
                        }

                        showSearchResult(totalRecords, lastSearchPoints);
                        // The search panel stays open after an empty search so the user can change
                        // the terms.
                        if (totalRecords > 0) {
                            closeSearchLayout();
                        }
                    }

                });
                // Runs on the worker right after posting, so the flag may clear before the UI
                // runnable has shown the results.
                isSearching = false;

            }
        }).start();

    }
    
    /**
     * A null point does nothing. Otherwise it swaps the locating dialog for a nearby-search
     * dialog, fetches surrounding hotspots on a worker thread, then reports and draws them on the
     * UI thread.
     */
    protected void searchNearbyHotspotsAndShow(final GeoPoint gpsPoint) {
        
        if (gpsPoint != null) {

            // Posted because this method is also called from location callbacks and
            // loadHotspotData, and the dialogs must be changed on the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    if (gpsProgressDialog != null && gpsProgressDialog.isShowing()) {
                        gpsProgressDialog.dismiss();
                        gpsProgressDialog = null;
                    }
                    searchNearByProgressDialog = ProgressDialog.show(ACNHotspotViewer.this, null, getString(R.string.map_search_nearby), true, false, null);
                }
            });

            new Thread(new Runnable() {

                @Override
                public void run() {

                    // The nearby query runs off the UI thread; its list may be null, which the UI
                    // step handles.
                    final List<ACNHotspotInfo> itemList = ACNHotspotInfoManager.getInstance().getSurroundingGeoPoints(gpsPoint);

                    

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // With no nearby hotspots the user is offered the download screen
                            // instead of a count message.
                            if(itemList == null || itemList.size() == 0) {
                                alertNoHotspotFoundDialog(R.string.main_download_hotspot_database_alert);
                            } else {
                                // The empty case is handled above, so this branch covers exactly
                                // one result and passes the literal 1.
                                if (itemList.size() <= 1) {
                                    Toast.makeText(ACNHotspotViewer.this, getString(R.string.f_map_0_1_record_found, 1), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(ACNHotspotViewer.this, getString(R.string.f_map_n_records_found, itemList.size()), Toast.LENGTH_SHORT)
                                            .show();

                                }
                            }
                            
                            // Called even for a null or empty list, with fit false so the view
                            // keeps the position set by moveToLocation.
                            showHotspots(itemList, false);

                            // The dialog is cleared after the results are drawn; it is set to null
                            // even if onStop already dismissed it.
                            if (searchNearByProgressDialog != null && searchNearByProgressDialog.isShowing()) {
                                searchNearByProgressDialog.dismiss();
                            }
                            searchNearByProgressDialog = null;

                        }
                    });

                }
            }).start();

        }

    }
    
    /**
     * Shows a single OK dialog with the given message resource; OK only closes it.
     */
    protected void showSearchLess3Dialog(int msg) {
        
        
        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
               return;
            }
        };
        new DialogUtils(this).showOkDialog(getString(R.string.main_app_name), getString(msg), yesListener);
        
    }

    /**
     * Chooses map or list. With no Play services, no active network, a network that is neither
     * mobile nor Wi-Fi, or any exception, it falls back to the list. Wi-Fi always goes to the map;
     * mobile data may first ask the user.
     */
    protected void checkNetworkAndShowMap() {

        if (!isGooglePlayAvailable()) {
            showList();
        } else {
            try {

                ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                // A null NetworkInfo means there is no active connection, so the list is used.
                if (activeNetInfo != null) {
                    if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        // If the app's mobile-data alert is off, or the user already chose to
                        // remember the mobile-data answer, the map opens without asking.
                        if (IxtetorWifiApplication.getApplication().getMobileDataAlert()) {
                            if (!mPreferences.getRemember3GOnMap()) {

                                // With the config value "ConfirmOnlyWhenRoaming" set to true, the
                                // question is only asked while roaming; for any other value it is
                                // asked on every mobile connection.
                                if (ACNConfigDb.getInstance().getValueForKey("ConfirmOnlyWhenRoaming").equalsIgnoreCase("true")) {

                                    TelephonyManager telManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                                    boolean isRoaming = telManager.isNetworkRoaming();
                                    if (isRoaming) {
                                        new DialogUtils(this).show3gDialog(getString(R.string.main_app_name), getString(R.string.map_use_3g_notice),
                                                use3gYesListener, use3gNoListener);
                                    } else {
                                        showMap();
                                    }

                                } else {

                                    new DialogUtils(this).show3gDialog(getString(R.string.main_app_name), getString(R.string.map_use_3g_notice),
                                            use3gYesListener, use3gNoListener);

                                }
                            } else {
                                showMap();
                            }
                        } else {

                            showMap();

                        }
                    } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {

                        showMap();

                    } else {
                        showList();
                    }
                } else {
                    showList();
                }

            } catch (Exception e) {
                // Any failure while reading connectivity, telephony or config state falls back to
                // the list screen.
                e.printStackTrace();
                showList();
            }

        }
    }

    /**
     * Accepting the mobile-data notice: when "MapDoubleConfirm" is true a second confirm dialog is
     * shown, otherwise the map opens and the acceptance is recorded.
     */
    DialogInterface.OnClickListener use3gYesListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            if (ACNConfigDb.getInstance().getValueForKey("MapDoubleConfirm").equalsIgnoreCase("true")) {
                new DialogUtils(ACNHotspotViewer.this).showOkCancelDialog(getString(R.string.main_app_name), getString(R.string.map_use_3g_confirm),
                        cinfirm3gYesListener, cinfirm3gNoListener);
            } else {
                showMap();
                // Records that the user accepted, and lets the map be used to show hotspot
                // details.
                IxtetorWifiApplication.getApplication().saveIfHasClickedOkButton(true);
                ACNMapContext.getInstance().setCanUseMapToShowDetail(true);
            }
        }
    };

    /**
     * Declining goes to the list, turns off map details and stores the negative answer with the
     * application.
     */
    DialogInterface.OnClickListener use3gNoListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            showList();
            ACNMapContext.getInstance().setCanUseMapToShowDetail(false);
            IxtetorWifiApplication.getApplication().saveMobileDataAlertForNegativeButton();
        }
    };

    /**
     * Second confirmation accepted: same effect as a single-step yes in use3gYesListener.
     */
    DialogInterface.OnClickListener cinfirm3gYesListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            showMap();
            IxtetorWifiApplication.getApplication().saveIfHasClickedOkButton(true);
            ACNMapContext.getInstance().setCanUseMapToShowDetail(true);
        }
    };

    /**
     * Second confirmation declined: list view, no map details; unlike use3gNoListener, no answer
     * is saved.
     */
    DialogInterface.OnClickListener cinfirm3gNoListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            showList();
            ACNMapContext.getInstance().setCanUseMapToShowDetail(false);
        }
    };

    /**
     * Listener for the OK-only no-network dialog; OK just closes it.
     */
    DialogInterface.OnClickListener noNetworkListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
        }
    };

    /**
     * Does nothing when already on the map activity; otherwise it opens the map class that the
     * application provides.
     */
    protected void showMap() {
        if (!(this instanceof ACNMapActivity)) {
            Intent intent = new Intent(this, IxtetorWifiApplication.getApplication().getMapActivityClass());

            // CLEAR_TOP reuses an existing map activity in the back stack and closes the
            // activities above it, rather than stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ACNMapContext.getInstance().setCanUseMapToShowDetail(true);
            // Request code 0 matches none of the codes handled in onActivityResult, so the
            // returned result has no effect here.
            this.startActivityForResult(intent, 0);
        }
    }

    /**
     * Mirrors showMap for the list screen, and is skipped when this activity is already the list
     * activity.
     */
    protected void showList() {
        if (!(this instanceof ACNHotspotListActivity)) {
            
            final Intent intent = new Intent(this,IxtetorWifiApplication.getApplication().getHotspotListActivityClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                
            ACNHotspotViewer.this.startActivityForResult(intent, 0);

        }
    }

    /**
     * Any status other than SUCCESS, including states the user could resolve, counts as
     * unavailable, so checkNetworkAndShowMap goes to the list.
     */
    private boolean isGooglePlayAvailable() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());

        if (status == ConnectionResult.SUCCESS) {
            // Google Play Services are available
            return true;
        } else {
            return false;

        }
    }

    /**
     * Returns a new list without entries placed at zero coordinates; the passed list is not
     * changed, and null gives null.
     */
    public List<ACNHotspotInfo> filterLastSearchPoints(List<ACNHotspotInfo> list){
        List<ACNHotspotInfo> hotspotInfoList;
        if(list == null ){
            hotspotInfoList = null;
        }else{
            hotspotInfoList = new ArrayList<ACNHotspotInfo>();
            hotspotInfoList.addAll(list);
            Iterator<ACNHotspotInfo> iterator = hotspotInfoList.iterator();
            while(iterator.hasNext()) {
                ACNHotspotInfo hotspotInfo =iterator.next();
                // Coordinates are compared as strings; an entry is kept only if neither equals
                // "0.0". For example latitude "0.0" with longitude "12.5" is removed, while "0.00"
                // would be kept.
                if(!hotspotInfo.getLatitude().equals("0.0") && !hotspotInfo.getLongtitude().equals("0.0")){
                }else{
                    iterator.remove();
                }
            }
        }
        return hotspotInfoList;
    }

   /**
    * Closes open progress dialogs when the activity is no longer visible; background workers may
    * still post back later and find the fields null.
    */
   @Override
    protected void onStop() {
        super.onStop();

        if (gpsProgressDialog != null && gpsProgressDialog.isShowing()) {
            gpsProgressDialog.dismiss();
            gpsProgressDialog = null;
        }

        if (searchNearByProgressDialog != null && searchNearByProgressDialog.isShowing()) {
            searchNearByProgressDialog.dismiss();
        }
        // Set to null unconditionally, matching the nearby-search UI step.
        searchNearByProgressDialog = null;

        if (searchProgressDialog != null && searchProgressDialog.isShowing()) {
            searchProgressDialog.dismiss();
            searchProgressDialog = null;
        }

    }
   /**
    * Handles replies from the location settings screen and from the country and city pickers.
    */
   @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == NO_LOCATION_SERVICE) {
            
            boolean gpsEnabled =  locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean wifiEnabled = locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            
            // Locating restarts only if the user turned on at least one provider; otherwise
            // nothing more happens.
            if(gpsEnabled || wifiEnabled ) {
                locateUserLocation();
            }

        } else if (requestCode == NO_GPS_SERVICE) {
            boolean gpsEnabled =  locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // This request came from the GPS-off alert, so only GPS being on triggers another
            // attempt.
            if(gpsEnabled ) {
                locateUserLocation();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            // Picker results are applied only on RESULT_OK; a missing extras bundle leaves temp
            // null, which clears the city text.
            if (requestCode == REQUEST_CODE_CITY) {
                if (resultCode == RESULT_OK) {
                    String temp = null;
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        temp = bundle.getString(RESPONSE_CITY);
                    }
                    cityTextView.setText(temp);
                }

            } else if (requestCode == REQUEST_CODE_COUNTRY) {
                if (resultCode == RESULT_OK) {
                    // The old country is read before it is replaced, so the code can tell whether
                    // the selection changed.
                    String countryValue = (String) countryTextView.getText();
                    String temp = null;
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        temp = bundle.getString(RESPONSE_COUNTRY);
                    }
                    countryTextView.setText(temp);

                    // A new country reloads its cities and shows the first one; the same country
                    // restores the remembered city, if any.
                    if (!temp.equals(countryValue)) {
                        List<String> cityNameList = autoChangeCityWhenChangeCountry(temp);
                        cityTextView.setText(cityNameList.get(0));
                    } else if (!TextUtils.isEmpty(citySelectedValue)) {
                        cityTextView.setText(citySelectedValue);
                    }
                }

            }

        }

    }

    
    /**
     * Binds the search panel views and wires the country and city pickers; it must run before
     * initButtons, initSearchData or any method that uses these fields.
     */
    public void initSearchView() {
        searchHotspotLayout = (LinearLayout) findViewById(R.id.searchHotspotLayout);
        keyword = (EditText) findViewById(R.id.keyword);
        countryTextView = (TextView) findViewById(R.id.country);
        cityTextView = (TextView) findViewById(R.id.city);
        locationTypeSpinner = (Spinner) findViewById(R.id.location_type);

        managerBtn = (Button) findViewById(R.id.map_btn_manager);
        searchBtn = (Button) findViewById(R.id.map_btn_search);
        
        downloadNum = (TextView) findViewById(R.id.map_download_num);

        emptyBackground = (ImageView) findViewById(R.id.empty_background);
        searchBackground = (LinearLayout) findViewById(R.id.search_background);
        
        registerClickCountryTextViewListener();
        registerClickCityTextViewListener();
    }

    /**
     * Fills the panel from downloaded data. Country codes are turned into display names, using the
     * phone-book country table when it exists and the server download manager otherwise; the
     * remembered selection wins over the first entry.
     */
    public void initSearchData() {
        List<String> downloadedCountryNameList;

        List<String> downloadedCountryCodeList = IxtetorWifiApplication.getApplication().getLocalDownloadManagerClass().getCountry();

        // The same table check picks the name source in autoChangeCityWhenChangeCountry and
        // searchHotspot, so names and codes round-trip through one source.
        boolean existFlag = PhoneBookUtils.isCountriesTableExistsForPhonebook();
        if (existFlag) {
            downloadedCountryNameList = PhoneBookUtils.getInstance().sortCountry(downloadedCountryCodeList);
        } else {
            downloadedCountryNameList = IxtetorWifiApplication.getApplication().getServerDownloadManagerClass().countryCode2CountryName(downloadedCountryCodeList);
        }

        // No downloaded countries: the user is offered the download screen; passing empty lists
        // leaves both text views as they were.
        if (downloadedCountryNameList == null || downloadedCountryNameList.size() == 0) {

            showDialogCountryNull(R.string.map_no_hotspot_file);
            
            List<String> nullList = new ArrayList<String>();
            initCountryWithCountryList(nullList);
            initCityWithCityList(nullList);

        } else {
           
            // Reads countrySelectedValue and citySelectedValue, so loadLastSearchCondition must
            // run first to restore the last search.
            String selectedCountryName = initCountryAndReturnSelectedCountryName(downloadedCountryNameList);
            initCityWithSelectedCountryName(selectedCountryName);
           
        }
        
        // The spinner is rebuilt on every fill and the download count badge is hidden.
        initHotspotType();
        hideDownloadIndicator();

    }
    
    /**
     * Shows the first entry; a null or empty list leaves the view unchanged.
     */
    public void initCountryWithCountryList(List<String> list) {
        if(list == null || list.size() == 0) {
            return;
        }
        
        countryTextView.setText(list.get(0));
    }
    
    /**
     * Uses the remembered country when set, otherwise the first downloaded name; the list must not
     * be empty when no country is remembered, since get(0) is called.
     */
    public String initCountryAndReturnSelectedCountryName(List<String> downloadedCountryNameList) {
        String s;
        if (ACNUtility.isStringEmptyOrNull(countrySelectedValue)) {
            s = downloadedCountryNameList.get(0);
            countryTextView.setText(s);
        } else {
            countryTextView.setText(countrySelectedValue);
            s = countrySelectedValue;
        }
        return s;
    }
    
    /**
     * Same rule as initCountryWithCountryList, for the city view.
     */
    public void initCityWithCityList(List<String> list) {
        if(list == null || list.size() == 0) {
            return;
        }
        
        cityTextView.setText(list.get(0));
    }
    
    public void initCityWithSelectedCountryName(String selectedCountryName) {
        if (ACNUtility.isStringEmptyOrNull(citySelectedValue)) {
            List<String> cityNameList = autoChangeCityWhenChangeCountry(selectedCountryName);
            // get(0) is used only when the chosen country has cached cities, because
            // autoChangeCityWhenChangeCountry returns an empty list rather than null.
            if (!cityNameList.isEmpty()) {
                cityTextView.setText(cityNameList.get(0));
            }
        } else {
            cityTextView.setText(citySelectedValue);
        }
    }
    
    /**
     * Fills the spinner with the types from HotspotType and restores the remembered type by using
     * its id as the spinner position, so ids must match positions in that list.
     */
    public void initHotspotType() {
        List<ACNLocationType> locationTypeList = HotspotType.getHotspotTypeList(this);
        ACNIconSpinnerAdapter iconSpinnerAdapter = new ACNIconSpinnerAdapter(this, R.layout.icon_spinner_dropdown_item, R.id.imageView, R.id.textView);
        iconSpinnerAdapter.updateDataSource(locationTypeList);
        
        locationTypeSpinner.setAdapter(iconSpinnerAdapter);
        if (typeSelectedValue != null)
            locationTypeSpinner.setSelection(typeSelectedValue.getId(), true);
        
    }
    
    /**
     * A count of zero or less hides the badge; a positive count shows it as text.
     */
    public void showDownloadIndicator(int count) {
        if (count <= 0) {
            hideDownloadIndicator();
        } else {
            downloadNum.setText(String.valueOf(count));
            downloadNum.setVisibility(View.VISIBLE);
        }

    }

    public void hideDownloadIndicator() {

        // INVISIBLE keeps the badge's layout space, so nearby views do not shift when it appears.
        downloadNum.setVisibility(View.INVISIBLE);
        

    }

    /**
     * Turns a country name into a code, reads the cities cached for that code, converts them to
     * names, shows the first in the city view and returns the list; a null name list becomes an
     * empty list.
     */
    public List<String> autoChangeCityWhenChangeCountry(String selectedCountryName) {
        String selectedCountryCode;
        List<String> cityCodeList;

        List<String> cityNameList;

        // The phone-book table, when present, gives the name-to-code mapping; otherwise the server
        // download manager does.
        boolean existFlag = PhoneBookUtils.isCountriesTableExistsForPhonebook();
        if (existFlag) {
            selectedCountryCode = PhoneBookUtils.getInstance().getCountryCode(selectedCountryName);
        } else {
            selectedCountryCode = IxtetorWifiApplication.getApplication().getServerDownloadManagerClass().countryName2CountryCode(selectedCountryName);
        }

        cityCodeList = IxtetorWifiApplication.getApplication().getLocalDownloadManagerClass().getCity(selectedCountryCode);
        // City names come from the server download manager in both cases, keyed by the country
        // code.
        cityNameList = IxtetorWifiApplication.getApplication().getServerDownloadManagerClass().cityCode2CityName(selectedCountryCode, cityCodeList);
        if (cityNameList == null) {
            cityNameList = new ArrayList<String>();
        }
        
       // The city view is updated here as a side effect, so callers that also set the text repeat
       // the same value.
       initCityWithCityList(cityNameList);
        
        return cityNameList;
    }

    /**
     * The manager button closes the panel before opening the download manager screen.
     */
    public void registerClickDownloadBtnListener() {
        managerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearchLayout();

                Intent intent = new Intent(IxtetorWifiApplication.getContext(),
                        IxtetorWifiApplication.getApplication().getMapManagerActivityClass());
                ACNHotspotViewer.this.startActivity(intent);
            }
        });
    }

    public void registerClickSearachBtnListener() {
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                searchHotspot();

            }
        });
    }
    
    /**
     * Reads and trims the panel inputs, requires mounted external storage and a chosen country,
     * converts the country name to a code and starts onSearch; the city is passed as a name and an
     * empty keyword is passed unchanged.
     */
    private void searchHotspot() {
        String keywordStr = keyword.getText().toString();
        if (!TextUtils.isEmpty(keywordStr)) {
            keywordStr = keywordStr.trim();

        }

        String countryStr = (String) countryTextView.getText();
        if (!TextUtils.isEmpty(countryStr)) {
            countryStr = countryStr.trim();

        }
        String cityStr = (String) cityTextView.getText();
        if (!TextUtils.isEmpty(cityStr)) {
            cityStr = cityStr.trim();

        }
        ACNLocationType locationType = (ACNLocationType) locationTypeSpinner.getSelectedItem();

        // Searches need external storage mounted; otherwise only an OK notice is shown.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // An empty country means nothing has been downloaded, so the user is offered the
            // download screen instead of a search.
            if (ACNUtility.isStringEmptyOrNull(countryStr)) {

                showDialogCountryNull(R.string.map_no_hotspot_file);

            } else {
                String countryCode;
                boolean existFlag = PhoneBookUtils.isCountriesTableExistsForPhonebook();
                if (existFlag) {
                    countryCode = PhoneBookUtils.getInstance().getCountryCode(countryStr);
                } else {
                    countryCode = IxtetorWifiApplication.getApplication().getServerDownloadManagerClass().countryName2CountryCode(countryStr);
                }
                String cityName = cityStr;
              
                onSearch(keywordStr, countryCode, cityName, locationType);
            }
        } else {

            showDialogExternalStorage(R.string.external_storage_null);

        }

    }

    /**
     * Restores the panel from the last stored search, but only when countries are downloaded and a
     * stored value exists; otherwise the fields are cleared.
     */
    public void loadLastSearchCondition() {
        String lastSearchKey = ACNHotspotInfoManager.getInstance().getLastSearchValue();
        List<String> downloadedCountryCodeList = IxtetorWifiApplication.getApplication().getLocalDownloadManagerClass().getCountry();
        if (downloadedCountryCodeList.size() > 0 && !ACNUtility.isStringEmptyOrNull(lastSearchKey)) {
            // In a Java literal "\b" is the backspace character, so the stored value is expected
            // to hold at least four backspace-separated fields: keyword, country code, city and
            // type.
            String[] key = lastSearchKey.split("\b");

            String keywordSelected = key[0];
            keyword.setText(keywordSelected);
            
            String countryCodeSelected = key[1];
            boolean existFlag = PhoneBookUtils.isCountriesTableExistsForPhonebook();
            if (existFlag) {
                // With the phone-book table, the country name is looked up in the current
                // language; otherwise the server download manager gives the name.
                String languageName = IxtetorWifiApplication.getApplication().getPhoneBookUtilsClass().getLanguageCodeForCurrentLanguage();
                countrySelectedValue = PhoneBookUtils.getInstance().getCountryName(countryCodeSelected, languageName);
            } else {
                countrySelectedValue = ACNServerDownloadManager.getInstance().countryCode2CountryName(countryCodeSelected);
            }

            String cityCodeSelected = key[2];
            // The third field is kept as is and later shown as the city text.
            citySelectedValue = cityCodeSelected;

            String typeSelected = key[3];
            // The type name is turned back into a location type, which initHotspotType then
            // selects by id.
            typeSelectedValue = HotspotType.getHotspotType(typeSelected);
        } else {
            loadNullData();
        }
    }

    /**
     * Clears the keyword, country and city and rebuilds the type spinner.
     */
    public void loadNullData() {
        countryTextView.setText("");
        cityTextView.setText("");
        initHotspotType();
        keyword.setText("");
    }

    /**
     * A listener that does nothing still makes the view clickable, so taps on it are consumed by
     * it and do not pass through.
     */
    public void registerClickSearchBackgroundListener() {
        searchBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Tapping the empty area closes the search panel.
     */
    public void registerClickEmptyBackgroundListener() {
        emptyBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearchLayout();
                
            }
        });
    }
   
    /**
     * Opens the country picker with the current country; an empty view means nothing was
     * downloaded, so the tap is ignored.
     */
    public void registerClickCountryTextViewListener() {
        countryTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if(!TextUtils.isEmpty(countryTextView.getText())) {
                    String countryValue = (String) countryTextView.getText();
                    Intent intent = new Intent(ACNHotspotViewer.this, ACNCountryIndexableActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString(REQUEST_COUNTRY, countryValue);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_CODE_COUNTRY);
                }
                
            }
        });
    }
    
    /**
     * Opens the city picker with both the current country and city, and is ignored while the city
     * view is empty.
     */
    public void registerClickCityTextViewListener() {
        cityTextView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(cityTextView.getText())) {
                    String countryValue = (String) countryTextView.getText();
                    String cityValue = (String) cityTextView.getText();
                    Intent intent = new Intent(ACNHotspotViewer.this, ACNCityIndexableActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString(REQUEST_COUNTRY, countryValue);
                    bundle.putString(REQUEST_CITY, cityValue);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_CODE_CITY);
                }
                    
            }
        });
    }

    /**
     * OK closes the panel and opens the download manager; Cancel only closes the panel.
     */
    public void showDialogCountryNull(int msg) {

        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                closeSearchLayout();

                Intent intent = new Intent(ACNHotspotViewer.this,IxtetorWifiApplication.getApplication().getMapManagerActivityClass());
                ACNHotspotViewer.this.startActivity(intent);
            }
        };

        DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                closeSearchLayout();

            }
        };

        new DialogUtils(this).showOkCancelDialog(getString(R.string.main_app_name), getString(msg), yesListener, noListener);

    }

    public void showDialogExternalStorage(int msg) {

        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        };

        new DialogUtils(this).showOkDialog(getString(R.string.main_app_name), getString(msg), yesListener);

    }

    /**
     * OK opens the download manager; Cancel only closes the dialog, and the panel is left as it
     * is.
     */
    public void alertNoHotspotFoundDialog(int msg) {

        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
            
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent intent = new Intent(IxtetorWifiApplication.getContext(),
                        IxtetorWifiApplication.getApplication().getMapManagerActivityClass());
                ACNHotspotViewer.this.startActivity(intent);
                
            }
        };

        DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        };

        new DialogUtils(this).showOkCancelDialog(getString(R.string.main_app_name), getString(msg), yesListener, noListener);

    }
    
    /**
     * Uses a fixed message resource, unlike alertNoHotspotFoundDialog, which takes its message as
     * a parameter.
     */
    public void alertNoNearbyDatabase() {

        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
           
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent intent = new Intent(IxtetorWifiApplication.getContext(),
                        IxtetorWifiApplication.getApplication().getMapManagerActivityClass());
                
            }
        };

        DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
           
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        };

        new DialogUtils(this).showOkCancelDialog(getString(R.string.main_app_name), getString(R.string.map_no_nearby_database), yesListener, noListener);

    }

    /**
     * Binds the six top-bar images; it must run before initButtons and before the map and list
     * register methods.
     */
    public void initTopView() {
        btnTopbarBack = (ImageView) findViewById(R.id.btn_topbar_back);
        btnTopbarFavorite = (ImageView) findViewById(R.id.btn_topbar_favorite);
        btnTopBarDownload = (ImageView) findViewById(R.id.btn_topbar_download);

        btnTopbarSearch = (ImageView) findViewById(R.id.btn_topbar_search);
        btnTopbarMap = (ImageView) findViewById(R.id.btn_topbar_map);
        btnTopbarList = (ImageView) findViewById(R.id.btn_topbar_list);

    }

    /**
     * Wires the top bar and panel buttons, so initTopView and initSearchView must have run. The
     * map and list buttons are left to registerClickMapBtnListener and
     * registerClickListBtnListener.
     */
    public void initButtons() { 
        registerClickTopbarBackListener();
        registerClickTopbarFavoriteListener();
        registerClickTopbarDownloadBtnListener();
        registerClickTopbarSearachListener();
        
        registerClickDownloadBtnListener();
        registerClickSearachBtnListener();
        
        registerClickEmptyBackgroundListener();
        registerClickSearchBackgroundListener();
    }

    /**
     * The back button finishes this activity.
     */
    public void registerClickTopbarBackListener() {
        btnTopbarBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
                
            }
        });
    }

    /**
     * Closes the panel before opening the favorites screen through onClickBtnFavorite, which
     * subclasses may override.
     */
    public void registerClickTopbarFavoriteListener() {
        btnTopbarFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               closeSearchLayout();
               onClickBtnFavorite();
            }

        });
    }

    public void registerClickTopbarDownloadBtnListener() {
        btnTopBarDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearchLayout();

                Intent intent = new Intent(IxtetorWifiApplication.getContext(),
                        IxtetorWifiApplication.getApplication().getMapManagerActivityClass());
                ACNHotspotViewer.this.startActivity(intent);
            }
        });
    }

    /**
     * Logs a "Click Search" event, and ends the timed event of the same name after the tap is
     * handled, whether or not the panel opened.
     */
    public void registerClickTopbarSearachListener() {
        btnTopbarSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                
                IxtetorWifiApplication.getApplication().getFlurryUtilsClass().logEvent("Click Search");
                
                // The last search must be restored before initSearchData reads the remembered
                // selections.
                if(!searchFlag){
                    openSearchLayout();
                    loadLastSearchCondition();
                    initSearchData();
                }
                
              IxtetorWifiApplication.getApplication().getFlurryUtilsClass().endTimedEvent("Click Search");
            }
        });
    }
    
    /**
     * Closes the panel and opens the list screen, even when this activity is already the list
     * activity.
     */
    public void registerClickListBtnListener() {
        btnTopbarList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                closeSearchLayout();
                
                onListModeButtonPressed();
                
            }
        });
    }

    /**
     * Closes the panel and opens the map, subject to the connectivity and mobile-data checks.
     */
    public void registerClickMapBtnListener() {
        btnTopbarMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearchLayout();
                checkNetwork();
            }
        });
    }

    protected void onClickBtnFavorite() {

        Intent intent = new Intent(IxtetorWifiApplication.getContext(),
                IxtetorWifiApplication.getApplication().getMapFaviroteActivityClass());
        startActivity(intent);

    }
    
    /**
     * Unlike showList, it does not check whether this is already the list activity and does not
     * expect a result.
     */
    private void onListModeButtonPressed() {

        Intent intent = new Intent(IxtetorWifiApplication.getContext(),
                IxtetorWifiApplication.getApplication().getHotspotListActivityClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }
    /**
     * With no active network it shows an OK notice and stays; otherwise checkNetworkAndShowMap
     * makes the full map-or-list choice.
     */
    private void checkNetwork(){
        
        ConnectivityManager  connectivityManager = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

        if (activeNetInfo != null) {
           
            checkNetworkAndShowMap();
            
        }else{
           
        	new DialogUtils(this).showOkDialog(getString(R.string.main_app_name), getString(R.string.map_no_active_network), noNetworkListener);
        
        }
    }
    
    /**
     * On the first map visit it locates the user, or reuses a recent stored fix; on later visits
     * it redraws the last search result.
     */
    public void loadHotspotData() {

        IxtetorWifiApplication app = (IxtetorWifiApplication) getApplication();
        
        if (!app.getAppData().isMapLauchedBefore()) {
            
            Location lastLocation = app.getAppData().getUserLocation();
            Date currentDate = new Date();
            
            // Age is truncated to whole minutes before the compare with LOCATE_DURATION (1); for
            // example a 90 s old fix gives 1 and is reused, while a 125 s old fix gives 2 and
            // triggers locating.
            if(lastLocation == null || ((currentDate.getTime() - lastLocation.getTime())/1000/60 > LOCATE_DURATION)) {
                
                locateUserLocation();
                
            }else{
                
                GeoPoint gpsPoint = new GeoPoint((int) (lastLocation.getLatitude() * 1e6), (int) (lastLocation.getLongitude() * 1e6));
                searchNearbyHotspotsAndShow(gpsPoint);
                
            }

            // Marked right away, before any location or search work finishes, so a second call in
            // this session shows the last results instead.
            app.getAppData().setMapLauchedBefore(true);
            
            
        } else {
            // fit is false so the view keeps its current framing when old results are redrawn.
            List<ACNHotspotInfo> lastSearchPoints = ACNHotspotInfoManager.getInstance().getLastSearchResult();
            showHotspots(lastSearchPoints, false);
        }
        
        
    }

    /**
     * Subclasses hide the search panel here; many buttons and dialogs call it before moving on.
     */
    public abstract void closeSearchLayout();
    
    public abstract void openSearchLayout();
    
    /**
     * Draws the given hotspots; fit is true after a keyword search and false for nearby or
     * restored results, and the list may be null or empty.
     */
    public abstract void showHotspots(List<ACNHotspotInfo> hotspotList, boolean fit);
    
    /**
     * Called with the user's position after the first fix, after the nearby search has started.
     */
    protected abstract void moveToLocation(GeoPoint point, boolean b);
}
