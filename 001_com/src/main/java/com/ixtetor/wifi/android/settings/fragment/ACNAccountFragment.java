/*
 * Builds the Account settings screen from item ids that SettingsHelper supplies, and hides the
 * table when that list is null or empty. Rows and a click listener are added only when ids exist.
 * A click stores the row in clickView, resolves its tag to an id and, for id 0, starts the account
 * activity for a result.
 */
package com.ixtetor.wifi.android.settings.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtetor.ui.widget.UITableView;
import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.settings.ACNSharedPreferences;
import com.ixtetor.wifi.lib.R;

import java.util.List;

public class ACNAccountFragment extends Fragment {

    public View clickView;
    public UITableView accountTableView;
    public List<Integer> accountList;
    ACNSharedPreferences mPreferences;
    Context mContext;
    private View mFragmentLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPreferences = IxtetorWifiApplication.getApplication().getSharedPreferencesClass();
        mContext = IxtetorWifiApplication.getContext();
        mFragmentLayout = inflater.inflate(R.layout.settings_fragment_account, container, false);
        initView();
        return mFragmentLayout;
    }

    private void initView() {
        accountTableView = (UITableView) mFragmentLayout.findViewById(R.id.accountTableView);
        createAccountList();
        accountTableView.commit();
    }

    public void createAccountList() {
        accountList = SettingsHelper.getInstance().initAccountList();

        // For a null or empty list the table is hidden and no rows or listener are added, so
        // initView then commits an empty table.
        if (accountList == null || accountList.size() <= 0) {
            accountTableView.setVisibility(View.GONE);
        } else {
            SettingsHelper.getInstance().addAccountItems(accountTableView);
            AccountClickListener listener = new AccountClickListener();
            accountTableView.setClickListener(listener);
        }
    }

    protected void showAccountActivity() {
        Intent intent = new Intent(getActivity(), IxtetorWifiApplication.getApplication().getAccountActivityClass());
        // The account activity is started for a result under request code 100.
        startActivityForResult(intent, 100);
    }

    protected void showDataPlanActivity() {
    }

    public class AccountClickListener implements UITableView.ClickListener {

        @Override
        public void onClick(View view) {
            // The tapped row is kept in the public clickView field before the click is dispatched.
            clickView = view;
            // the row tag indexes accountList, which holds the item ids
            int position = accountList.get((Integer) clickView.getTag());
            // Ids other than 0 and 19 fall to the default branch and do nothing.
            switch (position) {
                case 0:
                    showAccountActivity();
                    break;

                case 19:
                    showDataPlanActivity();
                    break;

                default:
                    break;
            }
        }
    }
}
