/*
 * Hosts the traffic detail screen as three tabs (Today, Month and History), each backed by its own
 * activity, under a navigation bar whose left button closes the screen. onStart and onStop bracket
 * the visit with an analytics session and a timed event. TabIndicator supplies the custom view
 * used as each tab's label.
 */
package com.ixtetor.wifi.android.datausage.ui.detail;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixtetor.ui.widget.NavigationBar;
import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.lib.R;

public class ACNDataUsageDetailTabActivity extends TabActivity {
    private NavigationBar nb;
    TabHost tabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.datausage_detail_tab);
        initNavBar();
        initTabHost();
    }
    
	@Override
	protected void onStart() {
		super.onStart();
		// The event is started as timed here and ended in onStop under the same name, so both
		// strings must stay identical.
		IxtetorWifiApplication.getApplication().getFlurryUtilsClass().onStartSession(this);
		IxtetorWifiApplication.getApplication().getFlurryUtilsClass().logEvent("View Traffic Detail Page", true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// This reverses the order of onStart: the timed event is closed before its session ends.
		IxtetorWifiApplication.getApplication().getFlurryUtilsClass().endTimedEvent("View Traffic Detail Page");
		IxtetorWifiApplication.getApplication().getFlurryUtilsClass().onEndSession(this);
	}

    private void initNavBar() {
    	nb = (NavigationBar) findViewById(R.id.nav_bar);
    	nb.setBarTitle(getString(R.string.data_usage_traffic_detail));
    	nb.setButtonWidth(IxtetorWifiApplication.getApplication().backButtonWidth);
		nb.setButtonHeight(IxtetorWifiApplication.getApplication().backButtonHeight);
		nb.setLeftBarButton("");
		NavigationBar.NavigationBarListener nbl = new NavigationBar.NavigationBarListener() {
			@Override
			public void OnNavigationButtonClick(int which) {
				// 0 is the left (back) button
				if(which==0)
				{
					finish();
				}
				
			}
		};
		nb.setNavigationBarListener(nbl);

    }

    private void initTabHost() {
        tabHost = getTabHost();
        // Tabs are added in the order Today, Month, History, so their indexes are 0, 1 and 2.
        tabHost.addTab(tabHost.newTabSpec("Today")
                .setIndicator(new TabIndicator(this, getResources().getString(R.string.data_usage_today_detail)))
                .setContent(new Intent(this, ACNDataUsageDetailTodayActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("Month")
                .setIndicator(new TabIndicator(this, getResources().getString(R.string.data_usage_month_detail)))
                .setContent(new Intent(this, ACNDataUsageDetailMonthActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("History")
                .setIndicator(new TabIndicator(this, getResources().getString(R.string.data_usage_history_detail)))
                .setContent(new Intent(this, ACNDataUsageDetailHistoryActivity.class)));
        // Index 1 opens the screen on the Month tab.
        tabHost.setCurrentTab(1);
    }

    /**
     * A LinearLayout subclass whose content is the tab indicator layout, filled with the given
     * title.
     */
    public class TabIndicator extends LinearLayout {
        public TabIndicator(Context context, String title) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            // Passing this as the root attaches the inflated layout inside the indicator, and the
            // returned view is that root.
            View tab = inflater.inflate(R.layout.datausage_detail_tab_indicator, this);

            // A null or empty title leaves whatever text the layout defines.
            if (title != null && title.length() > 0) {
                TextView txtView = (TextView) tab.findViewById(R.id.tab_title);
                txtView.setText(title);
            }
        }
    }
}
