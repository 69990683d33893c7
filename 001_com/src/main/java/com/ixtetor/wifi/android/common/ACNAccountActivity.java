/*
 * Fills the fields with the stored user name and password, and fills the domain spinner from
 * ACNOperatorDomain's keys with the stored domain preselected. Confirm runs saveAccount, which
 * checks the input, writes the preferences and either opens the main screen or only finishes with
 * a result. The start mode is read from the intent before the navigation bar is built, because the
 * bar depends on it.
 */
package com.ixtetor.wifi.android.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.ixtetor.ui.widget.NavigationBar;
import com.ixtetor.wifi.android.data.ACNOperatorDomain;
import com.ixtetor.wifi.android.settings.ACNSettingsActivity;
import com.ixtetor.wifi.android.settings.ACNSharedPreferences;
import com.ixtetor.wifi.lib.R;

/**
 * The WISPr account screen: user name, password and, when the config DB lists realms, the realm
 * appended to the user name. Confirm stores them; started from the splash or EULA with
 * KEY_START_MAIN_AFTER_ACCOUNT it goes on to the main screen, started from the settings it returns
 * RESPONSE_ACCOUNT so the account row shows the new name.
 */
public class ACNAccountActivity extends Activity {

    private NavigationBar nb;
    private EditText mUserNameEdit;
    private EditText mPasswordEdit;
    private Spinner mDomainSpinner;
    private ACNSharedPreferences mPreferences;
    /**
     * Set once in onCreate from the intent; it decides both the back button and where saveAccount
     * goes next.
     */
    private boolean mStartMainAfterAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account);
        mPreferences = IxtetorWifiApplication.getApplication().getSharedPreferencesClass();
        // Defaults to false, so a start without the extra gets a back button and no follow-on
        // screen.
        mStartMainAfterAccount = getIntent().getBooleanExtra(
                IxtetorWifiApplication.KEY_START_MAIN_AFTER_ACCOUNT, false);

        initNavBar();

        mUserNameEdit = (EditText) findViewById(R.id.account_username);
        mPasswordEdit = (EditText) findViewById(R.id.account_password);
        mDomainSpinner = (Spinner) findViewById(R.id.account_domain);
        mUserNameEdit.setText(mPreferences.getUserName());
        mPasswordEdit.setText(mPreferences.getPassword());

        String[] domainKeys = ACNOperatorDomain.getDomainKeys();
        // With no domain keys the spinner is hidden, and saveAccount then leaves the stored domain
        // untouched.
        if (domainKeys.length > 0) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, domainKeys);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mDomainSpinner.setAdapter(adapter);
            int index = ACNOperatorDomain.getIndexOfEntry(mPreferences.getDomain());
            // A negative index changes nothing, so the spinner stays on its first entry.
            if (index >= 0) {
                mDomainSpinner.setSelection(index);
            }
            mDomainSpinner.setVisibility(View.VISIBLE);
        } else {
            mDomainSpinner.setVisibility(View.GONE);
        }

        Button confirm = (Button) findViewById(R.id.account_btn_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAccount();
            }
        });
    }

    private void initNavBar() {
        nb = (NavigationBar) findViewById(R.id.nav_bar);
        nb.setBarTitle(getString(R.string.settings_account_title));
        // The first start has nowhere to go back to; from the settings the bar has a back button.
        if (!mStartMainAfterAccount) {
            nb.setButtonWidth(IxtetorWifiApplication.getApplication().backButtonWidth);
            nb.setButtonHeight(IxtetorWifiApplication.getApplication().backButtonHeight);
            nb.setLeftBarButton("");
            nb.setNavigationBarListener(new NavigationBar.NavigationBarListener() {
                @Override
                public void OnNavigationButtonClick(int which) {
                    // Only button 0 closes the screen; other values are ignored.
                    if (which == 0) {
                        finish();
                    }
                }
            });
        }
    }

    private void saveAccount() {
        // The name is trimmed but the password is not, so "  bob " is stored as "bob", while a
        // password of spaces counts as filled in.
        String userName = mUserNameEdit.getText().toString().trim();
        String password = mPasswordEdit.getText().toString();
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.settings_account_input_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        mPreferences.saveUserName(userName);
        mPreferences.savePassword(password);
        // The spinner shows domain keys; getDomainValue maps the chosen key to the value that is
        // stored.
        if (mDomainSpinner.getVisibility() == View.VISIBLE && mDomainSpinner.getSelectedItem() != null) {
            mPreferences.saveDomain(ACNOperatorDomain.getDomainValue((String) mDomainSpinner.getSelectedItem()));
        }

        if (mStartMainAfterAccount) {
            // The main screen is started before this one finishes, so the task is never left
            // without a screen.
            startActivity(new Intent(this, IxtetorWifiApplication.getApplication().getMainActivityClass()));
        }
        // Set in both modes; when the screen was not started for a result, the result is ignored.
        setResult(ACNSettingsActivity.RESPONSE_ACCOUNT);
        finish();
    }
}
