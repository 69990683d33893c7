/*
 * Settings screen that refreshes the account row's subtitle after a returned activity result.
 */
package com.lordalin.wifi.android.settings;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import com.ixtetor.wifi.android.settings.ACNSettingsActivity;
import com.lordalin.wifi.android.R;

public class TelSettingsActivity extends ACNSettingsActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 200 triggers the refresh. The requestCode is not checked, so any
        // activity returning 200 refreshes the row.
        if (resultCode == 200) { // refresh phone
                                 // no.
            TextView summary = (TextView) accountFragment.clickView
                    .findViewById(R.id.subtitle);
            String phoneNo = mPreferences.getPhoneNo();

            // A null or empty number falls back to the generic summary, matching what
            // TelSettingsHelper.addAccountItem shows when the row is first built.
            if (TextUtils.isEmpty(phoneNo)) {
                summary.setText(getString(R.string.settings_account_summary));
            } else {
                summary.setText(phoneNo);
            }
        }
    }
}
