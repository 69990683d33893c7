/*
 * Overrides only isBusy, which returns true, and the notification text. The main button keeps the
 * empty default, so clicks in this state do nothing.
 */
package com.ixtetor.wifi.android.state;

import com.ixtetor.wifi.android.model.ACNModel;
import com.ixtetor.wifi.lib.R;

/**
 * Wi-Fi is associating with an access point (supplicant associating, authenticating or in the
 * handshakes). Busy, no main button.
 */
public class AssociatingState extends ACNState {

    public AssociatingState(ACNModel model) {
        super(model);
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public String getNotificationText() {
        return this.mModel.getString(R.string.main_status_associating);
    }
}
