/*
 * Gives the associated status text and hands its main button to ACNState's connect-or-query rule.
 * isBusy keeps the default false, so nothing is blocked while it is the state. A click connects on
 * a home or roaming SSID or with a partner nearby, and otherwise asks observers to query networks.
 */
package com.ixtetor.wifi.android.state;

import com.ixtetor.wifi.android.model.ACNModel;
import com.ixtetor.wifi.lib.R;

/**
 * Associated with an access point, before the internet check has told whether it is online (the
 * controller shows every state it has no own view for as associated). Not busy, so the check can
 * start. The main button connects on a home or roaming SSID or with a partner nearby, or else
 * queries the supported networks.
 */
public class AssociatedState extends ACNState {

    public AssociatedState(ACNModel model) {
        super(model);
    }

    @Override
    public String getNotificationText() {
        return this.mModel.getString(R.string.main_status_associate_success);
    }

    @Override
    public void handleMainButtonClicked() {
        this.connectOrQueryNetwork();
    }
}
