/*
 * Chooses the first real screen after the splash: the EULA screen until it is accepted, then the
 * account screen while the account is not OK, otherwise the main screen, with each class taken
 * from the application object.
 */
package com.lordalin.wifi.android;

import android.content.Intent;

import com.ixtetor.wifi.android.ACNSplashActivity;
import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.settings.ACNSharedPreferences;

public class TelSplashActivity extends ACNSplashActivity {

    @Override
    public void startNextActivity() {
        Intent mainIntent;
        ACNSharedPreferences preference = new ACNSharedPreferences();
        if (preference.isEulaAccepted()) {

            if (preference.isAccountOK()) {
                mainIntent = new Intent(this, IxtetorWifiApplication
                        .getApplication().getMainActivityClass());
            } else {
                mainIntent = new Intent(this, IxtetorWifiApplication
                        .getApplication().getAccountActivityClass());
            }
        } else {
            mainIntent = new Intent(this, IxtetorWifiApplication
                    .getApplication().getEulaActivityClass());
        }
        startActivity(mainIntent);
        // finish() removes the splash so Back from the next screen does not return to it.
        finish();
    }
}
