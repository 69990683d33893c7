/*
 * Shows the scanning text and stays not busy. Its button only ever connects and never sends a
 * query event.
 */
package com.ixtetor.wifi.android.state;

import com.ixtetor.wifi.android.model.ACNModel;
import com.ixtetor.wifi.lib.R;

/**
 * Wi-Fi is scanning. Not busy, so the scan results it waits for are handled. With a partner nearby
 * the main button connects.
 */
public class ScanningState extends ACNState {

    public ScanningState(ACNModel model) {
        super(model);
    }

    @Override
    public String getNotificationText() {
        return this.mModel.getString(R.string.main_status_scanning);
    }

    @Override
    public void handleMainButtonClicked() {
        // Without a partner nearby the click does nothing, unlike the associated and unassociated
        // states, which send the query-network event.
        if (this.mModel.hasPartnerNearby()) {
            this.connect();
        }
    }
}
