/*
 * A state built around the WifiManager sub-state, which alone drives busyness, text and button.
 * Sub-states outside the four named ones, such as WIFI_STATE_UNKNOWN, get the not-ready text. They
 * are neither busy nor off, so their button falls through to connectOrQueryNetwork. equals,
 * hashCode and toString fold the sub-state in, so going from enabling to enabled is a new state.
 */
package com.ixtetor.wifi.android.state;

import android.net.wifi.WifiManager;

import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.model.ACNModel;
import com.ixtetor.wifi.lib.R;

/**
 * The Wi-Fi radio itself: the sub-state is one of WifiManager.WIFI_STATE_*. Busy while enabling or
 * disabling. Two WifiStates are equal only with the same sub-state.
 */
public class WifiState extends ACNState {

    /**
     * Stored as given, with no check that it is one of the WIFI_STATE_* values.
     */
    private int mSubState;

    public WifiState(ACNModel model, int wifiState) {
        super(model);
        this.mSubState = wifiState;
    }

    public int getSubState() {
        return this.mSubState;
    }

    @Override
    public boolean isBusy() {
        return this.mSubState == WifiManager.WIFI_STATE_ENABLING || this.mSubState == WifiManager.WIFI_STATE_DISABLING;
    }

    @Override
    public String getNotificationText() {
        switch (this.mSubState) {
        case WifiManager.WIFI_STATE_DISABLED:
            return this.mModel.getString(R.string.main_status_wifi_is_off);
        case WifiManager.WIFI_STATE_DISABLING:
            return this.mModel.getString(R.string.main_status_wifi_turning_off);
        case WifiManager.WIFI_STATE_ENABLING:
            return this.mModel.getString(R.string.main_status_turning_on_wifi);
        case WifiManager.WIFI_STATE_ENABLED:
            return this.mModel.getString(R.string.main_status_wifi_is_on);
        default:
            return this.mModel.getString(R.string.main_status_wifi_is_not_ready);
        }
    }

    /**
     * Wi-Fi off: the button turns it on, and the app remembers that it did so (exit turns it off
     * again). Wi-Fi on (or unknown) is shown as associated, so it gets the button of that view.
     */
    @Override
    public void handleMainButtonClicked() {
        // The app marks Wi-Fi as opened by itself only when setWifiEnabled reports success, so a
        // refused request leaves that mark unset.
        if (this.mSubState == WifiManager.WIFI_STATE_DISABLED) {
            if (this.mModel.setWifiEnabled(true)) {
                IxtetorWifiApplication.getRawApplication().setWifiOpenedByMe(true);
            }
        } else if (!this.isBusy()) {
            this.connectOrQueryNetwork();
        }
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && ((WifiState) o).mSubState == this.mSubState;
    }

    @Override
    public int hashCode() {
        // Class hash times 31 plus the raw sub-state, matching equals.
        return super.hashCode() * 31 + this.mSubState;
    }

    @Override
    public String toString() {
        // The int is printed, not its constant name, so WIFI_STATE_ENABLED shows as WifiState(3).
        return super.toString() + "(" + this.mSubState + ")";
    }
}
