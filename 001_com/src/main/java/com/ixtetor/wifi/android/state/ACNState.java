/*
 * Base of the model's states. Each subclass gives its notification text, may mark itself busy and
 * may override the main button. The shared connect and connectOrQueryNetwork helpers hold the
 * decision order the subclasses reuse: they either ask observers for a missing step through an
 * event or start the connection on the model. Identity is by class, and subclasses that carry a
 * sub-value extend equals and hashCode with it.
 */
package com.ixtetor.wifi.android.state;

import com.ixtetor.wifi.android.controller.ACNEvent;
import com.ixtetor.wifi.android.model.ACNModel;
import com.ixtetor.wifi.android.model.SSID_MODE;
import com.ixtetor.wifi.android.settings.ACNSharedPreferences;

/**
 * A state of the model. Each state gives the text of the ongoing notification, tells whether the
 * model is busy in it (a busy model ignores scan results and internet checks), and carries out the
 * main button the screens show for it. Two states are equal when they are of the same class, so
 * setting the same state again does not notify anyone.
 */
public abstract class ACNState {

    /**
     * Set only by the constructor and not null-checked here, so a state built without a model
     * fails on its first text or button call.
     */
    protected ACNModel mModel;

    public ACNState(ACNModel model) {
        this.mModel = model;
    }

    public boolean isBusy() {
        return false;
    }

    public abstract String getNotificationText();

    /**
     * States that show no main button ignore the click.
     */
    public void handleMainButtonClicked() {
    }

    /**
     * Connects to the current partner SSID or the best partner nearby, once there is an account
     * and the charge is confirmed (always, this one time, or by auto-connect); otherwise asks the
     * screen for the missing step.
     */
    protected void connect() {
        ACNSharedPreferences prefs = new ACNSharedPreferences();
        // Order matters: a missing account is reported first, even when the charge was already
        // confirmed. The charge question comes only with an account, and only when charge-always,
        // charge-once and auto-connect are all off. Any one of the three lets the connection start
        // at once.
        if (!prefs.isAccountOK()) {
            this.mModel.notifyObservers(ACNEvent.EVENT_CHECK_ACCOUNT);
        } else if (!this.mModel.isChargeConfirmedAlways() && !this.mModel.isChargeConfirmedOneTime()
                && !prefs.isAutoConnect()) {
            this.mModel.notifyObservers(ACNEvent.EVENT_CONFIRM_CHARGE);
        } else {
            this.mModel.startToConnect();
        }
    }

    /**
     * The button of a state without internet: Connect on a home or roaming SSID or with a partner
     * nearby, otherwise Query networks.
     */
    protected void connectOrQueryNetwork() {
        SSID_MODE mode = this.mModel.getCurrentSsidMode();
        // Home and roaming connect even with no partner nearby. Every other SSID mode connects
        // only when hasPartnerNearby is true and otherwise sends EVENT_QUERY_NETWORK.
        if (mode == SSID_MODE.SSID_MODE_HOME || mode == SSID_MODE.SSID_MODE_ROAMING || this.mModel.hasPartnerNearby()) {
            this.connect();
        } else {
            this.mModel.notifyObservers(ACNEvent.EVENT_QUERY_NETWORK);
        }
    }

    @Override
    public boolean equals(Object o) {
        // getClass() rather than instanceof, so a subclass never equals its parent and equality
        // stays symmetric; null and other types give false.
        return o != null && o.getClass() == this.getClass();
    }

    @Override
    public int hashCode() {
        // Hash by class to agree with equals, so equal states always share a hash; subclasses with
        // a sub-value fold it in.
        return this.getClass().hashCode();
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }
}
