/*
 * Mediates between the model and the main activity: user actions are forwarded to the model, and
 * the model's notifications reach onUpdate, which turns them into view calls. States and events
 * are posted to the UI thread, then dispatched through a chain of instanceof checks. The chain
 * runs from Wi-Fi radio state to scanning and association states to connection states, and
 * anything unmatched is shown as associated. Events are sorted into login, button-click and system
 * groups, and each is mapped to one view method. The public action methods skip the model when it
 * is null.
 */
package com.ixtetor.wifi.android.controller;

import android.net.wifi.WifiManager;

import com.ixtetor.wifi.android.ACNMainActivity;
import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.model.ACNModel;
import com.ixtetor.wifi.android.model.ACNObservable;
import com.ixtetor.wifi.android.model.SSID_MODE;
import com.ixtetor.wifi.android.settings.ACNSharedPreferences;
import com.ixtetor.wifi.android.state.ACNState;
import com.ixtetor.wifi.android.state.AssociatingState;
import com.ixtetor.wifi.android.state.CheckingInternetState;
import com.ixtetor.wifi.android.state.ConnectedState;
import com.ixtetor.wifi.android.state.ConnectingState;
import com.ixtetor.wifi.android.state.DisconnectedState;
import com.ixtetor.wifi.android.state.DisconnectingState;
import com.ixtetor.wifi.android.state.ScanningState;
import com.ixtetor.wifi.android.state.UnAssociatedState;
import com.ixtetor.wifi.android.state.WifiState;
import com.ixtetor.wifi.cookie.ACNSessionCookie;
import com.ixtetor.wifi.utility.ACNLog;

import java.util.List;

public class ACNController implements IController {

    protected ACNModel mModel;
    protected ACNMainActivity mView;
    protected ACNSharedPreferences mSharedPreferences;
    private static final String TAG = ACNController.class.getSimpleName();

    public ACNController(ACNModel model, ACNMainActivity view) {
        mModel = model;
        mView = view;
        // A fresh preferences wrapper owned by this controller; handleAccountEvent writes through
        // it.
        mSharedPreferences = new ACNSharedPreferences();
    }

    public void finalize() throws Throwable {
    }

    public boolean setWifiEnabled(boolean on) {
        if (mModel != null) {
            return mModel.setWifiEnabled(on);
        }
        return false;
    }

    /**
     * Starts the model's connect sequence and returns 0 whether or not a model is present; the
     * outcome is not reported through this value.
     */
    public int login(ACNSessionCookie cookie) {
        if (mModel != null) {
            mModel.startToConnect();
        }
        return 0;
    }

    public int logoff(ACNSessionCookie cookie) {
        if (mModel != null) {
            mModel.startDisconnect();
        }
        return 0;
    }

    /**
     * Only triggers the model's internet check and returns false in every case.
     */
    public boolean checkInternetState() {
        if (mModel != null) {
            mModel.startCheckingInternet();
        }
        return false;
    }

    public void handleMainButtonClicked() {
        if (this.mModel != null) {
            // Delegates to whichever state the model currently holds, so what a main-button press
            // does depends on that state.
            mModel.getCurrentState().handleMainButtonClicked();
        }

    }

    @Override
    public void onUpdate(ACNObservable o, Object arg) {
        // Ignores updates when the activity is missing or finishing, and any observable other than
        // an ACNModel.
        if (mView != null && !mView.isFinishing() && o instanceof ACNModel) {
            if (arg instanceof ACNState) {
                final ACNState state = (ACNState) arg;
                mView.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // hasPartnerNearby is read when the runnable executes on the UI thread,
                        // not when the update arrived.
                        handleWifiState(state, mModel.hasPartnerNearby());
                    }
                });
            } else if (arg instanceof ACNEvent) {
                final ACNEvent event = (ACNEvent) arg;
                mView.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleEvent(event);
                    }
                });

            } else if (arg instanceof List) {
                ACNLog.d(TAG, "handle scan results, update hotspot list");
                // handle scan results
                mView.refreshHotspotList((List) arg);
            }
        }

    }

    private void handleWifiState(ACNState state, boolean hasPartnerNearBy) {
        if (state instanceof WifiState) {
            // Radio sub-states map to their own views. WIFI_STATE_ENABLED shows the enabled view
            // and then continues into the default branch, so handleWifiEnabledState also runs for
            // it as for any other sub-state.
            switch (((WifiState) state).getSubState()) {
            case WifiManager.WIFI_STATE_DISABLING:
                mView.showWifiDisabling();
                break;
            case WifiManager.WIFI_STATE_DISABLED:
                mView.showWifiDisabled();
                break;
            case WifiManager.WIFI_STATE_ENABLING:
                mView.showWifiEnabling();
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                mView.showWifiEnabled();
            default:
                handleWifiEnabledState(state, hasPartnerNearBy);
                break;
            }

        } else {
            handleWifiEnabledState(state, hasPartnerNearBy);
        }
    }

    private void handleWifiEnabledState(ACNState state, boolean hasPartnerNearBy) {
        if (state instanceof ScanningState) {
            mView.showWifiScaning(hasPartnerNearBy);
        } else if (state instanceof AssociatingState) {
            mView.showWifiAssociating();
        } else if (state instanceof UnAssociatedState) {
            mView.showWifiUnAssociated(hasPartnerNearBy);
        } else {
            handleIxtetorConnectionState(state, hasPartnerNearBy);
        }
    }

    private void handleIxtetorConnectionState(ACNState state, boolean hasPartnerNearBy) {
        // The current SSID and mode are read once per call and passed to whichever view method the
        // state selects.
        String partnerName = mModel.getCurrentSsid();
        SSID_MODE mode = mModel.getCurrentSsidMode();
        if (state instanceof DisconnectingState) {
            mView.showIxtetorDisconnecting(partnerName);
        } else if (state instanceof DisconnectedState) {
            mView.showIxtetorDisconnected(partnerName, hasPartnerNearBy, mode);
        } else if (state instanceof ConnectingState) {
            mView.showIxtetorConnecting(partnerName);
        } else if (state instanceof ConnectedState) {
            mView.showIxtetorConnected(partnerName, hasPartnerNearBy, mode, (ConnectedState) state);
        } else if (state instanceof CheckingInternetState) {
            mView.showCheckingInternet(partnerName);
        } else { // associated state
            mView.showIxtetorAssociated(partnerName, hasPartnerNearBy, mode);
        }
    }

    protected void handleEvent(ACNEvent event) {
        ACNLog.i(TAG, "handle:" + event);
        // The groups are checked in this order, so an event that reports more than one group is
        // handled only as the first.
        if (event.isLoginEvent()) {
            handleAccountEvent(event);
        } else if (event.isButtonClickEvent()) {
            handleButtonClickEvent(event);
        } else if (event.isSystemEvent()) {
            handleSystemEvent(event);
        }
    }

    protected void handleAccountEvent(ACNEvent event) {
        // Every account event, success or failure, resets the one-time charge confirmation. The
        // error string is resolved from the event code before the switch, but only the failure
        // cases show it.
        mSharedPreferences.setChargeConfirmedOneTime(false);
        String localString = IxtetorWifiApplication.getApplication().getErrorString(
                mModel.getContext(), event.getCode());
        switch (event) {
        case EVENT_LOGIN_FAILED:
            mView.showEventLoginFailed(localString);
            break;
        case EVENT_LOGOFF_FAILED:
            mView.showEventLogoffFailed(localString);
            break;
        case EVENT_LOGIN_SUCCESS:
            mView.showEventLoginSuccess();
            break;
        case EVENT_LOGOFF_SUCCESS:
            mView.showEventLogoffSuccess();
            break;
        default:
            break;
        }
    }

    private void handleButtonClickEvent(ACNEvent event) {
        // Each button event triggers one view action; confirm-charge also passes the model's
        // current SSID to the view.
        switch (event) {
        case EVENT_FIND_HOTSPOT:
            mView.fireFindHotspot();
            break;
        case EVENT_QUERY_NETWORK:
            mView.fireQueryNetwork();
            break;
        case EVENT_CONFIRM_CHARGE:
            mView.fireConfirmCharge(mModel.getCurrentSsid());
            break;
        case EVENT_CHECK_ACCOUNT:
            mView.fireCheckAccount();
            break;
        case EVENT_CONFIRM_DISABLE_AUTO_CONNECT:
            mView.fireConfirmDisableAutoConnect();
            break;

        default:
            break;
        }
    }

    private void handleSystemEvent(ACNEvent event) {
        switch (event) {
        case EVENT_NEW_DATA_FOUND:
            mView.fireNewDataFound();
            break;
        case EVENT_NEW_APP_FOUND:
            mView.fireNewAppFound();
        default:
            break;
        }
    }

}
