package com.ixtetor.wifi.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.Chronometer.OnChronometerTickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtetor.ui.widget.NavigationBar;
import com.ixtetor.ui.widget.NavigationBar.NavigationBarListener;
import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.model.ACNModel;
import com.ixtetor.wifi.android.model.OnlineType;
import com.ixtetor.wifi.android.model.SSID_MODE;
import com.ixtetor.wifi.android.state.ConnectedState;
import com.ixtetor.wifi.android.utils.DialogUtils;
import com.ixtetor.wifi.android.utils.DisplayUtils;
import com.ixtetor.wifi.android.utils.FlurryUtils;
import com.ixtetor.wifi.common.ACNWifiManager;
import com.ixtetor.wifi.database.ACNPhoneBookDb;
import com.ixtetor.wifi.lib.R;
import com.ixtetor.wifi.utility.ACNLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressLint("NewApi")
public class FragmentWifiDetail extends Fragment {

	/**
	 * Log tag taken from the class's simple name.
	 */
	private final String TAG = FragmentWifiDetail.class.getSimpleName();

	/**
	 * Root of the inflated layout; every widget lookup and the visibility methods go through it,
	 * so it must be set (in onCreateView) before any of them run.
	 */
	protected View mFragmentLayout;
	private NavigationBar nb;
	private Button btnMain;
	private ImageView imgWifiIcon;
	private ImageView imgPartnerFlag;
	private ProgressBar progressBar;
	private Chronometer chronometer;
	protected ImageView btnWifiSwitch;
	private ListView listHotspot;
	private WifiListAdapter mHotspotListAdapter;

	private TextView tvSSID;
	private TextView tvStatus;
	private TextView tvPrompt;
	protected TextView mNote;
	/**
	 * Side length in pixels of the partner icon drawn inside the list note; imgGetter reads it, so
	 * it must be computed before the note text is parsed.
	 */
	private int mNoteImageSize;

	private TextView emptyTextView;

	/*
	 * Use ImageGetter to replace the <img> tag in Wifi list note, setting the
	 * image to mNoteImageSize.
	 */
	Html.ImageGetter imgGetter = new Html.ImageGetter() {
		// Ignores the source attribute, so every img tag in the parsed HTML becomes the partner
		// icon, sized as a square of mNoteImageSize pixels.
		public Drawable getDrawable(String source) {

			/* Setting source(R.drawable.ic_wifi_partner) to real size */
			Drawable drawable = getResources().getDrawable(R.drawable.ic_wifi_partner);
			drawable.setBounds(0, 0, mNoteImageSize, mNoteImageSize);
			return drawable;

		}
	};

	/**
	 * Model taken lazily from the hosting activity the first time setWifiIcon needs it; while it
	 * is still null the icon falls back to the no-signal image.
	 */
	private ACNModel mModel;

	/**
	 * Inflates the layout, then converts the note icon size before initWidgets runs, because
	 * initWidgets parses the note HTML through imgGetter, which reads mNoteImageSize.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mFragmentLayout = inflater.inflate(R.layout.fragment_wifi_detail, container, false);

		// For example, on a screen with a density factor of 2 the 18 dp icon becomes about 36 px;
		// the exact rounding is done by DisplayUtils.dip2px.
		mNoteImageSize = DisplayUtils.dip2px(getActivity(), 18);/* ic_wifi_partner is shown at 18 dp x 18 dp. */

		initWidgets();

		return mFragmentLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Fills the list from the scan results already held by ACNWifiManager once the activity
		// exists, since the adapter constructor needs the hosting ACNMainActivity.
		refreshHotspotList(ACNWifiManager.getInstance().getScanResults());

		IxtetorWifiApplication.getContext().getSharedPreferences("hotspot", Context.MODE_PRIVATE);
	}

	/**
	 * initialization UI widget
	 */
	private void initWidgets() {

		// Looks up the header widgets; the show* helpers check these for null and do nothing until
		// they are set.
		tvSSID = (TextView) mFragmentLayout.findViewById(R.id.tv_ssid);
		tvStatus = (TextView) mFragmentLayout.findViewById(R.id.tv_status);
		tvPrompt = (TextView) mFragmentLayout.findViewById(R.id.tv_prompt);
		chronometer = (Chronometer) mFragmentLayout.findViewById(R.id.chronometer);
		progressBar = (ProgressBar) mFragmentLayout.findViewById(R.id.progressBar);

		btnMain = (Button) mFragmentLayout.findViewById(R.id.btn_main);
		btnMain.setOnClickListener(mainButtonListener);

		imgWifiIcon = (ImageView) mFragmentLayout.findViewById(R.id.img_wifi_signal);
		imgPartnerFlag = (ImageView) mFragmentLayout.findViewById(R.id.img_partner_flag);

		// -1 matches neither fixed level, so the starting icon follows the activity model: full
		// signal if it reports a connection, otherwise no signal.
		setWifiIcon(-1);

		listHotspot = (ListView) mFragmentLayout.findViewById(android.R.id.list);

		emptyTextView = (TextView) mFragmentLayout.findViewById(android.R.id.empty);

		// With the empty view attached, emptyTextView is shown whenever the adapter has no rows;
		// refreshHotspotList changes its text to match the Wi-Fi state.
		listHotspot.setEmptyView(emptyTextView);

		listHotspot.setOnItemClickListener(hotspotListClickListener);

		nb = (NavigationBar) mFragmentLayout.findViewById(R.id.nav_bar);
		initNavBar();

		mNote = (TextView) mFragmentLayout.findViewById(R.id.wifi_list_note);
		// The string resource holds HTML; fromHtml uses imgGetter to turn its image tags into the
		// partner icon.
		String html = String.valueOf(getText(R.string.wifi_list_note));
		mNote.setText(Html.fromHtml(html, imgGetter, null));

		initWifiSwitch();
	}

	/**
	 * Sets the switch image from the current Wi-Fi state; later changes of the image come from
	 * setWifiSwitch when the state methods are called.
	 */
	protected void initWifiSwitch() {
		btnWifiSwitch = (ImageView) mFragmentLayout.findViewById(R.id.btn_wifi_switch);
		if (ACNWifiManager.getInstance().isWifiEnabled()) {
			btnWifiSwitch.setImageResource(R.drawable.btn_wifi_on);
		} else {
			btnWifiSwitch.setImageResource(R.drawable.btn_wifi_off);
		}

		btnWifiSwitch.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				ACNWifiManager wifiMgr = ACNWifiManager.getInstance();

				Map<String, String> params = new HashMap<String, String>();
				// The logged value is the state the user is asking for, the opposite of the
				// current one.
				params.put("value", String.valueOf(!(wifiMgr.isWifiEnabled())));
				IxtetorWifiApplication.getApplication().getFlurryUtilsClass().logEvent("Click Wi-Fi Switch", params);

				// Only asks ACNWifiManager to toggle the radio; the switch image is not changed
				// here but by setWifiSwitch when a later state method is called.
				if (wifiMgr.isWifiEnabled()) {
					wifiMgr.setWifiEnabled(false);
				} else {
					wifiMgr.setWifiEnabled(true);
				}

				IxtetorWifiApplication.getApplication().getFlurryUtilsClass().endTimedEvent("Click Wi-Fi Switch");

			}
		});

	}

	/**
	 * Sets up the title bar with an empty left button sized to the application's back button
	 * dimensions.
	 */
	private void initNavBar() {
		nb.setBarTitle(getString(R.string.settings_network_info));
		nb.setButtonWidth(IxtetorWifiApplication.getApplication().backButtonWidth);
		nb.setButtonHeight(IxtetorWifiApplication.getApplication().backButtonHeight);
		nb.setLeftBarButton("");

		NavigationBarListener nbl = new NavigationBarListener() {
			public void OnNavigationButtonClick(int which) {
				// Button 0 is the left button: it hides this detail view and shows the activity's
				// sub container again instead of leaving the screen.
				if (which == 0) {
					/* Hide this view, show the sub container. */
					((ACNMainActivity) getActivity()).fragmentWifiDetail.setVisibility(View.GONE);
					((ACNMainActivity) getActivity()).mSubContainer.setVisibility(View.VISIBLE);
				}
			}
		};

		nb.setNavigationBarListener(nbl);
	}

	/**
	 * Shows or hides the whole fragment layout; isShow reports whether it is currently VISIBLE.
	 */
	public void setVisibility(int visible) {
		mFragmentLayout.setVisibility(visible);
	}

	public boolean isShow() {
		return mFragmentLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * refresh wifi list
	 */
	public void refreshHotspotList(List<ScanResult> scanResults) {

		// set the text of the empty list view
		if (ACNWifiManager.getInstance().isWifiEnabled()) {
			// The empty-list text depends on the radio state: "no network" when Wi-Fi is on, a
			// prompt to turn it on when it is off.
			emptyTextView.setText(R.string.wifi_list_no_network);
		} else {
			emptyTextView.setText(R.string.wifi_list_turn_on_wifi);
		}

		// Stays empty when scanResults is null or empty, so the adapter is then given an empty
		// list and the empty view appears; showWifiDisabling passes null on purpose to clear the
		// list.
		List<ScanResult> hotspots = new ArrayList<ScanResult>();

		if (scanResults != null && !scanResults.isEmpty()) {

			ComparatorSignal comparator = new ComparatorSignal();
			// Sorts the caller's list in place, strongest first, so within each group below the
			// order follows signal strength.
			Collections.sort(scanResults, comparator);

			// separate for partner and other wireless
			List<ScanResult> partners = new ArrayList<ScanResult>();
			List<ScanResult> notPartners = new ArrayList<ScanResult>();

			ScanResult currentScanResult = null;
			// Results whose SSID equals this value are kept out of both groups and placed at the
			// top of the list.
			String currentSsid = ACNWifiManager.getInstance().getSSID();
			for (ScanResult scanResult : scanResults) {

				// Hidden networks with no SSID are left out of every group.
				if (TextUtils.isEmpty(scanResult.SSID)) {
					continue;
				}

				// Let the current connected entry always on the first line.
				if (scanResult.SSID.equals(currentSsid)) {
					// If several results carry the connected SSID, each one overwrites this field,
					// so the weakest is kept and the others are dropped from the list.
					currentScanResult = scanResult;
					continue;
				}

				if (ACNPhoneBookDb.getInstance().isPartner(scanResult.SSID)) {
					partners.add(scanResult);
				} else {
					notPartners.add(scanResult);
				}
			}

			// Final order: connected network, partner networks, other networks. Deduplication then
			// keeps the first entry for each SSID, for example the strongest of two partner
			// entries with the same name.
			if (currentScanResult != null) {
				hotspots.add(currentScanResult);
			}
			hotspots.addAll(partners);
			hotspots.addAll(notPartners);

			// remove duplicate SSID, keep the first entry.
			hotspots = removeDuplicate(hotspots);
		}

		// The adapter is created on the first call and reused after that, with its contents
		// replaced and the list told to redraw.
		if (mHotspotListAdapter == null) {
			ACNLog.d(TAG, "refreshHotspotList: init adapter");
			mHotspotListAdapter = new WifiListAdapter((ACNMainActivity) getActivity(), hotspots);
			listHotspot.setAdapter(mHotspotListAdapter);
		} else {
			ACNLog.d(TAG, "refreshHotspotList: update adapter.");
			mHotspotListAdapter.updateContents(hotspots);
			mHotspotListAdapter.notifyDataSetChanged();

		}
	}

	/**
	 * remove duplicate entry for list
	 */
	private List<ScanResult> removeDuplicate(List<ScanResult> hotspots) {

		// Returns null for a null or empty input; refreshHotspotList only calls this on a list
		// that is not empty.
		List<ScanResult> newList = null;

		if (hotspots != null && !hotspots.isEmpty()) {
			Set<String> set = new HashSet<String>();
			newList = new ArrayList<ScanResult>();
			for (ScanResult scanResult : hotspots) {
				if (TextUtils.isEmpty(scanResult.SSID)) {
					continue;
				}
				// Set.add returns false for an SSID already seen, so only the first occurrence in
				// input order is kept; for example [A(-40), B, A(-70)] becomes [A(-40), B].
				if (set.add(scanResult.SSID)) {
					newList.add(scanResult);
				}
			}
		}

		return newList;
	}

	/**
	 * Picks a dialog for the tapped row, testing in order: currently connected, partner, open,
	 * saved configuration, and otherwise locked. Only the first match is shown.
	 */
	OnItemClickListener hotspotListClickListener = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Reads the row from the adapter, so the position refers to the ordered, deduplicated
			// list built by refreshHotspotList.
			ScanResult hotspot = (ScanResult) mHotspotListAdapter.getItem(position);

			String wifiSecurityType = ACNWifiManager.getInstance().getScanResultSecurity(hotspot);
			ACNLog.d(TAG, "SecurityType:" + wifiSecurityType);

			ACNLog.d(TAG, "capabilities:" + hotspot.capabilities);

			WifiManager wifiMgr = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
			// The connected row is matched by BSSID, ignoring case, and only once the supplicant
			// reports COMPLETED; while the network is still associating, the row falls through to
			// the other cases.
			WifiInfo connectedWifi = wifiMgr.getConnectionInfo();

			// if connected hotspot is the one clicked, then popup a forget dialog.
			if (connectedWifi != null && connectedWifi.getBSSID() != null
					&& connectedWifi.getBSSID().equalsIgnoreCase(hotspot.BSSID)
					&& connectedWifi.getSupplicantState().equals(SupplicantState.COMPLETED)) {
				// Tapping the network in use offers to forget it rather than connect to it again.
				showForgetNetworkDialog(hotspot.SSID);
			}
			/* If the SSID is in partner List, */
			else if (ACNPhoneBookDb.getInstance().isPartner(hotspot.SSID)) {
				// Partner networks are checked before security type, so a partner network gets the
				// partner connect-and-login dialog even when it is open.
				showConnectPartnerConfirmDialog(hotspot.SSID);
			}/* If it is open wireless */
			else if (wifiSecurityType == "Open") {
				// This branch is taken only when the security type reported is "Open"; the public
				// dialog connects by SSID with an empty key.
				showPublicHotspotConfirmDialog(hotspot.SSID);
			}/* if it is a locked hotspot configured before */
			else if (getCompatibleConfig(hotspot) != null) {
				// Reached for a secured network that has a saved configuration with a matching
				// SSID, so it can be joined without asking for a password.
				WifiConfiguration config = getCompatibleConfig(hotspot);
				showConfiguredWifiConfirmDialog(config);
			} else if (wifiSecurityType != "Open") {
				// Any remaining secured network without a saved configuration is sent to the
				// system Wi-Fi settings to enter credentials.
				showLockedHotspotConfirmDialog(hotspot.SSID);
			}

		}
	};

	/**
	 * get saved config match with the hotspot
	 */
	private WifiConfiguration getCompatibleConfig(ScanResult hotspot) {

		// Returns null when the platform reports no saved networks (a null or empty list).
		WifiManager wifiMgr = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
		List<WifiConfiguration> listCfgWifi = wifiMgr.getConfiguredNetworks();
		if (listCfgWifi == null || listCfgWifi.isEmpty()) {
			return null;
		}

		for (WifiConfiguration config : listCfgWifi) {
			// Saved SSIDs are stored with surrounding quotes, so they are stripped before the
			// case-insensitive comparison; the first match wins.
			String ssid = ACNWifiManager.getInstance().removeSsidQuotations(config.SSID);
			if (ssid.equalsIgnoreCase(hotspot.SSID)) {
				return config;
			}
		}

		return null;
	}
	
	/*
	 * Show Connect Partner confirm dialog
	 */
	private void showConnectPartnerConfirmDialog(final String ssid) {
		// On confirmation the activity's partner auto-connect is started for this SSID.
		DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				((ACNMainActivity) getActivity()).autoConnect2Parter(ssid);
			}
		};

		new DialogUtils(getActivity()).showCustYesCancelDialog(getString(R.string.main_app_name),
				getString(R.string.wifi_connect_ask_to_connect_and_login), getString(R.string.wifi_connect_connect),
				yesListener);
	}

	/**
	 * pop up connect dialog for a public hotspot
	 * 
	 * @param ssid
	 */
	@SuppressLint("NewApi")
	private void showPublicHotspotConfirmDialog(final String ssid) {

		String message = getActivity().getString(R.string.wifi_connect_ask_to_connect_hotspot, ssid);

		DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				// The empty string is passed as the key for an open network; a false result only
				// shows a short failure toast.
				boolean associateResult = ACNWifiManager.getInstance().associateAP(ssid, "");
				if (!associateResult) {
					Toast.makeText(IxtetorWifiApplication.getContext(), R.string.wifi_connect_connection_failed,
							Toast.LENGTH_SHORT).show();
				}
			}
		};

		new DialogUtils(getActivity()).showCustYesCancelDialog(getString(R.string.main_app_name), message,
				getString(R.string.wifi_connect_connect), yesListener);
	}

	/**
	 * pop up connect dialog for a locked network which has been configured before.
	 * 
	 * @param wifiConfig
	 */
	@SuppressLint("NewApi")
	private void showConfiguredWifiConfirmDialog(final WifiConfiguration wifiConfig) {

		String message = getActivity().getString(R.string.wifi_connect_ask_to_connect_hotspot,
				ACNWifiManager.getInstance().removeSsidQuotations(wifiConfig.SSID));

		DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				WifiManager wifiMgr = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
				// Passing true for the second argument asks the platform to disable the other
				// saved networks while joining this one; a false return shows the failure toast.
				boolean associateResult = wifiMgr.enableNetwork(wifiConfig.networkId, true);
				if (!associateResult) {
					Toast.makeText(IxtetorWifiApplication.getContext(), R.string.wifi_connect_connection_failed,
							Toast.LENGTH_SHORT).show();
				}
			}
		};

		new DialogUtils(getActivity()).showCustYesCancelDialog(getString(R.string.main_app_name), message,
				getString(R.string.wifi_connect_connect), yesListener);
	}

	/**
	 * popup dialog when user selects a locked wifi
	 * 
	 * @param ssid
	 */
	@SuppressLint("NewApi")
	private void showLockedHotspotConfirmDialog(final String ssid) {

		String message = getActivity().getString(R.string.wifi_connect_ask_redirect_to_system_settings);

		DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// No direct connection for locked networks; the user is sent to the system Wi-Fi
				// settings screen.
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				getActivity().startActivity(intent);
			}
		};

		// Uses the OK/Cancel dialog rather than the custom Yes/Cancel one used by the other cases.
		new DialogUtils(getActivity()).showOkCancelDialog(getString(R.string.main_app_name), message, yesListener);
	}

	/**
	 * popup dialog if user selected the hotspot which is currently connected
	 * 
	 * @param ssid
	 */
	@SuppressLint("NewApi")
	private void showForgetNetworkDialog(final String ssid) {

		String message = getActivity().getString(R.string.wifi_connect_ask_to_forget_password, ssid);

		DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Removes the currently connected network through ACNWifiManager; the ssid
				// parameter only fills the message text.
				boolean associateResult = ACNWifiManager.getInstance().removeCurrentNetwork();
				if (!associateResult) {
					Toast.makeText(IxtetorWifiApplication.getContext(), R.string.wifi_connect_forget_failed,
							Toast.LENGTH_SHORT).show();
				}
			}
		};

		new DialogUtils(getActivity()).showCustYesCancelDialog(getString(R.string.main_app_name), message,
				getString(R.string.wifi_connect_forget), yesListener);
	}

	/**
	 * The chronometer base must be in SystemClock.elapsedRealtime milliseconds, because the tick
	 * listener subtracts it from that clock to get the elapsed time.
	 */
	public void startChronometer(long connectedTime) {
		resetChronometer();
		chronometer.setVisibility(View.VISIBLE);

		// For example, a base 3,725,000 ms before now makes the first tick show 01:02:05.
		chronometer.setBase(connectedTime);

		chronometer.start();
		chronometer.setOnChronometerTickListener(mTickListenet);

		// pad the default "MM:SS" text to "HH:MM:SS"
		CharSequence text = chronometer.getText();
		// Before the first tick the widget shows the platform's default MM:SS text; a
		// five-character text is prefixed with "00:" so the display is HH:MM:SS from the start.
		if (text != null && text.length() == "00:00".length()) {
			chronometer.setText("00:" + text);
		}
	}

	/**
	 * Hides and stops the timer, then puts the resource placeholder text back; does nothing before
	 * the widgets exist.
	 */
	public void stopChronometer() {
		if (chronometer != null) {
			chronometer.setVisibility(View.GONE);
			chronometer.stop();
			resetChronometer();
		}
	}

	/**
	 * Shows the placeholder duration text from resources.
	 */
	private void resetChronometer() {
		if (chronometer != null) {
			chronometer.setText(R.string.main_duration_format);
		}
	}

	/**
	 * Replaces the platform's default format with hours, minutes and seconds, so times of an hour
	 * or more stay zero-padded.
	 */
	OnChronometerTickListener mTickListenet = new OnChronometerTickListener() {
		// A callback that notifies clients when the Chronometer has incremented
		// on its own.
		public void onChronometerTick(Chronometer chronometer) {
			// Is called for every tick of the Chronometer while it is running.
			long now = SystemClock.elapsedRealtime();

			// Example: 3725 s elapsed gives minute = 62 and hour = 1; the modulo steps below turn
			// this into minute 2 and second 5, shown as 01:02:05.
			long second = (now - chronometer.getBase()) / 1000;
			long minute = second / 60;
			long hour = minute / 60;

			minute = minute % 60;
			second = second % 60;
			String text = String.format("%02d:%02d:%02d", hour, minute, second);

			chronometer.setText(text);
		}
	};

	// Main button click listener
	View.OnClickListener mainButtonListener = new View.OnClickListener() {
		// Does nothing until the activity's controller exists.
		public void onClick(View v) {
			if (((ACNMainActivity) getActivity()).mController != null) {

				// The visible label is logged (mapped by FlurryUtils to a log name) and also
				// passed to fireMainButtonClicked, so the text last set by showButton decides what
				// the activity receives.
				String buttonText = ((Button) v).getText().toString();
				String flurryLogText = FlurryUtils.changeMainButtoTextnToLogText(getActivity(), buttonText);
				Map<String, String> params = new HashMap<String, String>();
				params.put("text", flurryLogText);
				params.put("location", "detail");
				IxtetorWifiApplication.getApplication().getFlurryUtilsClass().logEvent("Click Main Button", params);

				((ACNMainActivity) getActivity()).fireMainButtonClicked(((Button) v).getText().toString(), null);

				// Closes the analytics event opened above after the activity has handled the
				// click.
				IxtetorWifiApplication.getApplication().getFlurryUtilsClass().endTimedEvent("Click Main Button");
			}
		}
	};

	/**
	 * Marker passed to showChronometer to stop and hide the timer; any other value is treated as
	 * the timer's start time.
	 */
	protected final Integer STOP_CHRONOMETER = -1;

	/**
	 * wifi is turned off
	 */
	public void showWifiDisabled() {
		// Wi-Fi off: switch enabled showing off, no-signal icon, no timer, and a main button
		// offering to turn Wi-Fi on.
		setWifiSwitch(0);
		setWifiIcon(0);
		showSSID(getActivity().getString(R.string.main_status_no_wifi_access));
		showStatus(getActivity().getString(R.string.main_status_wifi_is_off));
		showPrompt(getActivity().getString(R.string.main_prompt_wifi_off));
		showChronometer(STOP_CHRONOMETER);
		showButton(getActivity().getString(R.string.main_btn_open_wifi));
		showProgressBar(View.INVISIBLE);
	}

	/**
	 * wifi is turning on
	 */
	public void showWifiEnabling() {
		// While the radio is turning on, the switch is disabled so it cannot be pressed again, the
		// main button is hidden and the progress bar is shown.
		setWifiSwitch(-1);
		showSSID(getActivity().getString(R.string.main_status_no_wifi_access));
		showStatus(getActivity().getString(R.string.main_status_turning_on_wifi));
		showPrompt(null);
		showChronometer(STOP_CHRONOMETER);
		showButton(null);
		showProgressBar(View.VISIBLE);

	}

	/**
	 * wifi is turning off
	 */
	public void showWifiDisabling() {
		setWifiSwitch(-1);
		// Passing null empties the hotspot list, which shows the turn-on-Wi-Fi empty text once the
		// radio reports off.
		refreshHotspotList(null);
		setWifiIcon(0);
		showSSID(getActivity().getString(R.string.main_status_no_wifi_access));
		showStatus(getActivity().getString(R.string.main_status_wifi_turning_off));
		showPrompt(null);
		showChronometer(STOP_CHRONOMETER);
		showButton(null);
		showProgressBar(View.VISIBLE);

	}

	/**
	 * wifi is turned on
	 */
	public void showWifiEnabled() {
		// Only re-enables the switch with the on image; the header text is left to the following
		// scanning or connection state.
		setWifiSwitch(1);

	}

	
	/**
	 * wifi is scanning
	 * 
	 * @param partnerNearby
	 */
	public void showWifiScanning(boolean partnerNearby) {
		// Resets the icon and hides the timer; the partnerNearby flag decides between a connect
		// button and a progress spinner.
		setWifiIcon(-1);
		showSSID(getActivity().getString(R.string.main_status_no_wifi_access));
		showChronometer(STOP_CHRONOMETER);

		// Both branches show the same prompt; only the status, button and spinner differ.
		if (partnerNearby) {
			// Partner is nearby, offer to connect instead of showing the scanning text.
			showStatus(getActivity().getString(R.string.main_status_wifi_is_not_ready));
			showPrompt(getActivity().getString(R.string.main_prompt_find_partner_pls_click_to_connect));
			showButton(getActivity().getString(R.string.main_btn_connect));
			showProgressBar(View.INVISIBLE);

		} else {
			showStatus(getActivity().getString(R.string.main_status_scanning));
			showPrompt(getActivity().getString(R.string.main_prompt_find_partner_pls_click_to_connect));
			showButton(null);
			showProgressBar(View.VISIBLE);
		}

	}

	
	/**
	 * wifi is associating
	 */
	public void showWifiAssociating() {
		// Stops the timer first, then replaces the signal icon with the connecting animation.
		showChronometer(STOP_CHRONOMETER);

		startWifiConnectingAnimation();
		showSSID(getActivity().getString(R.string.main_status_no_wifi_access));
		showStatus(getActivity().getString(R.string.main_status_associating));
		showPrompt(getActivity().getString(R.string.main_prompt_pls_wait_scanning));
		showButton(null);
		showProgressBar(View.VISIBLE);

	}

	/**
	 * wifi is not associated
	 * 
	 * @param partnerNearby
	 */
	public void showWifiUnAssociated(boolean partnerNearby) {
		// With partnerNearby true a connect button is offered; otherwise the button queries for
		// networks.
		setWifiIcon(0);

		showSSID(getActivity().getString(R.string.main_status_no_wifi_access));
		showStatus(getActivity().getString(R.string.main_status_wifi_is_not_ready));
		showChronometer(STOP_CHRONOMETER);
		showProgressBar(View.GONE);

		if (partnerNearby) {
			showPrompt(getActivity().getString(R.string.main_prompt_find_partner_pls_click_to_connect));
			showButton(getActivity().getString(R.string.main_btn_connect));
		} else {
			showPrompt(getActivity().getString(R.string.main_prompt_click_to_query));
			showButton(getActivity().getString(R.string.main_btn_query_network));
		}
	}

	/**
	 * ixtetor is disconnecting
	 * 
	 * @param ssid
	 */
	public void showIxtetorDisconnecting(String ssid) {
		// Keeps the SSID on screen, hides the button and prompt and shows progress while logging
		// off.
		setWifiIcon(-1);
		showSSID(ssid);
		showStatus(getActivity().getString(R.string.main_status_disconnecting));
		showPrompt(null);
		showButton(null);
		showProgressBar(View.VISIBLE);

	}

	/**
	 * ixtetor is disconnected, connect required
	 * 
	 * @param ssid
	 * @param partnerNearby
	 * @param ssidMode
	 */
	public void showIxtetorDisconnected(String ssid, boolean partnerNearby, SSID_MODE ssidMode) {
		// The status set first is overwritten below when a partner is nearby in home or roaming
		// mode.
		setWifiIcon(-1);

		showSSID(ssid);
		showStatus(getActivity().getString(R.string.main_status_no_inet_access));
		showProgressBar(View.INVISIBLE);
		showChronometer(STOP_CHRONOMETER);

		if (partnerNearby) {
			if (ssidMode == SSID_MODE.SSID_MODE_HOME || ssidMode == SSID_MODE.SSID_MODE_ROAMING) {
				// In home or roaming mode the status asks the user to press connect to log in; in
				// other modes the no-internet status stays and only the button is shown.
				showStatus(getActivity().getString(R.string.main_status_press_connect_login));
				showButton(getActivity().getString(R.string.main_btn_connect));
			} else {
				showButton(getActivity().getString(R.string.main_btn_connect));
			}

			if (ACNPhoneBookDb.getInstance().isPartner(ssid)) {
				showPrompt(getActivity().getString(R.string.main_prompt_pls_click_to_login));
			} else {
				showPrompt(getActivity().getString(R.string.main_prompt_find_partner_pls_click_to_connect));
			}

		} else {
			showPrompt(getActivity().getString(R.string.main_prompt_not_partner_hotspot_pls_query));
			showButton(getActivity().getString(R.string.main_btn_query_network));
		}
	}

	/**
	 * ixtetor is connected
	 * 
	 * @param ssid
	 * @param partnerNearby
	 * @param ssidMode
	 * @param state
	 */
	public void showIxtetorConnected(String ssid, boolean partnerNearby, SSID_MODE ssidMode, ConnectedState state) {
		// The icon is set to full signal directly rather than through the model, and the status
		// text comes from the ConnectedState.
		setWifiIcon(4);
		showSSID(ssid);
		showStatus(state.getStatus());
		showProgressBar(View.INVISIBLE);

		// Any online type other than the two tested leaves the prompt, button and timer as they
		// were.
		OnlineType onlineType = state.getOnlineType();

		// Only ONLINE_TYPE_IXTETOR shows the connection timer and a disconnect button;
		// ONLINE_TYPE_OTHERS offers to turn off Wi-Fi in home or roaming mode, or else to connect
		// or find a hotspot.
		if (onlineType == OnlineType.ONLINE_TYPE_IXTETOR) {
			showPrompt(null);
			// The timer starts from the activity's recorded connection time, which must be on the
			// elapsedRealtime clock used by the tick listener.
			long connectTime = ((ACNMainActivity) getActivity()).getConnectedTime();
			showChronometer(connectTime);
			showButton(getActivity().getString(R.string.main_btn_disconnect));
		} else if (onlineType == OnlineType.ONLINE_TYPE_OTHERS) {
			if (ssidMode == SSID_MODE.SSID_MODE_HOME || ssidMode == SSID_MODE.SSID_MODE_ROAMING) {
				showPrompt(getActivity().getString(R.string.main_prompt_login_with_other_tool));
				showButton(getActivity().getString(R.string.main_btn_turn_off_wifi));
			} else {
				if (partnerNearby) {
					showPrompt(getActivity().getString(R.string.main_prompt_find_partner_pls_click_to_connect));
					showButton(getActivity().getString(R.string.main_btn_connect));
				} else {
					showPrompt(getActivity().getString(R.string.main_prompt_not_partner_pls_find));
					showButton(getActivity().getString(R.string.main_btn_find_hotspot));
				}
			}

		}
	}

	/**
	 * ixtetor is connecting, should display connect animation
	 * 
	 * @param ssid
	 */
	public void showIxtetorConnecting(String ssid) {

		// Shows the connecting animation in place of the signal icon, with the SSID and a spinner.
		startWifiConnectingAnimation();

		showSSID(ssid);
		showStatus(getActivity().getString(R.string.main_status_connecting));
		showPrompt(null);
		showButton(null);
		showProgressBar(View.VISIBLE);

	}

	/**
	 * ixtetor is associated with AP
	 * 
	 * @param ssid
	 * @param partnerNearby
	 * @param ssidMode
	 */
	public void showIxtetorAssociated(String ssid, boolean partnerNearby, SSID_MODE ssidMode) {
		// Home mode changes the status to press-connect-to-login; roaming mode keeps the
		// associate-success status but offers the same login button; other modes depend on
		// partnerNearby.
		setWifiIcon(-1);
		showSSID(ssid);
		showStatus(getActivity().getString(R.string.main_status_associate_success));
		showProgressBar(View.INVISIBLE);
		showChronometer(STOP_CHRONOMETER);

		if (ssidMode == SSID_MODE.SSID_MODE_HOME) {
			showStatus(getActivity().getString(R.string.main_status_press_connect_login));
			showPrompt(getActivity().getString(R.string.main_prompt_pls_click_to_login));
			showButton(getActivity().getString(R.string.main_btn_connect));
		} else if (ssidMode == SSID_MODE.SSID_MODE_ROAMING) {
			showPrompt(getActivity().getString(R.string.main_prompt_pls_click_to_login));
			showButton(getActivity().getString(R.string.main_btn_connect));
		} else if (partnerNearby) {
			showPrompt(getActivity().getString(R.string.main_prompt_find_partner_pls_click_to_connect));
			showButton(getActivity().getString(R.string.main_btn_connect));
		} else {
			showPrompt(getActivity().getString(R.string.main_prompt_not_partner_hotspot_pls_query));
			showButton(getActivity().getString(R.string.main_btn_query_network));
		}
	}


	/**
	 * Check ixtetor service internet
	 * 
	 * @param ssid
	 */
	public void showCheckingInternet(String ssid) {
		// Same layout as connecting, with the checking-internet status.
		startWifiConnectingAnimation();

		showSSID(ssid);
		showStatus(getActivity().getString(R.string.main_status_checking_internet));
		showPrompt(null);
		showButton(null);
		showProgressBar(View.VISIBLE);

	}

	/**
	 * Event Login failed;
	 * 
	 * @param error
	 */
	public void showEventLoginFailed(String error) {
		// Leaves the SSID, icon and timer unchanged and puts the error text in the prompt with a
		// retry button.
		showStatus(getActivity().getString(R.string.main_status_login_failed));
		showPrompt(error);
		showButton(getActivity().getString(R.string.main_help_retry));
	}

	/**
	 * Event logout failed
	 * 
	 * @param error
	 */
	public void showEventLogoffFailed(String error) {
		showStatus(getActivity().getString(R.string.main_status_logoff_failed));
		showPrompt(error);
		// Hides the timer directly without stopping it.
		chronometer.setVisibility(View.INVISIBLE);
		showButton(getActivity().getString(R.string.main_help_retry));
	}

	/**
	 * Event Login success;
	 */
	public void showEventLoginSuccess() {
		// Only the status text changes; the rest of the header stays as it was.
		showStatus(getActivity().getString(R.string.main_status_login_success));

	}

	/**
	 * Event logout success
	 */
	public void showEventLogoffSuccess() {
		showStatus(getActivity().getString(R.string.main_status_logoff_success));
		showButton(getActivity().getString(R.string.main_btn_reconnect));
	}

	/**
	 * Empty SSID hides the name and partner flag; otherwise partner networks are drawn in the
	 * header color with the flag shown.
	 */
	protected void showSSID(String ssid) {

		if (tvSSID == null) {
			return;
		}

		// INVISIBLE rather than GONE keeps the row's space in the layout.
		if (TextUtils.isEmpty(ssid)) {
			imgPartnerFlag.setVisibility(View.GONE);
			tvSSID.setVisibility(View.INVISIBLE);
		} else {
			tvSSID.setVisibility(View.VISIBLE);

			if (ACNPhoneBookDb.getInstance().isPartner(ssid)) {
				imgPartnerFlag.setVisibility(View.VISIBLE);
				tvSSID.setTextColor(getResources().getColor(R.color.header_background));
			} else {
				imgPartnerFlag.setVisibility(View.GONE);
				tvSSID.setTextColor(getResources().getColor(R.color.text_color_default));
			}

			tvSSID.setText(ssid);

		}

	}

	/**
	 * Null or empty text hides the status but keeps its space.
	 */
	protected void showStatus(String status) {
		if (tvStatus == null) {
			return;
		}

		if (TextUtils.isEmpty(status)) {
			tvStatus.setVisibility(View.INVISIBLE);
		} else {
			tvStatus.setVisibility(View.VISIBLE);
			tvStatus.setText(status);
		}

	}

	/**
	 * Null or empty text hides the prompt but keeps its space.
	 */
	protected void showPrompt(String prompt) {

		if (tvPrompt == null) {
			return;
		}

		if (TextUtils.isEmpty(prompt)) {
			tvPrompt.setVisibility(View.INVISIBLE);
		} else {
			tvPrompt.setVisibility(View.VISIBLE);
			tvPrompt.setText(prompt);
		}

	}

	/**
	 * Every other value starts the timer with that value as its base.
	 */
	protected void showChronometer(long connectTime) {

		if (chronometer == null) {
			return;
		}

		// The Integer marker is unboxed, so the test compares with -1.
		if (connectTime == STOP_CHRONOMETER) {
			chronometer.setVisibility(View.INVISIBLE);
			stopChronometer();
		} else {
			chronometer.setVisibility(View.VISIBLE);
			startChronometer(connectTime);
		}

	}

	/**
	 * Null or empty text removes the button from the layout with GONE; show methods pass null to
	 * hide it.
	 */
	protected void showButton(String btnText) {

		if (btnMain == null) {
			return;
		}

		if (TextUtils.isEmpty(btnText)) {
			btnMain.setVisibility(View.GONE);
		} else {
			btnMain.setVisibility(View.VISIBLE);
			btnMain.setText(btnText);
		}
	}

	/**
	 * Takes a View visibility constant as it stands; does nothing before the widgets exist.
	 */
	protected void showProgressBar(int visibility) {

		if (progressBar == null) {
			return;
		}

		progressBar.setVisibility(visibility);

	}

	/**
	 * Levels 0 and 4 pick the no-signal and full-signal images; any other value, such as -1,
	 * chooses between them from the activity model's connection state.
	 */
	protected void setWifiIcon(int level) {

		switch (level) {
		case 0:
			imgWifiIcon.setImageResource(R.drawable.ic_wifi_large_signal_0);
			break;

		case 4:
			imgWifiIcon.setImageResource(R.drawable.ic_wifi_large_signal_4);
			break;

		default:
			// Caches the activity's model on first use so later calls avoid the lookup.
			if (mModel == null) {
				mModel = ((ACNMainActivity) getActivity()).mModel;
			}

			if (mModel == null || !mModel.isConnected()) {
				imgWifiIcon.setImageResource(R.drawable.ic_wifi_large_signal_0);
			} else {
				imgWifiIcon.setImageResource(R.drawable.ic_wifi_large_signal_4);
			}

			break;

		}

	}

	/**
	 * when link is connecting, start animation
	 */
	@SuppressLint("NewApi")
	protected void startWifiConnectingAnimation() {
		// Sets the animation list as the image, then starts it; the cast requires that resource to
		// be an animation drawable.
		imgWifiIcon.setImageResource(R.anim.wifi_connecting_animation);
		AnimationDrawable animation = (AnimationDrawable) imgWifiIcon.getDrawable();
		animation.start();
	}

	/**
	 * compare by signal level, strongest first
	 */
	private class ComparatorSignal implements Comparator<ScanResult> {
		/**
		 * Orders scan results by level from strongest to weakest.
		 */
		@Override
		public int compare(ScanResult lhs, ScanResult rhs) {
			// Higher level (closer to zero dBm) sorts first: for -40 and -70, lhs -70 against rhs
			// -40 returns 1, so -40 comes first; equal levels return 0.
			return lhs.level < rhs.level ? 1 : lhs.level > rhs.level ? -1 : 0;

		}
	}

	/**
	 * @param wifiState 1 = on, 0 = off, -1 = switching
	 */
	protected void setWifiSwitch(int wifiState) {
		// Values other than 1, 0 and -1 leave the switch unchanged.
		if (wifiState == 1) {
			btnWifiSwitch.setEnabled(true);
			btnWifiSwitch.setClickable(true);
			btnWifiSwitch.setImageResource(R.drawable.btn_wifi_on);
		} else if (wifiState == 0) {
			btnWifiSwitch.setEnabled(true);
			btnWifiSwitch.setClickable(true);
			btnWifiSwitch.setImageResource(R.drawable.btn_wifi_off);
		} else if (wifiState == -1) {
			// While switching, the button is disabled and not clickable, so taps are ignored until
			// the state method for on or off is called.
			btnWifiSwitch.setEnabled(false);
			btnWifiSwitch.setClickable(false);
			btnWifiSwitch.setImageResource(R.drawable.btn_wifi_switching);
		}
	}

}
