/*
 * Overrides only isBusy, which returns true, and the text. The main button keeps the empty
 * default, so clicks are ignored while the check runs.
 */
package com.ixtetor.wifi.android.state;

import com.ixtetor.wifi.android.model.ACNModel;
import com.ixtetor.wifi.lib.R;

/**
 * The internet check is running. Busy, no main button.
 */
public class CheckingInternetState extends ACNState {

    public CheckingInternetState(ACNModel model) {
        super(model);
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public String getNotificationText() {
        return this.mModel.getString(R.string.main_status_checking_internet);
    }
}
