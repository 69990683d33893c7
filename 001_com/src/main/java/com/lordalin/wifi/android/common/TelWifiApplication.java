/*
 * Gives the shared application base class its Tel-specific parts. Every override returns or
 * delegates to a Tel class: the WISPr model, the error-text lookup, the main, account, EULA and
 * settings activity classes, the analytics helper and the preferences object. Base-class code
 * calls these hooks to build objects and to choose which screens to launch.
 */
package com.lordalin.wifi.android.common;

import android.content.Context;

import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.model.ACNModel;
import com.ixtetor.wifi.android.settings.ACNSharedPreferences;
import com.ixtetor.wifi.android.utils.FlurryUtils;
import com.lordalin.wifi.android.TelMainActivity;
import com.lordalin.wifi.android.model.TelWisprModel;
import com.lordalin.wifi.android.settings.TelSettingsActivity;
import com.lordalin.wifi.android.settings.TelSharedPreferences;
import com.lordalin.wifi.android.utils.TelFlurryUtils;

public class TelWifiApplication extends IxtetorWifiApplication {
    @Override
    public ACNModel createWisprModel() {
        // The model receives the application itself as its Context, so it can outlive any single
        // activity.
        return new TelWisprModel(this);
    }

    @Override
    public String getErrorString(Context context, int error) {
        // The numeric error code is turned into text by TelError, using the caller's context for
        // resource lookup.
        return TelError.getErrorString(context, error);
    }

    @Override
    public Class<?> getMainActivityClass() {
        return TelMainActivity.class;
    }

    @Override
    public Class<?> getAccountActivityClass() {
        return TelAccountTelActivity.class;
    }

    @Override
    public Class<?> getEulaActivityClass() {
        return TelEulaActivity.class;
    }

    @Override
    public FlurryUtils getFlurryUtilsClass() {
        // Returns the shared getTelInstance singleton, whereas getSharedPreferencesClass builds a
        // new TelSharedPreferences on every call.
        return TelFlurryUtils.getTelInstance();
    }

    @Override
    public ACNSharedPreferences getSharedPreferencesClass() {
        return new TelSharedPreferences();
    }

    @Override
    public Class<?> getSettingsActivityClass() {
        return TelSettingsActivity.class;
    }
}
