/*
 * Builds the upgrade screen the same way as the settings screen: SettingsHelper supplies a list of
 * item codes and fills the table, or the table is hidden when there are none. A tap maps the row
 * tag to a code. Depending on the code, the fragment runs a hotspot directory update, opens the
 * supported-network query activity, or opens a single-choice dialog for the upgrade check
 * interval. That dialog saves the chosen interval and rewrites the tapped row's subtitle, so it
 * depends on clickView having been set by the tap first.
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
import android.widget.TextView;

import com.ixtetor.ui.widget.UITableView;
import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.settings.ACNSettingsUpdateManager;
import com.ixtetor.wifi.android.settings.ACNSharedPreferences;
import com.ixtetor.wifi.android.utils.DialogUtils;
import com.ixtetor.wifi.lib.R;

import java.util.Arrays;
import java.util.List;

public class ACNUpgradeFragment extends Fragment {
    Context mContext;
    ACNSharedPreferences mPreferences;

    private View mFragmentLayout;
    public UITableView upgradeTableView;
    public List<Integer> upgradeList;

    /**
     * Set by UpgradeClickListener before showUpgradeDuration runs. The dialog's OK handler reads
     * its subtitle view, so it must not be null at that point.
     */
    public View clickView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mPreferences = IxtetorWifiApplication.getApplication().getSharedPreferencesClass();
        mContext = IxtetorWifiApplication.getContext();
        mFragmentLayout = inflater.inflate(R.layout.settings_fragment_upgrade, container, false);
        initView();
        return mFragmentLayout;
    }

    private void initView() {
        upgradeTableView = (UITableView) mFragmentLayout.findViewById(R.id.upgradeTableView);
        createUpgradeList();
        upgradeTableView.commit();
    }

    /**
     * If the helper returns null or an empty list, the table is hidden and no listener is
     * attached.
     */
    public void createUpgradeList(){
        upgradeList = SettingsHelper.getInstance().initUpgradeList();
        if (upgradeList != null && upgradeList.size() > 0) {
            SettingsHelper.getInstance().addUpgradeItems(upgradeTableView);
            UpgradeClickListener listener = new UpgradeClickListener();
            upgradeTableView.setClickListener(listener);
        } else {
            upgradeTableView.setVisibility(View.GONE);
        }
    }

    /**
     * Must be called only after a row tap has set clickView.
     */
    public void showUpgradeDuration(){
        String[]data=getResources().getStringArray(R.array.check_for_upgrade_value);
        final List<String> list = Arrays.asList(data);
        int updateInterval = mPreferences.getUpdateInterval();
        // indexOf gives -1 when the stored interval is not in the values array, and that -1 is
        // passed on as the preselected item.
        int selected = Integer.valueOf(list.indexOf(String.valueOf(updateInterval)));
        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                // whichButton is used as an index into the values array, so the check_for_upgrade
                // labels and check_for_upgrade_value must match in order and length.
                String value = list.get(whichButton);
                mPreferences.saveUpdateInterval(value);
                TextView textView = (TextView)clickView.findViewById(R.id.subtitle);
                // The value is saved as a string and read back as an int, so the subtitle reflects
                // what was actually stored.
                int updateInterval = mPreferences.getUpdateInterval();
                if(0 == updateInterval){
                    textView.setText(mContext.getString(R.string.settings_upgrade_never_check));
                } else if(1 == updateInterval){
                    textView.setText(mContext.getString(R.string.settings_upgrade_check_every_day));
                } else {
                    // Covers every value other than 0 and 1. For example, an interval of 7 is
                    // formatted into the summary string.
                    String checkForUpgradeInfo=mContext.getString(R.string.f_settings_upgrade_check_summary,updateInterval);
                    textView.setText(checkForUpgradeInfo);
                }
            }
        };
        // Cancelling leaves the stored interval and the subtitle unchanged.
        DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        };
        new DialogUtils(getActivity()).showSingleChoiceItemsDialog(
                getString(R.string.settings_upgrade_check_new_version),R.array.check_for_upgrade, selected, yesListener,noListener);
    }

    private class UpgradeClickListener implements UITableView.ClickListener {
        public void onClick(View view) {
            clickView = view;
            // The tag indexes upgradeList, and the value found there is the code used by the
            // switch.
            int position = upgradeList.get((Integer)clickView.getTag());
            switch (position) {
            case 1:
                IxtetorWifiApplication.getApplication().getFlurryUtilsClass().logEvent("Click Update Hotspot Directory");

                // A new update manager is created for each tap.
                new ACNSettingsUpdateManager(getActivity()).onUpgradeClick();

                IxtetorWifiApplication.getApplication().getFlurryUtilsClass().endTimedEvent("Click Update Hotspot Directory");
                break;
            case 3:
                // The target activity class is supplied by the application object rather than
                // named here.
                Intent intent = new Intent(
                        getActivity(),
                        IxtetorWifiApplication.getApplication().getQuerySupportNetworkActivityClass());
                startActivity(intent);
                break;
            case 4:
                showUpgradeDuration();
                break;
            default:
                break;
            }
        }
    }
}
