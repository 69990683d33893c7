/*
 * Implements IController with no behaviour: setWifiEnabled and checkInternetState return false,
 * login and logoff return 0, and onUpdate, handleMainButtonClicked and finalize do nothing, so
 * callers get the same results whatever the input.
 */
package com.ixtetor.wifi.android.controller;

import com.ixtetor.wifi.android.ACNMainActivity;
import com.ixtetor.wifi.android.model.ACNObservable;
import com.ixtetor.wifi.cookie.ACNSessionCookie;

public class ACNEapSimController implements IController {

    public ACNMainActivity mACNMainActivity;

    public ACNEapSimController() {

    }

    public void finalize() throws Throwable {

    }

    public boolean setWifiEnabled(boolean on) {
        return false;
    }

    public int login(ACNSessionCookie cookie) {
        return 0;
    }

    public int logoff(ACNSessionCookie cookie) {
        return 0;
    }

    public boolean checkInternetState() {
        return false;
    }

    public void onUpdate(ACNObservable o, Object arg) {

    }

    public void handleMainButtonClicked() {

    }

}
