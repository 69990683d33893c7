/*
 * Customizes the shared settings helper. The account row shows the saved phone number, the data
 * plan entry is enabled and the news list is hidden. The singleton holds the context and
 * preferences used to build rows for the settings fragments.
 */
package com.lordalin.wifi.android.settings.fragment;

import android.text.TextUtils;

import com.ixtetor.ui.model.BasicItem;
import com.ixtetor.ui.widget.UITableView;
import com.ixtetor.wifi.android.settings.fragment.SettingsHelper;
import com.lordalin.wifi.android.R;

/**
 * Settings helper singleton. getInstance returns the same object as getTelInstance, so base and
 * subclass callers share one state.
 */
public class TelSettingsHelper extends SettingsHelper {
    private static String TAG = TelSettingsHelper.class.getSimpleName();
    static TelSettingsHelper instance;

    public static SettingsHelper getInstance() {
        return getTelInstance();
    }

    /**
     * Lazily creates the instance, rechecking null inside the class lock so only one object is
     * created.
     */
    public static TelSettingsHelper getTelInstance() {
        if (instance == null) {
            synchronized (TelSettingsHelper.class) {
                if (instance == null) {
                    instance = new TelSettingsHelper();
                }
            }
        }

        return instance;
    }

    @Override
    public void addAccountItem(UITableView tableView) {
        int accountIcon = R.drawable.ic_settings_account;
        String accountTitle = mContext.getString(R.string.settings_account_title);
        String phoneNo = mPreferences.getPhoneNo();
        String accountSummary;
        // A null or empty number falls back to the generic summary text, so the row always has a
        // subtitle. TelSettingsActivity applies the same rule when it refreshes this row.
        if (TextUtils.isEmpty(phoneNo)) {
            accountSummary = mContext.getString(R.string.settings_account_summary);
        } else {
            accountSummary = phoneNo;
        }
        // The row carries an icon, a title and either the phone number or the fallback summary.
        BasicItem accountItem = new BasicItem(accountIcon, accountTitle, accountSummary);
        tableView.addBasicItem(accountItem);
    }

    @Override
    public boolean isShowDataPlan() {
        // The data plan entry is always reported as shown.
        return true;
    }

    /**
     * not showed news list.
     */
    @Override
    public boolean isShowNews() {
        return false;
    }

}
