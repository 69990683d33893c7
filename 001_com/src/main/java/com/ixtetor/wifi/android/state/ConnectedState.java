/*
 * A state carrying its online type, which decides both the status text and the main button.
 * getNotificationText reuses getStatus, so the notification and the screens show the same line.
 * equals, hashCode and toString extend ACNState's class-based versions with the online type, so
 * moving between the two online types counts as a new state.
 */
package com.ixtetor.wifi.android.state;

import com.ixtetor.wifi.android.controller.ACNEvent;
import com.ixtetor.wifi.android.model.ACNModel;
import com.ixtetor.wifi.android.model.OnlineType;
import com.ixtetor.wifi.android.model.SSID_MODE;
import com.ixtetor.wifi.lib.R;

/**
 * Online, either through this app's login (ONLINE_TYPE_IXTETOR) or otherwise (ONLINE_TYPE_OTHERS).
 * Two ConnectedStates are equal only with the same online type.
 */
public class ConnectedState extends ACNState {

    private OnlineType mOnlineType;

    public ConnectedState(ACNModel model, OnlineType onlineType) {
        super(model);
        this.mOnlineType = onlineType;
    }

    public OnlineType getOnlineType() {
        return this.mOnlineType;
    }

    /**
     * The status line of the screens: logged in, or internet available through something else.
     */
    public String getStatus() {
        // Any type other than ONLINE_TYPE_IXTETOR, null included, gives the internet-available
        // text.
        if (this.mOnlineType == OnlineType.ONLINE_TYPE_IXTETOR) {
            return this.mModel.getString(R.string.main_status_login_success);
        }
        return this.mModel.getString(R.string.main_status_inet_available);
    }

    @Override
    public String getNotificationText() {
        return this.getStatus();
    }

    /**
     * Logged in by the app: Disconnect, after asking to turn auto-login off when it is on (else the
     * next check would log in again). Online otherwise: Turn off Wi-Fi on a home or roaming SSID,
     * Connect with a partner nearby, or else Find hotspot.
     */
    @Override
    public void handleMainButtonClicked() {
        if (this.mOnlineType == OnlineType.ONLINE_TYPE_IXTETOR) {
            // With auto-login on, only the confirm event is sent and nothing is disconnected here;
            // the disconnect is left to whatever handles that event.
            if (this.mModel.isAutoLogin()) {
                this.mModel.notifyObservers(ACNEvent.EVENT_CONFIRM_DISABLE_AUTO_CONNECT);
            } else {
                this.mModel.startDisconnect();
            }
        } else {
            SSID_MODE mode = this.mModel.getCurrentSsidMode();
            // On home or roaming the button turns Wi-Fi off instead of offering a connection.
            // Partner-nearby is only looked at for other modes.
            if (mode == SSID_MODE.SSID_MODE_HOME || mode == SSID_MODE.SSID_MODE_ROAMING) {
                this.mModel.setWifiEnabled(false);
            } else if (this.mModel.hasPartnerNearby()) {
                this.connect();
            } else {
                this.mModel.notifyObservers(ACNEvent.EVENT_FIND_HOTSPOT);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        // super.equals has already matched the class, so the cast cannot fail; null or another
        // class stops at the first operand.
        return super.equals(o) && ((ConnectedState) o).mOnlineType == this.mOnlineType;
    }

    @Override
    public int hashCode() {
        // Class hash times 31 plus the type's hash, with 0 for a null type, so equal states always
        // hash alike.
        return super.hashCode() * 31 + (this.mOnlineType == null ? 0 : this.mOnlineType.hashCode());
    }

    @Override
    public String toString() {
        return super.toString() + "(" + this.mOnlineType + ")";
    }
}
