/*
 * Shows a summary card of data traffic, giving Wi-Fi and mobile totals for today and for the
 * current billing month. The card's views are looked up once in onCreateView. The totals are
 * re-read from DataUsageManager in every onResume, so they stay current after returning from
 * another screen. Tapping the card or its arrow opens the full data usage activity.
 */
package com.ixtetor.wifi.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.datausage.data.DataTrafficItem;
import com.ixtetor.wifi.android.datausage.data.DataUsageManager;
import com.ixtetor.wifi.android.datausage.ui.ACNDataUsageActivity;
import com.ixtetor.wifi.android.settings.ACNSharedPreferences;
import com.ixtetor.wifi.android.utils.DisplayUtils;
import com.ixtetor.wifi.lib.R;

public class FragmentDataUsage extends Fragment {
	/**
	 * Both fields are filled when the fragment is constructed, from the application's static
	 * accessors, not from the host activity.
	 */
	IxtetorWifiApplication mApp = IxtetorWifiApplication.getApplication();
	private Context mContext = IxtetorWifiApplication.getContext();
	private View mFragmentLayout;
	private ImageView mEntranceArrow;

	TextView mTopTodayWifi,mTopTodayMobile,mTopMonthWifi,mTopMonthMobile;

	ACNSharedPreferences mPreferences;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must be created before onResume, because initMonthData reads the bill day from it.
		mPreferences = new ACNSharedPreferences();
		mFragmentLayout = inflater.inflate(R.layout.fragment_data_usage, container, false);
		initWidget();
		return mFragmentLayout;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		initTodayData();
		initMonthData();
	}

	/**
	 * The whole layout and the arrow share one listener, so a tap on either one opens the same
	 * screen.
	 */
	protected void initWidget() {
		mFragmentLayout.setOnClickListener(fragmentClickListener);
		mEntranceArrow = (ImageView) mFragmentLayout.findViewById(R.id.right_arrow);
		mEntranceArrow.setOnClickListener(fragmentClickListener);
		mTopTodayWifi = (TextView) mFragmentLayout.findViewById(R.id.datausage_top_today_wifi);
		mTopTodayMobile = (TextView) mFragmentLayout.findViewById(R.id.datausage_top_today_mobile);
		mTopMonthWifi = (TextView) mFragmentLayout.findViewById(R.id.datausage_top_month_wifi);
		mTopMonthMobile = (TextView) mFragmentLayout.findViewById(R.id.datausage_top_month_mobile);
	}

	/**
	 * Each shown total is received plus sent bytes. For example, 300 received and 200 sent give
	 * 500. That is turned into the string "500" and formatted with the "#.00" pattern.
	 */
	private void initTodayData() {
		DataTrafficItem todaySum = DataUsageManager.getInstance().queryTodayTrafficSum();
		long todayWifiSum = todaySum.getWiFiReceived() + todaySum.getWiFiSent();
		String todyWifiSumStr = DisplayUtils.formatDataSizeAndUnit(String.valueOf(todayWifiSum),"#.00");
		long todayMobileSum = todaySum.getMobileReceived() + todaySum.getMobileSent();
		String todyMobileSumStr = DisplayUtils.formatDataSizeAndUnit(String.valueOf(todayMobileSum),"#.00");
		mTopTodayWifi.setText(todyWifiSumStr);
		mTopTodayMobile.setText(todyMobileSumStr);
	}
	
	private void initMonthData() {
		// The stored monthly bill date sets where "this month" starts for the query. The result
		// may therefore differ from the calendar month.
		int billDay = mPreferences.getMonthlyBillDate();
		DataTrafficItem thisMonthSum = DataUsageManager.getInstance().queryThisMonthTraffic(billDay);
		// Wi-Fi and mobile are summed separately and never combined, matching the two month text
		// views.
		long thisMonthSumWifiSum = (thisMonthSum.getWiFiReceived() + thisMonthSum.getWiFiSent());
		String thisMonthSumWifiSumStr = DisplayUtils.formatDataSizeAndUnit(String.valueOf(thisMonthSumWifiSum),"#.00");
		long thisMonthSumMobileSum = (thisMonthSum.getMobileReceived() + thisMonthSum.getMobileSent());
		String thisMonthSumMobileSumStr = DisplayUtils.formatDataSizeAndUnit(String.valueOf(thisMonthSumMobileSum),"#.00");
		mTopMonthWifi.setText(thisMonthSumWifiSumStr);
		mTopMonthMobile.setText(thisMonthSumMobileSumStr);
	}
	
	View.OnClickListener fragmentClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The intent is built from the application context, but started through the fragment,
			// so it opens within the host activity's task.
			Intent intent = new Intent(mContext, ACNDataUsageActivity.class);
			startActivity(intent);
		}
	};

}
