/*
 * Performs SIM-based account verification and password requests against a server. Each public
 * method builds a session from the cookie, creates a parser with ACNKeyFactory's DES key and IV,
 * and hands it to an auth client. It then builds a single request message, sends it, and reads the
 * ResponseCode value of the reply. verifyAccount returns a numeric code, and
 * requestNextPasswordForSolutionOne returns the Password value only when ResponseCode is "0".
 */
package com.ixtetor.wifi.auth;

import android.content.Context;

import com.ixtetor.wifi.auth.sim.ACNSIMAuthClient;
import com.ixtetor.wifi.auth.sim.ACNSIMAuthMsg;
import com.ixtetor.wifi.auth.sim.ACNSIMAuthParser;
import com.ixtetor.wifi.auth.sim.ACNSIMAuthSession;
import com.ixtetor.wifi.cookie.ACNSessionCookie;
import com.ixtetor.wifi.utility.ACNLog;

public class ACNAuthLogic {
	private static final String TAG = ACNAuthLogic.class.getSimpleName();
	private Context mContext;
	private static int SIM_RETRY_TIMES = 3;

	public ACNAuthLogic(Context context) {
		this.mContext = context;
	}

	/**
	 * Result by case: 1000 when no request is built, the client's nonzero send value passed
	 * through unchanged, and 1000 for a missing reply, a missing ResponseCode or a non-numeric
	 * one. Otherwise the parsed code is returned.
	 */
	public int verifyAccount(ACNSessionCookie sessionCookie) {
		ACNLog.d(TAG, "verifyAccount");

		ACNSIMAuthSession session = new ACNSIMAuthSession(sessionCookie);
		ACNSIMAuthParser paser = new ACNSIMAuthParser(ACNKeyFactory.DES_SKT_KEY, ACNKeyFactory.DES_SKT_IV);
		ACNSIMAuthClient authClient = new ACNSIMAuthClient(paser);

		int verifyResult = 1000;

		ACNLog.d(TAG, "Process message");
		ACNSIMAuthMsg reqMsg = session.buildMsg701();

		if (reqMsg == null) {
			verifyResult = 1000;
		} else {
			int ret = authClient.sendRequest(reqMsg);
			if (ret != 0) {
				ACNLog.d(TAG, "Failed to sendout Message");
				verifyResult = ret;
			} else {
				ACNSIMAuthMsg authMsg = authClient.getResponse();
				if (authMsg == null) {
					ACNLog.d(TAG, "Failed to get responseMsg");
					verifyResult = 1000;
				} else {
					String errorResult;
					errorResult = authMsg.getValue("ResponseCode");

					if (errorResult == null) {
						ACNLog.d(TAG, "No ResponseCode found in responseMsg");
						verifyResult = 1000;
					} else {
						try {
							// Trimming lets padded codes parse, so " 12 " becomes 12.
							verifyResult = Integer.parseInt(errorResult.trim());
						} catch (NumberFormatException e) {
							ACNLog.i(TAG, "invalid verifyResult response code:" + errorResult);
							verifyResult = 1000;
						}
					}
				}

			}
		}
		return verifyResult;
	}

	// for solution one
	public String requestNextPasswordForSolutionOne(ACNSessionCookie sessionCookie,
			String newMsisdn) {

		// A null cookie returns null before anything is built. Here only a send result of -1
		// counts as a send failure; any other value goes on to read the reply. Every failure path
		// returns null.
		ACNLog.d(TAG, "requestNextPasswordForSolutionOne");
		String password = null;
		if (sessionCookie == null) {
			ACNLog.d(TAG, "parameter null");
			return null;
		}

		ACNSIMAuthSession session = new ACNSIMAuthSession(sessionCookie);
		ACNSIMAuthParser paser = new ACNSIMAuthParser(ACNKeyFactory.DES_SKT_KEY, ACNKeyFactory.DES_SKT_IV);
		ACNSIMAuthClient authClient = new ACNSIMAuthClient(paser);

		ACNLog.d(TAG, "Process message");
		String errorCode = null;
		ACNSIMAuthMsg reqMsg = session.buildMsg101(newMsisdn);
		if (reqMsg != null) {
			int ret = authClient.sendRequest(reqMsg);
			if (ret == -1) {
				ACNLog.d(TAG, "Failed to sendout Message");
			} else {
			    ACNSIMAuthMsg responseMsg = authClient.getResponse();
                if (responseMsg == null) {
                    ACNLog.d(TAG, "Failed to get responseMsg");
                } else {
                    errorCode = responseMsg.getValue("ResponseCode");
                    if (errorCode == null) {
                        ACNLog.d(TAG, "No ResponseCode found in responseMsg");
                    } else if (!errorCode.equals("0")) {
                        ACNLog.d(TAG, "Server send back an error code:" + errorCode);
                    } else {
                        // Can still be null when the reply has no Password value.
                        password = responseMsg.getValue("Password");
                    }
                }
			}
		}

		return password;
	}
}
