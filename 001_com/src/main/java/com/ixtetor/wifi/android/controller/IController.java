/*
 * Declares the controller: it logs in and out with a session cookie and gets an int back, switches
 * Wi-Fi, checks the connection and observes the model.
 */
package com.ixtetor.wifi.android.controller;

import com.ixtetor.wifi.android.model.ACNObserver;
import com.ixtetor.wifi.cookie.ACNSessionCookie;

public interface IController extends ACNObserver {
	//server side op.
	public int login(ACNSessionCookie cookie);
	public int logoff(ACNSessionCookie cookie);
	
	//client side op.
	public boolean setWifiEnabled(boolean state);
	public void handleMainButtonClicked();
	public boolean checkInternetState();
}
