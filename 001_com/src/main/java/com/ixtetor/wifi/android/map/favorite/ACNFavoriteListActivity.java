/*
 * Shows the user's saved favorite hotspots in a list, where a tap opens the hotspot detail screen
 * and a long press offers to delete the entry. The list comes from the favorite manager singleton
 * in onCreate and again in onResume, and each fetch builds a new adapter instead of updating the
 * old one. A tap stores the chosen hotspot in the shared item field so the dialog listeners, which
 * run later, can hand it to startHotspotDetailActivity. On a mobile connection, with the mobile
 * data alert on and no remembered choice, one or two confirmation dialogs come first, and each of
 * their listeners still opens the details, only setting the map context flag differently.
 */
package com.ixtetor.wifi.android.map.favorite;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixtetor.ui.widget.NavigationBar;
import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.map.ACNHotspotListAdapter;
import com.ixtetor.wifi.android.map.ACNMapContext;
import com.ixtetor.wifi.android.map.data.ACNHotspotInfo;
import com.ixtetor.wifi.android.map.search.ACNHotspotDatbase;
import com.ixtetor.wifi.android.settings.ACNSharedPreferences;
import com.ixtetor.wifi.android.utils.DialogUtils;
import com.ixtetor.wifi.database.ACNConfigDb;
import com.ixtetor.wifi.lib.R;

import java.util.List;

public class ACNFavoriteListActivity extends Activity {
	private String TAG = ACNFavoriteListActivity.class.getSimpleName();
	
	private ListView mListView;
	/**
	 * Click positions index straight into this list, so it must always be the same list the
	 * current adapter was built from.
	 */
	private List<ACNHotspotInfo> itemList;
	private ArrayAdapter<ACNHotspotInfo> hotspotListAdapter;

	private NavigationBar nb;
	/**
	 * Every adapter in this class comes from here (create, resume and after a delete), so a
	 * subclass can override it to change how rows are drawn.
	 */
	protected ArrayAdapter<ACNHotspotInfo> createAdapter(
			List<ACNHotspotInfo> objects) {
		return new ACNHotspotListAdapter(ACNFavoriteListActivity.this,
				android.R.id.list, android.R.layout.simple_list_item_1, objects);
	}

	/**
	 * Only a snapshot from onCreate; the click listener reads it again before each use, so the
	 * network can change while the screen is open.
	 */
	NetworkInfo activeNetInfo;
	ConnectivityManager connectivityManager;
	private ACNSharedPreferences mPreferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_favorite_list);

		initNavBar();
		
		mPreferences = new ACNSharedPreferences();
		
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		activeNetInfo = connectivityManager.getActiveNetworkInfo();
		
		initWidget();
		
		// Must run before createAdapter below, which is given itemList.
		initList();

		mListView.setOnItemClickListener(mListItemClickListener);
		// The view with the android empty id is shown in place of the list when the adapter has no
		// rows, such as when there are no favorites.
		mListView.setEmptyView(findViewById(android.R.id.empty));
		mListView.setOnItemLongClickListener(mListItemLongClickListener);

		hotspotListAdapter = createAdapter(itemList);
		mListView.setAdapter(hotspotListAdapter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The timed event started here is ended in onStop by the same name, so the two strings
		// must stay equal.
		IxtetorWifiApplication.getApplication().getFlurryUtilsClass().onStartSession(this);
		IxtetorWifiApplication.getApplication().getFlurryUtilsClass().logEvent("View Fav Page",true);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		IxtetorWifiApplication.getApplication().getFlurryUtilsClass().endTimedEvent("View Fav Page");
		IxtetorWifiApplication.getApplication().getFlurryUtilsClass().onEndSession(this);
	}

	private void initNavBar(){		
		nb = (NavigationBar)findViewById(R.id.nav_bar);
		nb.setBarTitle(getString(R.string.map_favorite));
		nb.setButtonWidth(IxtetorWifiApplication.getApplication().backButtonWidth);
		nb.setButtonHeight(IxtetorWifiApplication.getApplication().backButtonHeight);
		nb.setLeftBarButton("");
		
		NavigationBar.NavigationBarListener nbl = new NavigationBar.NavigationBarListener() {
			@Override
			public void OnNavigationButtonClick(int which) {
				// 0 is the left (back) button
				if(which == 0){
					finish();
				}
			}
		};
		nb.setNavigationBarListener(nbl);
	}
	
	private void initWidget(){
		mListView = (ListView) findViewById(android.R.id.list);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		List<ACNHotspotInfo> favoriteList = ACNFavoriteManager.getInstance().getFavoriteList();
		// A null result keeps the list and adapter from the last fetch.
		if(favoriteList!=null){
			itemList = favoriteList;
			hotspotListAdapter = createAdapter(itemList);
			mListView.setAdapter(hotspotListAdapter);
		}
	}
	
	private void initList(){
		itemList = ACNFavoriteManager.getInstance().getFavoriteList();
	}

	/**
	 * Set on each tap and read later by the 3G dialog listeners, which is how they know which
	 * hotspot to open.
	 */
	ACNHotspotInfo item;
	AdapterView.OnItemClickListener mListItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long id) {
			
			item = itemList.get(position);
			
			// alert the user before loading details over mobile data
			activeNetInfo = connectivityManager.getActiveNetworkInfo();
			
			if(activeNetInfo != null){
				// Any connection other than mobile data opens the details directly.
				if (activeNetInfo.getType()== ConnectivityManager.TYPE_MOBILE) {
					// The notice is shown only when the app-wide mobile data alert is on and the
					// user has not chosen to remember their answer; otherwise the details open at
					// once.
					if ((IxtetorWifiApplication.getApplication().getMobileDataAlert())) {
						if(!mPreferences.getRemember3GOnMap()){
							new DialogUtils(ACNFavoriteListActivity.this).show3gDialog(getString(R.string.main_app_name), getString(R.string.map_use_3g_notice), use3gYesListener, use3gNoListener);
						}else{
							startHotspotDetailActivity(item);
						}
					} else {
						startHotspotDetailActivity(item);
					}
					
					
				} else {
					startHotspotDetailActivity(item);
				}
				
			}else {
				startHotspotDetailActivity(item);
			}
		}
	};
	
	DialogInterface.OnClickListener use3gYesListener=new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			// Case-insensitive, so a config value of "TRUE" also turns on the second confirmation.
			if(ACNConfigDb.getInstance().getValueForKey("MapDoubleConfirm").equalsIgnoreCase("true")){
				new DialogUtils(ACNFavoriteListActivity.this).showOkCancelDialog(ACNFavoriteListActivity.this.getString(R.string.main_app_name), ACNFavoriteListActivity.this.getString(R.string.map_use_3g_confirm), cinfirm3gYesListener, cinfirm3gNoListener);
			}else{
				// Accepting records the choice both in the map context and in the application's
				// saved settings.
				ACNMapContext.getInstance().setCanUseMapToShowDetail(true);
				IxtetorWifiApplication.getApplication().saveIfHasClickedOkButton(true);
				startHotspotDetailActivity(item);
			}
		}
	};
	
	DialogInterface.OnClickListener use3gNoListener=new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			ACNMapContext.getInstance().setCanUseMapToShowDetail(false);
			// Declining still opens the details, but with the map context flag false.
			IxtetorWifiApplication.getApplication().saveMobileDataAlertForNegativeButton();
			startHotspotDetailActivity(item);
		}
	};
	
	/**
	 * Copies the hotspot's fields into extras keyed by the database column names. The target class
	 * comes from the application, so the detail screen can differ between builds.
	 */
	private void startHotspotDetailActivity(ACNHotspotInfo item) {
		Intent intent = new Intent(this,IxtetorWifiApplication.getApplication().getHotspotDetailActivityClass());
		intent.putExtra(ACNHotspotDatbase.FIELD_ID, item.getId());
		intent.putExtra(ACNHotspotDatbase.FIELD_LATITUDE, item.getLatitude());
		intent.putExtra(ACNHotspotDatbase.FIELD_LONGTITUDE, item.getLongtitude());
		intent.putExtra(ACNHotspotDatbase.FIELD_OPID, item.getOpId());
		intent.putExtra(ACNHotspotDatbase.FIELD_HOTSPOT_NAME, item.getHotspotName());
		intent.putExtra(ACNHotspotDatbase.FIELD_HOTSPOT_SSID, item.getHotspotSSID());
		// The hotspot type is passed as its int form.
		intent.putExtra(ACNHotspotDatbase.FIELD_HOTSPOT_TYPE, item.getHotspotType().toInt());
		intent.putExtra(ACNHotspotDatbase.FIELD_ADDRESS, item.getAddress());
		intent.putExtra(ACNHotspotDatbase.FIELD_ZIP, item.getZip());
		intent.putExtra(ACNHotspotDatbase.FIELD_CITY, item.getCity());
		intent.putExtra(ACNHotspotDatbase.FIELD_COUNTRY, item.getCountry());
		intent.putExtra(ACNHotspotDatbase.FIELD_LOCATIONID, item.getLocationID());
		startActivity(intent);
	}
	
	DialogInterface.OnClickListener cinfirm3gYesListener=new DialogInterface.OnClickListener() {
    	@Override
    	public void onClick(DialogInterface dialog, int whichButton){
    		ACNMapContext.getInstance().setCanUseMapToShowDetail(true);
    		IxtetorWifiApplication.getApplication().saveIfHasClickedOkButton(true);
    		startHotspotDetailActivity(item);
    	}
    };
    
    /**
     * Unlike use3gNoListener, this saves no mobile data alert setting and only clears the map
     * context flag.
     */
    DialogInterface.OnClickListener cinfirm3gNoListener=new DialogInterface.OnClickListener() {
    	@Override
    	public void onClick(DialogInterface dialog, int whichButton){
    		ACNMapContext.getInstance().setCanUseMapToShowDetail(false);
    		startHotspotDetailActivity(item);
    	}
    };
	
	/**
	 * Returning true consumes the long press, so the normal item click does not also fire.
	 */
	AdapterView.OnItemLongClickListener mListItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
			// A local variable that hides the item field, so a long press does not change the
			// hotspot that the 3G listeners will open.
			ACNHotspotInfo item = itemList.get(position);
			item.getId();
			
			showDeleteDialog(getString(R.string.map_fav_delete_confirm), item);
			return true;
		}
	};
	
	private void showDeleteDialog(String msg, final ACNHotspotInfo item){
		
		DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	// On success the list is read again and a new adapter set, so positions keep
		    	// matching the list; on failure the old list stays and only a toast is shown.
		    	boolean flag = ACNFavoriteManager.getInstance().deleteFavorite(item);
		    	
		    	if(flag){
		    		new DialogUtils(ACNFavoriteListActivity.this).showToast(R.string.map_fav_remove_success);
		    		itemList = ACNFavoriteManager.getInstance().getFavoriteList();
					hotspotListAdapter = createAdapter(itemList);
					mListView.setAdapter(hotspotListAdapter);
		    	}else{
		    		new DialogUtils(ACNFavoriteListActivity.this).showToast(R.string.map_fav_remove_failed);
		    	}
		        
		    }
		};
                
		// Cancelling leaves the favorites and the list unchanged.
		DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	
		    }
		};
		
		new DialogUtils(this).showOkCancelDialog(getString(R.string.main_app_name), msg, yesListener, noListener);
	}
}
