/*
 * Shows the data usage screen. onCreate sets up the navigation bar and the two buttons that open
 * the detail tabs and the settings screen. On every resume the shared DataUsageChart is
 * initialised again, and a new bar chart view built from its dataset and renderer replaces the old
 * one in the chart frame. The unit character that init returns labels the chart's unit text.
 * onStart and onStop open and close an analytics session and time a page-view event.
 */
package com.ixtetor.wifi.android.datausage.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtetor.ui.widget.NavigationBar;
import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.datausage.ui.detail.ACNDataUsageDetailTabActivity;
import com.ixtetor.wifi.android.datausage.ui.settings.ACNDataUsageSettingsActivity;
import com.ixtetor.wifi.android.utils.DisplayUtils;
import com.ixtetor.wifi.lib.R;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;

/**
 * The data usage screen: a bar chart of each day's mobile and Wi-Fi traffic in the current billing
 * month, and the ways to the traffic details and to the data usage settings.
 */
public class ACNDataUsageActivity extends Activity {
	private NavigationBar nb;
	private FrameLayout mChartLayout;
	private TextView mUnitView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.datausage);
		initNavBar();
		// Both views are looked up once here; initChart, run from onResume, needs them set, which
		// holds because onCreate always runs before onResume.
		mChartLayout = (FrameLayout) findViewById(R.id.datausage_chart);
		mUnitView = (TextView) findViewById(R.id.datausage_chart_unit);
		findViewById(R.id.datausage_btn_detail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ACNDataUsageActivity.this, ACNDataUsageDetailTabActivity.class));
			}
		});
		findViewById(R.id.datausage_btn_settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ACNDataUsageActivity.this, ACNDataUsageSettingsActivity.class));
			}
		});
	}

	/**
	 * The chart is built again on every resume, so a bill day changed in the settings shows at once.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initChart();
	}

	@Override
	protected void onStart() {
		super.onStart();
		IxtetorWifiApplication.getApplication().getFlurryUtilsClass().onStartSession(this);
		// The timed event begun here is ended by name in onStop, so the two event names must match
		// exactly.
		IxtetorWifiApplication.getApplication().getFlurryUtilsClass().logEvent("View Datausage Page", true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		IxtetorWifiApplication.getApplication().getFlurryUtilsClass().endTimedEvent("View Datausage Page");
		IxtetorWifiApplication.getApplication().getFlurryUtilsClass().onEndSession(this);
	}

	private void initNavBar() {
		nb = (NavigationBar) findViewById(R.id.nav_bar);
		nb.setBarTitle(getString(R.string.data_usage_title));
		// The button size comes from values held on the application object rather than from the
		// layout.
		nb.setButtonWidth(IxtetorWifiApplication.getApplication().backButtonWidth);
		nb.setButtonHeight(IxtetorWifiApplication.getApplication().backButtonHeight);
		// The listener below closes the screen only for button index 0 and ignores every other
		// index.
		nb.setLeftBarButton("");
		nb.setNavigationBarListener(new NavigationBar.NavigationBarListener() {
			@Override
			public void OnNavigationButtonClick(int which) {
				if (which == 0) {
					finish();
				}
			}
		});
	}

	private void initChart() {
		DataUsageChart chart = DataUsageChart.getInstance();
		// init runs before getBarDataset and getBarRenderer on every resume, and the unit
		// character it returns is turned into a display name for the label.
		char unit = chart.init();
		mUnitView.setText(getString(R.string.f_data_usage_unit, DisplayUtils.getUnitName(unit)));
		GraphicalView chartView = ChartFactory.getBarChartView(this, chart.getBarDataset(), chart.getBarRenderer(),
				BarChart.Type.DEFAULT);
		// The previous chart view is removed first; otherwise every resume would stack another
		// chart in the frame.
		mChartLayout.removeAllViews();
		mChartLayout.addView(chartView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
