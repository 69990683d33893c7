/*
 * Displays the stored connection-attempt history in a list, or a "no record" label when the store
 * returns nothing. onCreate inflates the layout, wires the navigation bar and caches both views.
 * onResume then reloads every record from the history database manager and attaches a new adapter,
 * so the list is rebuilt each time the screen returns to the foreground. onStart and onStop
 * bracket the visit with an event-logging session and a timed event.
 */
package com.ixtetor.wifi.android.history;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtetor.ui.widget.NavigationBar;
import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.data.ACNHistoryInfo;
import com.ixtetor.wifi.lib.R;

import java.util.List;

/**
 * <p>
 * Shows the list of past connection attempts.
 * </p>
 */
public class ACNHistoryActivity extends Activity {

    private NavigationBar nb;
    private ListView HistoryListView = null;
    private TextView textView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history);
        initNavBar();
        textView = (TextView) findViewById(R.id.norecord_label);
        HistoryListView = (ListView) findViewById(R.id.historylist);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The event name passed here must be identical to the one given to endTimedEvent in
        // onStop, so that both calls refer to the same timed event.
        IxtetorWifiApplication.getApplication().getFlurryUtilsClass().onStartSession(this);
        IxtetorWifiApplication.getApplication().getFlurryUtilsClass()
                .logEvent("View History Page", true);
    }

    @Override
    protected void onStop() {
        super.onStop();

        IxtetorWifiApplication.getApplication().getFlurryUtilsClass()
                .endTimedEvent("View History Page");
        IxtetorWifiApplication.getApplication().getFlurryUtilsClass().onEndSession(this);
    }

    /**
     * Sets up the title bar; the listener treats button index 0 as the back button and closes this
     * screen.
     */
    private void initNavBar() {

        nb = (NavigationBar) findViewById(R.id.nav_bar);
        nb.setBarTitle(getString(R.string.settings_history));
        nb.setButtonWidth(IxtetorWifiApplication.getApplication().backButtonWidth);
        nb.setButtonHeight(IxtetorWifiApplication.getApplication().backButtonHeight);
        nb.setLeftBarButton("");
        NavigationBar.NavigationBarListener nbl = new NavigationBar.NavigationBarListener() {

            @Override
            public void OnNavigationButtonClick(int which) {
                switch (which) {
                    case 0: {
                        // Click back button
                        ACNHistoryActivity.this.finish();
                    }
                        break;
                }

            }
        };
        nb.setNavigationBarListener(nbl);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        renderHistoryList();
    }

    /**
     * Runs on every resume. An empty list hides the ListView and shows the label instead. The
     * adapter is still attached in that case, so the list keeps no rows from an earlier render.
     */
    private void renderHistoryList() {
        List<ACNHistoryInfo> historyList = ACNHistoryDBManager.getInstance().getAllHistoryRecords();
        if (historyList.size() == 0) {
            HistoryListView.setVisibility(View.INVISIBLE);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.INVISIBLE);
            HistoryListView.setVisibility(View.VISIBLE);
        }
        ACNHistoryListAdapter adapter = new ACNHistoryListAdapter(this, historyList);
        HistoryListView.setAdapter(adapter);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
