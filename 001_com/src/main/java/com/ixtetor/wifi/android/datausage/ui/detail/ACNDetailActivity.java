/*
 * Base activity for the detail tabs. onCreate sets the shared datausage_detail layout, finds the
 * header and list views, and creates the preferences object, so subclasses must call
 * super.onCreate before using any of these fields.
 */
package com.ixtetor.wifi.android.datausage.ui.detail;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtetor.wifi.android.datausage.data.ACNDataUsageInfo;
import com.ixtetor.wifi.android.datausage.data.DataTrafficItem;
import com.ixtetor.wifi.android.settings.ACNSharedPreferences;
import com.ixtetor.wifi.lib.R;

import java.util.List;

public class ACNDetailActivity extends Activity {
    TextView mFormHeadMap;// R.id.datausage_form_head_map (map)
    TextView mFormHeadTime; // R.id.datausage_form_head_time (today,month,history)
    protected ListView mListView;// R.id.datausage_list
    /**
     * Read by subclasses for the monthly bill day.
     */
    ACNSharedPreferences mPreferences;
    protected List<ACNDataUsageInfo> uiItemList;
    protected List<DataTrafficItem> bgItemList;
    protected ArrayAdapter<ACNDataUsageInfo> itemListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.datausage_detail);
        mPreferences = new ACNSharedPreferences();
        mFormHeadMap = (TextView) findViewById(R.id.datausage_form_head_map);
        mFormHeadTime = (TextView) findViewById(R.id.datausage_form_head_time);
        mListView = (ListView) findViewById(R.id.datausage_list);
        // The android.R.id.empty view is shown in place of the list while the adapter has no rows.
        mListView.setEmptyView(findViewById(android.R.id.empty));
    }
}
