/*
 * Builds the settings screen and reacts to taps on its rows. When the view is created, the
 * fragment takes the shared preferences and application context, inflates the layout, and asks
 * SettingsHelper for a list of item codes. If that list has entries, the helper fills the table
 * and a click listener is attached; otherwise the table is hidden. Each tap maps the row's tag to
 * a code. The code then decides what happens: the auto-start or auto-connect preference is
 * flipped, with the row icon updated to match, or the notification or news activity is opened.
 */
package com.ixtetor.wifi.android.settings.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixtetor.ui.widget.UITableView;
import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.settings.ACNNewsActivity;
import com.ixtetor.wifi.android.settings.ACNSettingsNotificationActivity;
import com.ixtetor.wifi.android.settings.ACNSharedPreferences;
import com.ixtetor.wifi.android.utils.DialogUtils;
import com.ixtetor.wifi.lib.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ACNSettingsFragment extends Fragment {
    Context mContext;
    ACNSharedPreferences mPreferences;

    private View mFragmentLayout;
    UITableView settingsTableView;
    List<Integer> settingsList;

    /**
     * The row most recently tapped. The click listener sets it before anything reads it.
     */
    protected View clickView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mPreferences = IxtetorWifiApplication.getApplication().getSharedPreferencesClass();
        mContext = IxtetorWifiApplication.getContext();
        mFragmentLayout = inflater.inflate(R.layout.settings_fragment_settings, container, false);
        initView();
        return mFragmentLayout;
    }

    private void initView() {
        settingsTableView = (UITableView) mFragmentLayout.findViewById(R.id.settingsTableView);
        createSettingsList();
        // Runs after the items are added and also when the table was hidden, so the table is
        // committed in both cases.
        settingsTableView.commit();
    }

    private void createSettingsList() {
        // Holds item codes, not views. A row's tag is an index into this list, and the value at
        // that index picks the branch in SettingsClickListener.
        settingsList = SettingsHelper.getInstance().initSettingsList();
        if (settingsList != null && settingsList.size() > 0) {
            SettingsHelper.getInstance().addSettingsItems(settingsTableView);
            SettingsClickListener listener = new SettingsClickListener();
            settingsTableView.setClickListener(listener);
        }else{
            // When the list is null or empty, no items are added and no listener is attached, so
            // the table cannot be tapped.
            settingsTableView.setVisibility(View.GONE);
        }
    }

    private void showAutoLoginPromptDialog() {
        // The dialog appears only while the stored prompt flag is set. Its OK handler is empty, so
        // the dialog only informs the user and does not undo the change already saved.
        if(mPreferences.isShowAutoLoginPrompt()){
            DialogInterface.OnClickListener yesListener =new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) { }
            };
            new DialogUtils(getActivity()).showOkDialog(
                    getString(R.string.main_app_name),
                    getString(R.string.settings_enable_auto_login_incur_charge_alert), yesListener);
        }
    }

    private class SettingsClickListener implements UITableView.ClickListener {
        public void onClick(View view) {
            clickView = view;
            // The tag is the row index and the list value is the code. For example, tag 1 with a
            // list of [5, 6] gives 6, which is the auto-connect branch.
            int position = settingsList.get((Integer)clickView.getTag());
            ImageView image;
            switch (position) {
                case 5:
                Boolean autoStartFlag = mPreferences.getAutoStart();
                Map<String, String> autoStartParams = new HashMap<String, String>();
                // Logs the state after the toggle, so a stored true is sent as "false".
                autoStartParams.put("value", String.valueOf(!autoStartFlag));
                IxtetorWifiApplication.getApplication().getFlurryUtilsClass().logEvent("Click Auto Startup", autoStartParams);

                image = (ImageView)clickView.findViewById(R.id.chevron);
                // The icon and the stored flag are changed together so the row always shows the
                // saved preference.
                if(autoStartFlag){//Originally I was on
                    image.setBackgroundResource(R.drawable.cb_common_off);
                    mPreferences.saveAutoStart(false);
                } else {
                    image.setBackgroundResource(R.drawable.cb_common_on);
                    mPreferences.saveAutoStart(true);
                }
                IxtetorWifiApplication.getApplication().getFlurryUtilsClass().endTimedEvent("Click Auto Startup");
                break;
                case 6:
                Boolean autoConnectFlag = mPreferences.isAutoConnect();
                Map<String, String> autoConnectParams = new HashMap<String, String>();
                autoConnectParams.put("value", String.valueOf(!autoConnectFlag));
                IxtetorWifiApplication.getApplication().getFlurryUtilsClass().logEvent("Click Auto Login", autoConnectParams);

                image = (ImageView)clickView.findViewById(R.id.chevron);
                if(autoConnectFlag){//Originally I was on
                    image.setBackgroundResource(R.drawable.cb_common_off);
                    mPreferences.saveAutoConnect(false);
                } else {
                    image.setBackgroundResource(R.drawable.cb_common_on);
                    mPreferences.saveAutoConnect(true);
                    // The charge prompt is shown only when auto-connect is switched on, and only
                    // after the new value is saved.
                    showAutoLoginPromptDialog();
                }
                IxtetorWifiApplication.getApplication().getFlurryUtilsClass().endTimedEvent("Click Auto Login");
                break;
                case 16:
                // The event is started and ended at once, before the activity is opened.
                IxtetorWifiApplication.getApplication().getFlurryUtilsClass().logEvent("Click Alert");
                IxtetorWifiApplication.getApplication().getFlurryUtilsClass().endTimedEvent("Click Alert");

                Intent notificationIntent = new Intent(getActivity(), ACNSettingsNotificationActivity.class);
                startActivity(notificationIntent);
                break;
                case 18:
                Intent newsIntent = new Intent(getActivity(), ACNNewsActivity.class);
                startActivity(newsIntent);
                break;
                // Any other code does nothing on a tap.
                default:
                    break;
            }
        }
    }
}
