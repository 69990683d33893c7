/*
 * Supplicant states map onto Scanning, Associating, Associated or UnAssociated states, and a
 * CONNECTED network triggers an SSID-mode update and an internet check. login saves the attempt to
 * the history, then calls the roaming library; its code comes back through handleLoginResult.
 * There the history is updated, the state is set, and then the shared ACNEvent carries the code to
 * the observers. mConnectedState remembers the online state, so a failed logoff can return to it,
 * and it is cleared whenever the link goes down.
 */
package com.ixtetor.wifi.android.model;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.os.SystemClock;

import com.ixtetor.wifi.android.controller.ACNEvent;
import com.ixtetor.wifi.android.data.ACNHistoryInfo;
import com.ixtetor.wifi.android.history.ACNHistoryDBManager;
import com.ixtetor.wifi.android.settings.ACNSharedPreferences;
import com.ixtetor.wifi.android.state.AssociatedState;
import com.ixtetor.wifi.android.state.AssociatingState;
import com.ixtetor.wifi.android.state.ConnectedState;
import com.ixtetor.wifi.android.state.DisconnectedState;
import com.ixtetor.wifi.android.state.DisconnectingState;
import com.ixtetor.wifi.android.state.ScanningState;
import com.ixtetor.wifi.android.state.UnAssociatedState;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import com.ixtetor.wifi.utility.ACNLog;

/**
 * The model that logs in and off by WISPr through the roaming library, with the account stored in
 * the preferences. Supplicant and network broadcasts move it through the Wi-Fi states; login and
 * logoff results are written to the history and told to the observers.
 */
public class ACNWisprModel extends ACNModel {

    private static final String TAG = ACNWisprModel.class.getSimpleName();

    public ACNWisprModel(Context context) {
        super(context);
    }

    /**
     * Ignored while a login holds the state lock, so the association done by the login does not
     * replace ConnectingState.
     */
    @Override
    public void handleSupplicantStateChange(SupplicantState state) {
        // A null state is ignored and leaves the current state as it is.
        if (state == null) {
            return;
        }
        switch (state) {
        case SCANNING:
            this.setCurrentState(new ScanningState(this));
            break;
        case ASSOCIATING:
        case ASSOCIATED:
        case AUTHENTICATING:
        case FOUR_WAY_HANDSHAKE:
        case GROUP_HANDSHAKE:
            this.setCurrentState(new AssociatingState(this));
            break;
        case COMPLETED:
            this.setCurrentState(new AssociatedState(this));
            break;
        case DISCONNECTED:
        case INACTIVE:
            // Cleared here so a later failed logoff cannot go back to a connection that no longer
            // exists.
            this.mConnectedState = null;
            this.setCurrentState(new UnAssociatedState(this));
            break;
        // Every other supplicant state leaves the current state as it is.
        default:
            break;
        }
    }

    /**
     * Connected to an access point: leaves AssociatingState (busy, it would stop the check), works
     * out the SSID mode again and checks the internet. Disconnected: the model is no longer
     * online.
     */
    @Override
    public void handleApStateChange(NetworkInfo info) {
        if (info == null) {
            return;
        }
        ACNLog.d(TAG, "network state:" + info.getDetailedState());
        if (info.getState() == NetworkInfo.State.CONNECTED) {
            // Only AssociatingState is replaced; any other current state, such as ConnectedState,
            // is kept.
            if (this.getCurrentState() instanceof AssociatingState) {
                this.setCurrentState(new AssociatedState(this));
            }
            // The SSID mode is worked out before the internet check starts, which keeps that order
            // on every connect.
            this.handleSsidChange(this.getCurrentSsid());
            this.startCheckingInternet();
        } else if (info.getState() == NetworkInfo.State.DISCONNECTED) {
            // Only DISCONNECTED clears it; states such as CONNECTING or SUSPENDED change nothing.
            this.mConnectedState = null;
        }
    }

    /**
     * Writes the attempt to the history, then logs in with the stored account (user name with its
     * domain). Returns the library's result code, 0 on success.
     */
    @Override
    protected int login(String ssid) {
        ACNSharedPreferences prefs = new ACNSharedPreferences();
        String userName = prefs.getUserNameAndDomain();
        // The attempt is written before the library is called, so a failed login still leaves a
        // history record.
        this.saveAttemptRecord(ssid, userName);
        ACNLog.i(TAG, "login to " + ssid + " as " + userName);
        // The account and the password are read from the preferences on every call, so a changed
        // account applies to the next login.
        return IxtetorWifiRoaming.sharedInstance().login(ssid, userName, prefs.getPassword());
    }

    @Override
    protected int logout() {
        // DisconnectingState is set before the call; on failure handleLogoffResult goes back to
        // mConnectedState.
        this.setCurrentState(new DisconnectingState(this));
        return IxtetorWifiRoaming.sharedInstance().logoff();
    }

    /**
     * Success: online by this app, the attempt gets its connected time and result 0, and the
     * duration alarm starts. Failure: the attempt gets the error code; the state becomes
     * disconnected, or online by others when the internet was already available. The event goes
     * out after the state, so the screen keeps the result.
     */
    @Override
    protected void handleLoginResult(int code) {
        ACNLog.i(TAG, "login result:" + code);
        ACNHistoryInfo info = new ACNHistoryInfo();
        info.setErrorCode(code);
        if (code == IxtetorWifiRoaming.IXTETOR_OK) {
            // Time since boot, sleep included, not wall-clock time; the logoff time is taken on
            // the same clock, so the two can be subtracted.
            info.setConnectedTime(SystemClock.elapsedRealtime());
            ACNHistoryDBManager.getInstance().updateUsage(info);
            this.handleInternetStatus(true, true);
            this.scheduleConnectionAlarm();
            // The event constants are shared objects: the code is written onto the constant just
            // before notifying, and observers read it from there.
            ACNEvent.EVENT_LOGIN_SUCCESS.setCode(code);
            this.notifyObservers(ACNEvent.EVENT_LOGIN_SUCCESS);
        } else {
            ACNHistoryDBManager.getInstance().updateUsage(info);
            if (code == IxtetorWifiRoaming.IXTETOR_INTERNET_AVAILABLE) {
                // Kept as mConnectedState so a later failed logoff returns to this
                // online-by-others state.
                this.mConnectedState = new ConnectedState(this, OnlineType.ONLINE_TYPE_OTHERS);
                this.setCurrentState(this.mConnectedState);
            } else {
                this.setCurrentState(new DisconnectedState(this));
            }
            ACNEvent.EVENT_LOGIN_FAILED.setCode(code);
            this.notifyObservers(ACNEvent.EVENT_LOGIN_FAILED);
        }
    }

    /**
     * Success: offline, the alarm stops and the session gets its disconnected time. Failure: the
     * model goes back to the state it had before the logoff.
     */
    @Override
    protected void handleLogoffResult(int code) {
        ACNLog.i(TAG, "logoff result:" + code);
        if (code == IxtetorWifiRoaming.IXTETOR_OK) {
            // Cleared first, so nothing after a successful logoff can go back to the old online
            // state.
            this.mConnectedState = null;
            this.cancelConnectionAlarm();
            ACNHistoryInfo info = new ACNHistoryInfo();
            info.setDisConnectedTime(SystemClock.elapsedRealtime());
            ACNHistoryDBManager.getInstance().updateUsage(info);
            this.setCurrentState(new DisconnectedState(this));
            ACNEvent.EVENT_LOGOFF_SUCCESS.setCode(code);
            this.notifyObservers(ACNEvent.EVENT_LOGOFF_SUCCESS);
        } else {
            // With no remembered online state, a failed logoff ends in DisconnectedState.
            if (this.mConnectedState != null) {
                this.setCurrentState(this.mConnectedState);
            } else {
                this.setCurrentState(new DisconnectedState(this));
            }
            ACNEvent.EVENT_LOGOFF_FAILED.setCode(code);
            this.notifyObservers(ACNEvent.EVENT_LOGOFF_FAILED);
        }
    }

    /**
     * Logs in by itself only when auto-connect is on and there is an account to log in with.
     */
    @Override
    public boolean isAutoLogin() {
        ACNSharedPreferences prefs = new ACNSharedPreferences();
        // Both checks read the preferences afresh, so a change applies at the next decision.
        return prefs.isAutoConnect() && prefs.isAccountOK();
    }
}
