/*
 * Builds the Notification settings screen and lets the user change four stored preferences from
 * it. SettingsHelper provides the item ids and the rows. Each click records the tapped row in
 * clickView, then either opens a single-choice dialog for the alert duration or alert mode, or
 * flips one of two boolean preferences and swaps that row's chevron image. The dialog handlers
 * read clickView when the user picks an entry, so they update the subtitle of the row that opened
 * them. Each of the four changes is also logged and ended as an event through the application's
 * Flurry helper.
 */
package com.ixtetor.wifi.android.settings.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetor.ui.widget.UITableView;
import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.settings.ACNSharedPreferences;
import com.ixtetor.wifi.android.utils.DialogUtils;
import com.ixtetor.wifi.android.utils.FlurryUtils;
import com.ixtetor.wifi.lib.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ACNNotificationFragment extends Fragment {
    UITableView notificationTableView;
    List<Integer> notificationList;
    public ACNSharedPreferences mPreferences;
    Context mContext;
    protected View clickView;

    private View mFragmentLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPreferences = IxtetorWifiApplication.getApplication().getSharedPreferencesClass();
        mContext = IxtetorWifiApplication.getContext();
        mFragmentLayout = inflater.inflate(R.layout.settings_fragment_notification, container, false);
        initView();
        return mFragmentLayout;
    }

    private void initView() {
        notificationTableView = (UITableView) mFragmentLayout.findViewById(R.id.notificationTableView);
        createNotificationList();
        notificationTableView.commit();
    }

    private void createNotificationList() {
        notificationList = SettingsHelper.getInstance().initNotificationList();
        SettingsHelper.getInstance().addNotificationItems(notificationTableView);
        NotificationClickListener listener = new NotificationClickListener();
        notificationTableView.setClickListener(listener);
    }

    private void showAlertSettings() {
        // alert_setting_value and the alert_setting display array are matched by index. The
        // whichButton index from the dialog selects the stored value from this array.
        String[] values = getResources().getStringArray(R.array.alert_setting_value);
        final List<String> list;
        Integer position;
        list = Arrays.asList(values);
        int alertSetting = mPreferences.getAlertSetting();
        // The stored int is turned back into a string to find its entry. A setting of 30 looks up
        // "30". A value missing from the array gives -1, and that -1 is passed to the dialog as
        // the preselected position.
        position = list.indexOf(String.valueOf(alertSetting));

        final DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                // The listener reads the list captured at the time the dialog was built, so the
                // index and the value array match the list that was shown.
                String value = list.get(whichButton);
                Map<String,String> params = new HashMap<String,String>();
                params.put("value",value);
                IxtetorWifiApplication.getApplication().getFlurryUtilsClass().logEvent("Click Online Duration Alert", params);
                IxtetorWifiApplication.getApplication().getFlurryUtilsClass().endTimedEvent("Click Online Duration Alert");
                // The choice is saved and then read back as an int, so the subtitle shows what the
                // preferences now hold.
                mPreferences.saveAlertSetting(value);
                TextView textView = (TextView) clickView.findViewById(R.id.subtitle);
                int alertSetting = mPreferences.getAlertSetting();
                // Zero shows the never-alert text. Any other value is passed as the format
                // argument to the summary string, so 15 fills the summary with 15.
                if (alertSetting == 0) {
                    textView.setText(getString(R.string.settings_alert_never_alert));
                } else {
                    String summary = getString(R.string.f_settings_alert_summary, alertSetting);
                    textView.setText(summary);
                }
            }
        };

        // The negative listener takes no action.
        final DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        };

        new DialogUtils(getActivity()).showSingleChoiceItemsDialog(
                getString(R.string.settings_online_duration_alert),
                R.array.alert_setting,
                position,
                yesListener, noListener);
    }

    private void showAlertMode() {
        String[] values = getResources().getStringArray(R.array.alert_mode_value);
        final List<String> list;
        Integer position;
        list = Arrays.asList(values);
        int alertMode = mPreferences.getAlertMode();
        // This uses the same string lookup as the duration setting. A stored mode of 2 searches
        // for "2" in alert_mode_value and yields -1 if it is not there.
        position = list.indexOf(String.valueOf(alertMode));

        final DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                String value = list.get(whichButton);
                // parseInt requires every alert_mode_value entry to be numeric. A non-numeric
                // entry throws NumberFormatException inside this click handler.
                String logText = FlurryUtils.changeDurationAlertProfileToLogText(Integer.parseInt(value));
                Map<String,String> params = new HashMap<String,String>();
                params.put("value",logText);
                IxtetorWifiApplication.getApplication().getFlurryUtilsClass().logEvent("Click Online Duration Alert Profile", params);
                IxtetorWifiApplication.getApplication().getFlurryUtilsClass().endTimedEvent("Click Online Duration Alert Profile");
                mPreferences.saveAlertMode(value);
                TextView textView = (TextView) clickView.findViewById(R.id.subtitle);
                int alertMode = mPreferences.getAlertMode();
                // Modes 1 to 4 each map to a subtitle text. Any other stored mode leaves the
                // subtitle as it was.
                if (1 == alertMode) {
                    textView.setText(getString(R.string.settings_alert_vibrate));
                } else if (2 == alertMode) {
                    textView.setText(getString(R.string.settings_alert_sound));
                } else if (3 == alertMode) {
                    textView.setText(getString(R.string.settings_alert_sond_and_vibrate));
                } else if (4 == alertMode) {
                    textView.setText(getString(R.string.settings_alert_silent));
                }
            }
        };

        final DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        };

        new DialogUtils(getActivity()).showSingleChoiceItemsDialog(
                getString(R.string.settings_alert_profile_summary),
                R.array.alert_mode,
                position,
                yesListener, noListener);
    }

    private class NotificationClickListener implements UITableView.ClickListener {

        @Override
        public void onClick(View view) {
            clickView = view;
            // the row tag indexes notificationList, which holds the item ids
            int position = notificationList.get((Integer) clickView.getTag());
            // In the two toggle rows, the tapped row's chevron view serves as the on/off image.
            ImageView image = (ImageView) clickView.findViewById(R.id.chevron);

            switch (position) {
                case 7:
                    showAlertSettings();
                    break;

                case 8:
                    showAlertMode();
                    break;

                case 9: {
                    // Case 9 logs the current RememberMe value, then flips it. A stored true sets
                    // cb_common_on and saves false. A stored false sets cb_common_off and saves
                    // true.
                    boolean wifiRoamingFlag = mPreferences.getRememberMe();
                    Map<String,String> wifiRoamingParams = new HashMap<String,String>();
                    wifiRoamingParams.put("value",String.valueOf(wifiRoamingFlag));
                    IxtetorWifiApplication.getApplication().getFlurryUtilsClass().logEvent("Click Wi-Fi Roaming",wifiRoamingParams);
                    if (wifiRoamingFlag) {
                        image.setBackgroundResource(R.drawable.cb_common_on);
                        mPreferences.saveRememberMe(false);
                    } else {
                        image.setBackgroundResource(R.drawable.cb_common_off);
                        mPreferences.saveRememberMe(true);
                    }
                    IxtetorWifiApplication.getApplication().getFlurryUtilsClass().endTimedEvent("Click Wi-Fi Roaming");
                    break;
                }

                case 10: {
                    // Case 10 logs the negated value, which is the state about to be saved. A
                    // stored false sets cb_common_on and saves true. A stored true sets
                    // cb_common_off and saves false.
                    Boolean rememberMeUse3GFlag = mPreferences.getRememberMeUse3G();
                    Map<String,String> mobileNetworkParams = new HashMap<String,String>();
                    mobileNetworkParams.put("value",String.valueOf(!rememberMeUse3GFlag));
                    IxtetorWifiApplication.getApplication().getFlurryUtilsClass().logEvent("Click Mobile Network", mobileNetworkParams);
                    if (rememberMeUse3GFlag) {
                        image.setBackgroundResource(R.drawable.cb_common_off);
                        mPreferences.saveRememberMeUse3G(false);
                    } else {
                        image.setBackgroundResource(R.drawable.cb_common_on);
                        mPreferences.saveRememberMeUse3G(true);
                    }
                    IxtetorWifiApplication.getApplication().getFlurryUtilsClass().endTimedEvent("Click Mobile Network");
                    break;
                }

                default:
                    break;
            }
        }
    }
}
