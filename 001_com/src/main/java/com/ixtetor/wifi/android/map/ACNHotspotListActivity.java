/*
 * Shows hotspot search results as a scrolling list, with a footer row that pages in more results,
 * and opens a detail screen when a row is tapped. onCreate builds the views, adds the footer,
 * binds an adapter and then calls the inherited loadHotspotData; results come back through
 * showHotspots, which rebinds the list and sets the footer label from the manager's remaining
 * record count. A footer click runs searchMoreHotspots on a new thread, then redisplays the
 * manager's whole last result on the UI thread and scrolls toward the new rows. A row tap checks
 * the active network and may ask, in one or two dialogs, whether mobile data may be used before
 * the detail screen opens. The tapped row is kept in the field item so those dialog listeners can
 * reach it after the click returns.
 */
package com.ixtetor.wifi.android.map;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.map.data.ACNHotspotInfo;
import com.ixtetor.wifi.android.map.search.ACNHotspotDatbase;
import com.ixtetor.wifi.android.map.search.ACNHotspotInfoManager;
import com.ixtetor.wifi.android.map.search.ACNHotspotViewer;
import com.ixtetor.wifi.android.settings.ACNSharedPreferences;
import com.ixtetor.wifi.android.utils.DialogUtils;
import com.ixtetor.wifi.database.ACNConfigDb;
import com.ixtetor.wifi.lib.R;
import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ACNHotspotListActivity extends ACNHotspotViewer {
    private String TAG = ACNHotspotListActivity.class.getSimpleName();
    protected LinearLayout listViewLayout;
    private ListView mListView;
    /**
     * The list currently bound to the adapter; showHotspots replaces it rather than appending to
     * it, and the click listener uses it for both the bounds check and the row lookup.
     */
    private List<ACNHotspotInfo> itemList = new ArrayList<ACNHotspotInfo>();
    private ArrayAdapter<ACNHotspotInfo> hotspotListAdapter;
    private TextView moreTextView;
    private LinearLayout loadProgressBar;

    private ACNSharedPreferences mPreferences;
    /**
     * Row last tapped; set in onItemClick and read later by the dialog listeners, which run after
     * the click handler has returned.
     */
    ACNHotspotInfo item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_hotspot_list);

        mPreferences = new ACNSharedPreferences();

        initWidget();
        // The footer is added before setAdapter below, which older Android versions require for
        // addFooterView.
        addMoreWidget();

        mListView.setFastScrollEnabled(true);
        mListView.setOnItemClickListener(mListItemClickListener);

        // The adapter holds the same itemList reference, so the rows show this list until
        // showHotspots swaps in a new list and adapter.
        hotspotListAdapter = new ACNHotspotListAdapter(this, android.R.id.list, android.R.layout.simple_list_item_1, itemList);
        mListView.setEmptyView(findViewById(android.R.id.empty));
        mListView.setAdapter(hotspotListAdapter);

        loadHotspotData();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Starts an analytics session and a timed event; onStop ends the event by the same name,
        // so the two strings must stay identical.
        IxtetorWifiApplication.getApplication().getFlurryUtilsClass().onStartSession(this);
        IxtetorWifiApplication.getApplication().getFlurryUtilsClass().logEvent("View List Page", true);

    }

    @Override
    protected void onStop() {
        super.onStop();
        IxtetorWifiApplication.getApplication().getFlurryUtilsClass().endTimedEvent("View List Page");
        IxtetorWifiApplication.getApplication().getFlurryUtilsClass().onEndSession(this);
    }

    /**
     * Copies every field of the hotspot into intent extras keyed by the database field names; the
     * type is sent as its int form via toInt, so the receiver has to convert it back. The target
     * class is supplied by the application object.
     */
    private void startHotspotDetailActivity(final ACNHotspotInfo item) {
        final Intent intent = new Intent(this, IxtetorWifiApplication.getApplication().getHotspotDetailActivityClass());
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

    private void initWidget() {
        initTopView();
        initBackgroundView();
        initSearchView();
        initButtons();
    }

    public void initTopView() {
        super.initTopView();
        mListView = (ListView) findViewById(android.R.id.list);
    }

    private void initBackgroundView() {
        listViewLayout = (LinearLayout) findViewById(R.id.listViewLayout);
    }

    public void initButtons() {
        super.initButtons();
        registerClickMapBtnListener();
    }

    /**
     * Called on the footer's worker thread. The manager is queried only when external storage is
     * mounted; otherwise a dialog is posted to the UI thread and null is returned, which makes the
     * caller skip its scroll step.
     */
    private List<ACNHotspotInfo> searchMoreHotspots() {
        List<ACNHotspotInfo> hotspotList = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            hotspotList = ACNHotspotInfoManager.getInstance().searchMoreHotspots();
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    showDialogExternalStorage(R.string.external_storage_null);
                }
            });
        }
        return hotspotList;
    }

    @Override
    public void showHotspots(List<ACNHotspotInfo> hotspots, boolean isFirst) {
        if (hotspots == null || hotspots.size() == 0) {
            itemList = new ArrayList<ACNHotspotInfo>();
            hotspotListAdapter = new ACNHotspotListAdapter(this, android.R.id.list,
                        android.R.layout.simple_list_item_1, itemList);
            mListView.setAdapter(hotspotListAdapter);
            return;
        }

        itemList = hotspots;
        hotspotListAdapter = new ACNHotspotListAdapter(this, android.R.id.list,
                android.R.layout.simple_list_item_1, itemList);

        mListView.setAdapter(hotspotListAdapter);

        int remainRecords = ACNHotspotInfoManager.getInstance().getRemainRecords();

        // The label is capped at 200: 350 remaining gives "next 200", 57 gives "next 57", and
        // exactly 1 uses the singular string. A count of zero or less hides the label.
        if (remainRecords > 0) {
            String nextNRecordsStr = null;
            if (remainRecords >= 200) {
                nextNRecordsStr = getString(R.string.map_next_n_records, 200);
            } else if (remainRecords > 1) {
                nextNRecordsStr = getString(R.string.map_next_n_records, remainRecords);
            } else {
                nextNRecordsStr = getString(R.string.map_next_1_record, remainRecords);
            }

            final String nextNRecordsStrFinal = nextNRecordsStr;

            // runOnUiThread runs the task at once when already on the UI thread and posts it
            // otherwise, so this works from either caller.
            runOnUiThread(new Runnable() {
                public void run() {
                    moreTextView.setVisibility(View.VISIBLE);
                    moreTextView.setText(nextNRecordsStrFinal);
                    loadProgressBar.setVisibility(View.GONE);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    moreTextView.setVisibility(View.GONE);
                    loadProgressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    AdapterView.OnItemClickListener mListItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
            // Excludes the footer row: with 20 hotspots the footer sits at position 20, which
            // fails this check, so tapping it here does nothing. Without an active network the
            // detail opens directly, and Wi-Fi also opens it directly. On mobile data the dialog
            // appears only if the app's mobile-data alert is on and the remembered choice is not
            // set. An active network of any other type opens nothing.
            if (position < itemList.size()) {
                item = itemList.get(position);
                ConnectivityManager conn = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = conn.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                        if (IxtetorWifiApplication.getApplication().getMobileDataAlert()) {
                            if (!mPreferences.getRemember3GOnMap()) {
                                new DialogUtils(ACNHotspotListActivity.this)
                                        .show3gDialog(getString(R.string.main_app_name), getString(R.string.map_use_3g_notice),
                                                        use3gYesListener, use3gNoListener);
                            } else {
                                startHotspotDetailActivity(item);
                            }
                        } else {
                            startHotspotDetailActivity(item);
                        }

                    } else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                        startHotspotDetailActivity(item);
                    }

                } else {
                    startHotspotDetailActivity(item);
                }
            }
        }
    };

    /**
     * If the config value MapDoubleConfirm equals "true" in any letter case, a second confirm
     * dialog decides. Otherwise the map detail is enabled, the OK choice is saved, and the detail
     * screen opens.
     */
    DialogInterface.OnClickListener use3gYesListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            if (ACNConfigDb.getInstance().getValueForKey("MapDoubleConfirm").equalsIgnoreCase("true")) {
                new DialogUtils(ACNHotspotListActivity.this).showOkCancelDialog(getString(R.string.main_app_name), getString(R.string.map_use_3g_confirm), cinfirm3gYesListener, cinfirm3gNoListener);
            } else {
                ACNMapContext.getInstance().setCanUseMapToShowDetail(true);
                IxtetorWifiApplication.getApplication().saveIfHasClickedOkButton(true);
                startHotspotDetailActivity(item);
            }
        }
    };

    /**
     * Refusing mobile data still opens the detail screen; it only records the refusal and turns
     * off the map in the detail view.
     */
    DialogInterface.OnClickListener use3gNoListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            IxtetorWifiApplication.getApplication().saveMobileDataAlertForNegativeButton();
            ACNMapContext.getInstance().setCanUseMapToShowDetail(false);
            startHotspotDetailActivity(item);
        }
    };

    /**
     * Same outcome as the single-step yes path, reached after the second confirmation.
     */
    DialogInterface.OnClickListener cinfirm3gYesListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            ACNMapContext.getInstance().setCanUseMapToShowDetail(true);
            IxtetorWifiApplication.getApplication().saveIfHasClickedOkButton(true);
            startHotspotDetailActivity(item);
        }
    };

    /**
     * Declining the second confirmation still opens the detail screen, but with the map detail
     * turned off.
     */
    DialogInterface.OnClickListener cinfirm3gNoListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            ACNMapContext.getInstance().setCanUseMapToShowDetail(false);
            startHotspotDetailActivity(item);
        }
    };

    DialogInterface.OnClickListener noNetworkListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back press while the search panel is open (searchFlag) closes the panel,
        // and returning false keeps the superclass from handling that press; any other Back goes
        // to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (searchFlag && event.getRepeatCount() == 0)) {
            closeSearchLayout();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void openSearchLayout() {
        // Both open and close keep the search button and list visible; only the search panel
        // toggles, and searchFlag records its state for onKeyDown.
        searchFlag = true;
        this.btnTopbarSearch.setVisibility(View.VISIBLE);
        listViewLayout.setVisibility(View.VISIBLE);
        searchHotspotLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void closeSearchLayout() {
        searchFlag = false;
        this.btnTopbarSearch.setVisibility(View.VISIBLE);
        listViewLayout.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE, so the panel keeps its space in the layout.
        searchHotspotLayout.setVisibility(View.INVISIBLE);

    }

    /**
     * Left empty: this screen does nothing when asked to move to a location.
     */
    protected void moveToLocation(GeoPoint point, boolean animationFlag) {
    }

    private void addMoreWidget() {
        // list footer that loads the next page of hotspots when clicked
        View moreView = LayoutInflater.from(this).inflate(R.layout.map_hotspot_load, null);
        moreTextView = (TextView) moreView.findViewById(R.id.more_id);
        loadProgressBar = (LinearLayout) moreView.findViewById(R.id.load_id);
        moreTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Swaps the label for the progress bar before the background search starts, so the
                // row can't be clicked again while it runs.
                moreTextView.setVisibility(View.GONE);
                loadProgressBar.setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    public void run() {
                        // Gives the worker thread a Looper, so anything in the search that needs
                        // one on this thread can run.
                        Looper.prepare();
                        final List<ACNHotspotInfo> hotspotList = searchMoreHotspots();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Shows the manager's full accumulated result, not just the new
                                // page. With 250 rows in total and a 50-row page, the selection
                                // goes to row 200, which is the first new row when the page was
                                // added at the end.
                                List<ACNHotspotInfo> wholeList = ACNHotspotInfoManager.getInstance().getLastSearchResult();
                                showHotspots(wholeList, false);
                                if (wholeList != null && hotspotList != null) {
                                    mListView.setSelection(wholeList.size() - hotspotList.size());
                                }
                            }
                        });
                        // Posted after the display task from the same thread, so it runs after
                        // showHotspots and has the last word on the footer, based on
                        // hasMoreRecords.
                        resetMoreWidget();
                    }
                }).start();
            }
        });

        mListView.addFooterView(moreView);
    }

    private void resetMoreWidget() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (ACNHotspotInfoManager.getInstance().hasMoreRecords()) {
                    moreTextView.setVisibility(View.VISIBLE);
                } else {
                    moreTextView.setVisibility(View.GONE);
                }
                loadProgressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        final String lastSearchValue = ACNHotspotInfoManager.getInstance().getLastSearchValue();
        // When there is no previous search, the inherited country and city selections are cleared
        // so the search panel starts empty.
        if (TextUtils.isEmpty(lastSearchValue)) {
            countrySelectedValue = "";
            citySelectedValue = "";
        }
    }

}
