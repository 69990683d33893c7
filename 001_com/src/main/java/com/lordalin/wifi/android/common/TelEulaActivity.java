/*
 * Handles acceptance of the licence agreement. It records the acceptance, then opens the main
 * screen if the account is already set up and the account screen otherwise. Finishing keeps the
 * back key from returning to the agreement.
 */
package com.lordalin.wifi.android.common;

import android.content.Intent;

import com.ixtetor.wifi.android.common.ACNEulaActivity;
import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.settings.ACNSharedPreferences;

/**
 * Eula page for the application.
 */
public class TelEulaActivity extends ACNEulaActivity {

    @Override
    protected void accept() {
        ACNSharedPreferences preference = new ACNSharedPreferences();
        preference.setEulaAccepted(true);

        // After accepted, start main activity if the account is ready, else account activity.
        Intent mainIntent = null;
        if (preference.isAccountOK()) {
            // Both target classes come from the application, so this class never names a concrete
            // screen.
            mainIntent = new Intent(this,
                    IxtetorWifiApplication.getApplication().getMainActivityClass());
        } else {
            mainIntent = new Intent(this,
                    IxtetorWifiApplication.getApplication()
                                         .getAccountActivityClass());
        }
        startActivity(mainIntent);
        finish();
    }
}
