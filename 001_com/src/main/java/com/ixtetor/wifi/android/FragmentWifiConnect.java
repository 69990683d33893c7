/*
 * Shows the current Wi-Fi state in a fragment: an SSID line, a status line, a signal icon, a
 * progress bar and one main button whose label decides what a tap does. The host activity must be
 * an ACNMainActivity that implements OnFragmentClickListener. onAttach takes the listener,
 * initWidgets reads the host's model, and the main button passes its label to the host's
 * fireMainButtonClicked. The host drives the display by calling one show method per state; each
 * picks texts and a button label and hands them to refreshUI, which writes every widget in one
 * place. The show methods use the widget fields and most use the host's resources, so they need
 * onCreateView to have run and the fragment to be attached.
 */
package com.ixtetor.wifi.android;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.model.ACNModel;
import com.ixtetor.wifi.android.model.OnlineType;
import com.ixtetor.wifi.android.model.SSID_MODE;
import com.ixtetor.wifi.android.state.ConnectedState;
import com.ixtetor.wifi.android.utils.FlurryUtils;
import com.ixtetor.wifi.database.ACNPhoneBookDb;
import com.ixtetor.wifi.lib.R;

import java.util.HashMap;
import java.util.Map;

public class FragmentWifiConnect extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //inflate fragment view
        mFragmentLayout = inflater.inflate(R.layout.fragment_wifi_connect, container, false);
        // Taps anywhere on the layout, like taps on the right arrow, go to the host's listener to
        // open the Wi-Fi details.
        mFragmentLayout.setOnClickListener(layoutClickListener);
        //init fragment view's widget
        initWidgets();

        return mFragmentLayout;
    }

    // Fragment click listener
    public interface OnFragmentClickListener {
        /**
         * Implemented by the host activity and called when the user taps the layout or the arrow.
         */
        public void onFragmentClicked();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        //Make sure this activity implemnt interface of OnFragmentClickListener
        try {
            // The cast fails for a host without the interface; rethrowing here makes the failure
            // happen at attach time rather than at the first tap.
            mOnFragClickListener = (OnFragmentClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnArticleSelectedListener");
        }
    }

    View.OnClickListener layoutClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The timed event is opened before the callback and ended after it, so its length
            // covers the host's handling of the tap.
            IxtetorWifiApplication.getApplication().getFlurryUtilsClass().logEvent("Click Wi-Fi Detail");
            mOnFragClickListener.onFragmentClicked();
            IxtetorWifiApplication.getApplication().getFlurryUtilsClass().endTimedEvent("Click Wi-Fi Detail");
        }
    };

    private void initWidgets() {
        tvSSID = (TextView) mFragmentLayout.findViewById(R.id.tv_ssid);
        tvStatus = (TextView) mFragmentLayout.findViewById(R.id.tv_status);
        btnMain = (Button) mFragmentLayout.findViewById(R.id.btn_main);
        progressBar = (ProgressBar) mFragmentLayout.findViewById(R.id.progressBar);
        imgWifiIcon = (ImageView) mFragmentLayout.findViewById(R.id.icon_wifi_signal);
        imgPartnerFlag = (ImageView) mFragmentLayout.findViewById(R.id.img_partner_flag);
        // The model is read straight from the host, so the host must be an ACNMainActivity or this
        // cast throws.
        mModel = ((ACNMainActivity) getActivity()).mModel;
        // With no model yet, the icon stays as the layout defines it; the disconnected and
        // associated states fetch the model again later.
        if (null != mModel) {
            if (mModel.isConnected()) {
                imgWifiIcon.setImageResource(R.drawable.ic_main_wifi_on);
            } else {
                imgWifiIcon.setImageResource(R.drawable.ic_main_wifi_off);
            }
        }
        mEntranceArrow = (ImageView) mFragmentLayout.findViewById(R.id.right_arrow);
        mEntranceArrow.setOnClickListener(layoutClickListener);
        btnMain.setOnClickListener(mainButtonListener);
    }

    View.OnClickListener mainButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Taps are ignored while the host has no controller.
            if (((ACNMainActivity) getActivity()).mController != null) {
                Button b = (Button) v;
                // The host decides the action from this visible label, so it must match the
                // strings the show methods put on the button.
                String btnMainText = b.getText().toString();
                
                String text = FlurryUtils.changeMainButtoTextnToLogText(getActivity(), btnMainText);
                final Map<String, String> params = new HashMap<String, String>();
                params.put("text", text);
                params.put("location", "main");
                // The event carries the label's log text and the fixed location "main", and it is
                // closed after the host call, the same way as the layout click.
                IxtetorWifiApplication.getApplication().getFlurryUtilsClass().logEvent("Click Main Button", params);
                
                ((ACNMainActivity) getActivity()).fireMainButtonClicked(btnMainText, null);
                
                
                IxtetorWifiApplication.getApplication().getFlurryUtilsClass().endTimedEvent("Click Main Button");
            }

        }
    };

    private OnFragmentClickListener mOnFragClickListener;
    private TextView tvSSID;
    private Button btnMain;
    private ImageView mEntranceArrow;
    /**
     * Borrowed from the host activity; it may stay null until a show method fetches it.
     */
    private ACNModel mModel;
    private View mFragmentLayout;
    private ProgressBar progressBar;
    private ImageView imgPartnerFlag;
    protected TextView tvStatus;
    protected ImageView imgWifiIcon;

    /**
     * Wi-Fi off: no spinner, and the button offers to turn Wi-Fi on.
     */
    public void showWifiDisabled() {
        imgWifiIcon.setImageResource(R.drawable.ic_main_wifi_off);
        refreshUI(getActivity().getString(R.string.main_status_no_wifi_access), getActivity().getString(R.string.main_status_wifi_is_off), View.GONE,
                getActivity().getString(R.string.main_btn_open_wifi));

    }

    public void showWifiEnabling() {
        imgWifiIcon.setImageResource(R.drawable.ic_main_wifi_off);
        // The transitional states show the spinner and pass a null label, so refreshUI hides the
        // main button until a settled state sets one.
        refreshUI(getActivity().getString(R.string.main_status_no_wifi_access), getActivity().getString(R.string.main_status_turning_on_wifi),
                View.VISIBLE, null);
    }

    public void showWifiDisabling() {
        imgWifiIcon.setImageResource(R.drawable.ic_main_wifi_off);
        refreshUI(getActivity().getString(R.string.main_status_no_wifi_access), getActivity().getString(R.string.main_status_wifi_turning_off),
                View.VISIBLE, null);
    }

    public void showWifiScanning() {
        // Leaves the signal icon as it was, unlike most other states.
        refreshUI(getActivity().getString(R.string.main_status_no_wifi_access), getActivity().getString(R.string.main_status_scanning), View.VISIBLE,
                null);
    }


    public void showWifiAssociating() {
        refreshUI(getActivity().getString(R.string.main_status_no_wifi_access), getActivity().getString(R.string.main_status_associating), View.VISIBLE,
                null);
    }

    public void showWifiUnAssociated(boolean isNearbyNetOpen) {
        imgWifiIcon.setImageResource(R.drawable.ic_main_wifi_off);
        // With an open network nearby the button offers to connect; otherwise it offers to query
        // networks.
        if (isNearbyNetOpen) {
            refreshUI(getActivity().getString(R.string.main_status_no_wifi_access), getActivity().getString(R.string.common_prompt_connect_here),
                    View.GONE, getActivity().getString(R.string.main_btn_connect));
        } else {
            refreshUI(getActivity().getString(R.string.main_status_no_wifi_access), getActivity().getString(R.string.common_prompt_partner_not_found),
                    View.GONE, getActivity().getString(R.string.main_btn_query_network));
        }

    }

    public void showIxtetorDisconnecting(String ssid) {
        imgWifiIcon.setImageResource(R.drawable.ic_main_wifi_off);
        refreshUI(ssid, getActivity().getString(R.string.main_status_disconnecting), View.VISIBLE, null);
    }


    public void showIxtetorDisconnected(String ssid, boolean isNearbyNetOpen ,SSID_MODE mode) {
        // Fetches the model lazily in case it was still null when the widgets were set up.
        if (null == mModel) {
            mModel = ((ACNMainActivity) getActivity()).mModel;
        }
        // The icon follows the model's connection flag, so it shows on if the model still reports
        // a connection.
        if (null != mModel && mModel.isConnected()) {
            imgWifiIcon.setImageResource(R.drawable.ic_main_wifi_on);
        } else {
            imgWifiIcon.setImageResource(R.drawable.ic_main_wifi_off);
        }
        if (isNearbyNetOpen) {
            // With an open network nearby, home and roaming networks ask the user to connect and
            // log in, while other modes report no internet access; both offer connect. With no
            // open network, the partner-not-found prompt and the query button are shown.
            if (mode == SSID_MODE.SSID_MODE_HOME || mode == SSID_MODE.SSID_MODE_ROAMING) {
                refreshUI(ssid, getActivity().getString(R.string.main_status_press_connect_login), View.GONE,
                        getActivity().getString(R.string.main_btn_connect));
            } else {
                refreshUI(ssid, getActivity().getString(R.string.common_prompt_no_internet_access), View.GONE,
                        getActivity().getString(R.string.main_btn_connect));
            }
        } else {
            refreshUI(ssid, getActivity().getString(R.string.common_prompt_partner_not_found), View.GONE,
                    getActivity().getString(R.string.main_btn_query_network));
        }
    }

    /**
     * detailState must not be null. The status text comes from detailState. Online types other
     * than IXTETOR and OTHERS leave the text and button unchanged.
     */
    public void showIxtetorConnected(String ssid, boolean isNearbyNetOpen, SSID_MODE mode, ConnectedState detailState) {
        imgWifiIcon.setImageResource(R.drawable.ic_main_wifi_on);
        OnlineType onlineType = detailState.getOnlineType();
        String showwedStatus = detailState.getStatus();
        // Only the button label depends on the case; the status text always comes from
        // detailState.
        if (onlineType == OnlineType.ONLINE_TYPE_IXTETOR) {
            refreshUI(ssid, showwedStatus, View.GONE, getActivity().getString(R.string.main_btn_disconnect));
        } else if (onlineType == OnlineType.ONLINE_TYPE_OTHERS) {
            // For other online types, home and roaming offer to turn Wi-Fi off. Other modes offer
            // to connect when an open network is nearby and to find a hotspot when not.
            if (mode == SSID_MODE.SSID_MODE_HOME || mode == SSID_MODE.SSID_MODE_ROAMING) {
                refreshUI(ssid, showwedStatus, View.GONE, getActivity().getString(R.string.main_btn_turn_off_wifi));
            } else {
                if (isNearbyNetOpen) {
                    refreshUI(ssid, showwedStatus, View.GONE, getActivity().getString(R.string.main_btn_connect));
                } else {
                    refreshUI(ssid, showwedStatus, View.GONE, getActivity().getString(R.string.main_btn_find_hotspot));
                }
            }
        }

    }

    public void showIxtetorConnecting(String ssid) {
        imgWifiIcon.setImageResource(R.drawable.ic_main_wifi_off);
        refreshUI(ssid, getActivity().getString(R.string.main_status_connecting), View.VISIBLE, null);
    }


    public void showIxtetorAssociated(String ssid, boolean isNearbyNetOpen, SSID_MODE mode) {
        if (null == mModel) {
            mModel = ((ACNMainActivity) getActivity()).mModel;
        }
        if (null != mModel && mModel.isConnected()) {
            imgWifiIcon.setImageResource(R.drawable.ic_main_wifi_on);
        } else {
            imgWifiIcon.setImageResource(R.drawable.ic_main_wifi_off);
        }

        // Home and roaming give the same connect-here prompt and connect button. In other modes
        // the status reports no internet access, and the button is connect or query network
        // depending on whether an open network is nearby.
        if (mode == SSID_MODE.SSID_MODE_HOME) {
            refreshUI(ssid, getActivity().getString(R.string.common_prompt_connect_here), View.GONE,
                    getActivity().getString(R.string.main_btn_connect));
        }
        else if (mode == SSID_MODE.SSID_MODE_ROAMING) {
            refreshUI(ssid, getActivity().getString(R.string.common_prompt_connect_here), View.GONE,
                    getActivity().getString(R.string.main_btn_connect));
        }
        else {
            if (isNearbyNetOpen) {
                refreshUI(ssid, getActivity().getString(R.string.common_prompt_no_internet_access), View.GONE,
                        getActivity().getString(R.string.main_btn_connect));
            } else {
                refreshUI(ssid, getActivity().getString(R.string.common_prompt_no_internet_access), View.GONE,
                        getActivity().getString(R.string.main_btn_query_network));
            }
        }
    }

    public void showCheckingInternet(String ssid) {
        // Keeps the icon and hides the button while the spinner shows.
        refreshUI(ssid, getActivity().getString(R.string.main_status_checking_internet), View.VISIBLE, null);
    }

    public void showEventLoginFailed(String ssid) {
        // Changes only the status text; the SSID, spinner, icon and button keep their last state.
        tvStatus.setText(getResources().getString(R.string.main_status_login_failed));
    }

    protected void refreshUI(String ssid, String status, int processBarVisibility, String btnText) {
        // SSIDs the phone book database marks as partners get the header colour and the others get
        // the default colour; the partner flag is set to GONE in both branches.
        if (ACNPhoneBookDb.getInstance().isPartner(ssid)) {
            imgPartnerFlag.setVisibility(View.GONE);
            tvSSID.setTextColor(getResources().getColor(R.color.header_background));
        } else {
            imgPartnerFlag.setVisibility(View.GONE);
            tvSSID.setTextColor(getResources().getColor(R.color.text_color_default));
        }

        tvSSID.setText(ssid);
        tvStatus.setText(status);
        // Callers pass View.VISIBLE for transitional states and View.GONE for settled ones.
        progressBar.setVisibility(processBarVisibility);
        // A null or empty label hides the main button; any other label shows it with that text.
        if (TextUtils.isEmpty(btnText)) {
            btnMain.setVisibility(View.GONE);
        } else {
            btnMain.setVisibility(View.VISIBLE);
            btnMain.setText(btnText);
        }

    }
}
