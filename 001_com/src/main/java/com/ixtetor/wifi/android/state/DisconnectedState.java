/*
 * Shows the no-internet text and, not being busy, leaves the model free to act on scans and
 * checks. Its button follows connectOrQueryNetwork: it connects only on a home or roaming SSID or
 * with a partner nearby, and otherwise sends the query-network event.
 */
package com.ixtetor.wifi.android.state;

import com.ixtetor.wifi.android.model.ACNModel;
import com.ixtetor.wifi.lib.R;

/**
 * Associated without internet access, after a failed check or login or after a logoff. The main
 * button (connect, retry or reconnect) connects on a partner SSID or with a partner nearby, or
 * else queries the supported networks.
 */
public class DisconnectedState extends ACNState {

    public DisconnectedState(ACNModel model) {
        super(model);
    }

    @Override
    public String getNotificationText() {
        return this.mModel.getString(R.string.main_status_no_inet_access);
    }

    @Override
    public void handleMainButtonClicked() {
        this.connectOrQueryNetwork();
    }
}
