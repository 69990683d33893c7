/*
 * Shows a main-menu card whose text and tap target depend on whether map support is present. If
 * DisplayUtils.isMapJarExist() is true, the card opens the map transition screen. Otherwise it
 * opens the application's supported-network query screen. The choice is made once, when the view
 * is created.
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
import com.ixtetor.wifi.android.map.ACNMapTransitionActivity;
import com.ixtetor.wifi.android.utils.DisplayUtils;
import com.ixtetor.wifi.lib.R;

public class FragmentHotspotMap extends Fragment {
	IxtetorWifiApplication mApp = IxtetorWifiApplication.getApplication();
	private Context mContext = IxtetorWifiApplication.getContext();
	private View mFragmentLayout;
	private ImageView mEntranceArrow;
	private TextView tvFragmentLabel, tvFragmentSummary;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mFragmentLayout = inflater.inflate(R.layout.fragment_hotspot_map,
				container, false);
		initWidget();
		return mFragmentLayout;
	}

	/**
	 * The label, summary and arrow must be found before either setup method runs, since both write
	 * to them.
	 */
	private void initWidget() {
		tvFragmentLabel = (TextView) mFragmentLayout
				.findViewById(R.id.tv_fragment_label);
		tvFragmentSummary = (TextView) mFragmentLayout
				.findViewById(R.id.tv_fragment_summary);
		mEntranceArrow = (ImageView) mFragmentLayout
				.findViewById(R.id.right_arrow);

		// Exactly one of the two setups is applied, so the card gets one label, one summary and
		// one listener for both the layout and the arrow.
		if (DisplayUtils.isMapJarExist()) {
			setupView4Map();
		} else {
			setupView4Query();
		}
	}

	private void setupView4Map() {
		mFragmentLayout.setOnClickListener(mapFragmentClickListener);
		mEntranceArrow.setOnClickListener(mapFragmentClickListener);
		tvFragmentLabel.setText(R.string.main_menu_map);
		tvFragmentSummary.setText(R.string.main_hotspot_map_content);
	}

	/**
	 * The query screen class comes from the application, so the screen opened here can vary with
	 * the application build.
	 */
	private void setupView4Query() {
		mFragmentLayout.setOnClickListener(queryFragmentClickListener);
		mEntranceArrow.setOnClickListener(queryFragmentClickListener);
		tvFragmentLabel.setText(R.string.main_btn_query_network);
		tvFragmentSummary
				.setText(R.string.settings_upgrade_query_hotspot_information);
	}

	View.OnClickListener mapFragmentClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext,
					ACNMapTransitionActivity.class);
			startActivity(intent);
			// The new screen slides in from the right while the current one stays still. Because
			// getActivity() is called, the fragment must still be attached when clicked.
			getActivity().overridePendingTransition(R.anim.in_from_right,
					R.anim.do_not_move);
		}
	};

	View.OnClickListener queryFragmentClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext,
					mApp.getQuerySupportNetworkActivityClass());
			startActivity(intent);
			// Uses the same slide-in transition as the map entry, so both paths look alike.
			getActivity().overridePendingTransition(R.anim.in_from_right,
					R.anim.do_not_move);
		}
	};

}
