/*
 * Overrides only isBusy, which returns true, and the text. The main button keeps the empty
 * default, so clicks during a logoff are ignored.
 */
package com.ixtetor.wifi.android.state;

import com.ixtetor.wifi.android.model.ACNModel;
import com.ixtetor.wifi.lib.R;

/**
 * A logoff through the roaming library is running. Busy, no main button.
 */
public class DisconnectingState extends ACNState {

    public DisconnectingState(ACNModel model) {
        super(model);
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public String getNotificationText() {
        return this.mModel.getString(R.string.main_status_disconnecting);
    }
}
