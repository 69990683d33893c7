/*
 * Settings account section that builds its rows from the TelSettingsHelper singleton. The account
 * screen is launched for a result, and the data plan action does nothing.
 */
package com.lordalin.wifi.android.settings.fragment;

import android.content.Intent;
import android.view.View;

import com.ixtetor.wifi.android.settings.fragment.ACNAccountFragment;
import com.lordalin.wifi.android.common.TelAccountTelActivity;

public class TelAccountFragment extends ACNAccountFragment {
    @Override
    public void createAccountList() {
        accountList = TelSettingsHelper.getTelInstance().initAccountList();
        // A null or empty list hides the whole table, and no click listener is set.
        if (accountList == null || accountList.size() <= 0) {
            accountTableView.setVisibility(View.GONE);
        } else {
            TelSettingsHelper.getTelInstance().addAccountItems(accountTableView);
            AccountClickListener listener = new AccountClickListener();
            accountTableView.setClickListener(listener);
        }
    }

    @Override
    protected void showAccountActivity() {
        Intent intent = new Intent(getActivity(), TelAccountTelActivity.class);
        // Request code 100 identifies the account screen's result when it returns.
        startActivityForResult(intent, 100);
    }

    /**
     * The body is empty, so a data plan tap opens nothing, even though
     * TelSettingsHelper.isShowDataPlan returns true.
     */
    @Override
    protected void showDataPlanActivity() {
    }
}
