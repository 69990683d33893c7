/*
 * Shows the not-ready text. Its button uses connectOrQueryNetwork, so a home or roaming SSID mode
 * leads to a connect too, not only a partner nearby.
 */
package com.ixtetor.wifi.android.state;

import com.ixtetor.wifi.android.model.ACNModel;
import com.ixtetor.wifi.lib.R;

/**
 * Wi-Fi is on but not associated with any network. The main button connects to a partner nearby,
 * or else queries the supported networks.
 */
public class UnAssociatedState extends ACNState {

    public UnAssociatedState(ACNModel model) {
        super(model);
    }

    @Override
    public String getNotificationText() {
        return this.mModel.getString(R.string.main_status_wifi_is_not_ready);
    }

    @Override
    public void handleMainButtonClicked() {
        this.connectOrQueryNetwork();
    }
}
