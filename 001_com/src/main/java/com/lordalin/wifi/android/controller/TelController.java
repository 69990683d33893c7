/*
 * Handles account events by clearing the one-time charge confirmation and resolving the event's
 * error text. It then calls the matching view method.
 */
package com.lordalin.wifi.android.controller;

import com.ixtetor.wifi.android.ACNMainActivity;
import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.controller.ACNController;
import com.ixtetor.wifi.android.controller.ACNEvent;
import com.ixtetor.wifi.android.model.ACNModel;

public class TelController extends ACNController {
    public TelController(ACNModel model, ACNMainActivity view) {
        super(model, view);
    }

    @Override
    protected void handleAccountEvent(ACNEvent event) {
        // This reset runs before the switch, so it applies to every account event, including
        // successes and unhandled ones.
        mSharedPreferences.setChargeConfirmedOneTime(false);
        int errorCode = event.getCode();
        // The message is resolved even for success events, which never use it.
        String error = IxtetorWifiApplication.getApplication()
                .getErrorString(mModel.getContext(), errorCode);
        switch (event) {
            case EVENT_LOGIN_FAILED:
                mView.showEventLoginFailed(error);
                break;
            case EVENT_LOGOFF_FAILED:
                mView.showEventLogoffFailed(error);
                break;
            case EVENT_LOGIN_SUCCESS:
                mView.showEventLoginSuccess();
                break;
            case EVENT_LOGOFF_SUCCESS:
                mView.showEventLogoffSuccess();
                break;
            // Any other event leaves the view untouched.
            default:
                break;
        }
    }
}
