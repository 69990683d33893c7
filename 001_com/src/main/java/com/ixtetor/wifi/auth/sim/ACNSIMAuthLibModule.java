/*
 * Runs the two-round SIM login exchange with the auth server and stores the resulting credentials
 * as a temporary account. A session built from the caller's cookie produces message 201, and the
 * reply must carry response code "0" and a rand value. That rand goes into message 207, whose
 * reply must again carry code "0" plus a user name and password. Both rounds share one client, and
 * each round's getResponse follows its sendRequest. Returns 0 on success, 1028 for null arguments
 * and 1000 for every other failure.
 */
package com.ixtetor.wifi.auth.sim;

import com.ixtetor.wifi.auth.ACNAccountInfo;
import com.ixtetor.wifi.auth.ACNKeyFactory;
import com.ixtetor.wifi.cookie.ACNSessionCookie;
import com.ixtetor.wifi.database.ACNPhoneBookDbRecord;
import com.ixtetor.wifi.utility.ACNLog;

public class ACNSIMAuthLibModule {
	private static final String TAG = "ACNSIMAuthLibModule";
	
	private static final String RESPONSE_CODE_OK = "0";
	
	private static long SIM_AUTH_TIME_OUT = 20;
	
	public int login(ACNPhoneBookDbRecord customerInfo, ACNSessionCookie session) {
		if (customerInfo == null || session == null) {
			ACNLog.d(TAG, "parameter null");
			return 1028;
		}
		
		/* Start Send Message to auth server */
		ACNSIMAuthSession simSession = new ACNSIMAuthSession(session);

		// One client and one parser, keyed from ACNKeyFactory constants, serve both rounds.
		ACNSIMAuthClient client = new ACNSIMAuthClient(new ACNSIMAuthParser(ACNKeyFactory.DES_IXTETOR_KEY, ACNKeyFactory.DES_IXTETOR_IV));

		ACNLog.d(TAG, "Process message 201 ...");
		ACNSIMAuthMsg msg = simSession.buildMsg201();

		if (msg == null) {
			return 1000;
		}

		// Only -1 from sendRequest is treated as a send failure here; any other code goes on to
		// getResponse.
		if (-1 == client.sendRequest(msg)) {
			ACNLog.d(TAG, "Failed to sendout Message 201");
			return 1000;
		}
		
		ACNSIMAuthMsg m = client.getResponse();
		if (m == null) {
			ACNLog.d(TAG, "Failed to get Message 206");
			return 1000;
		}
		
		String mResponseCode = m.getValue(ACNSIMAuthMsg.RES_KEY_CODE);
		if (mResponseCode == null) {
			ACNLog.d(TAG, "No ResponseCode found in Message 206");
			return 1000;
		}

		// The server signals success only with the exact string "0"; any other code, even one with
		// surrounding spaces, ends the login.
		if (!mResponseCode.equals(RESPONSE_CODE_OK)) {
			ACNLog.d(TAG, "Server send back an error code:" + mResponseCode);
			return 1000;
		}
		
		String mResponseRand = m.getValue(ACNSIMAuthMsg.RES_KEY_RAND);
		if (mResponseRand == null) {
			ACNLog.d(TAG, "No ResponseRand found in Message 206");
			return 1000;
		}

		ACNLog.d(TAG, "Process message 201 success");
		/*End Send Message 201 */

	    /* Start Send Message 207	*/
		ACNLog.d(TAG, "Process message 207 ...");
		// The rand from the 201 reply is the only value carried from the first round into the
		// second.
		msg = simSession.buildMsg207(mResponseRand);

		if (-1 == client.sendRequest(msg)) {
			ACNLog.d(TAG, "Failed to sendout Message 207");
			return 1000;
		}

		m = client.getResponse();
		if (m == null) {
			ACNLog.d(TAG, "Failed to get reponse for message 207");
			return 1000;
		}

		mResponseCode = m.getValue(ACNSIMAuthMsg.RES_KEY_CODE);
		if (mResponseCode == null) {
			ACNLog.d(TAG, "No ResponseCode found in response for message 207");
			return 1000;
		}

		if (!mResponseCode.equals(RESPONSE_CODE_OK)) {
			ACNLog.d(TAG, "Server send back an error code:" + mResponseCode);
			return 1000;
		}

		String username = m.getValue(ACNSIMAuthMsg.RES_KEY_USER_NAME);
		String password  = m.getValue(ACNSIMAuthMsg.RES_KEY_PASSWORD);

		// Both credentials must be present; a reply with code "0" but no account still fails the
		// login.
		if (username == null || password == null) {
			ACNLog.d(TAG, "Response code indicate success but no account info found in response");
			return 1000;
		}

		ACNAccountInfo account = new ACNAccountInfo();
		account.setUserName(username);
		account.setPassword(password);

		ACNTempAccountManager accountManager = new ACNTempAccountManager();
		// A save failure returns 1000 even though the server accepted the login.
		if (-1 == accountManager.saveTempAccount(account)) {
			ACNLog.d(TAG, "Failed to save temp account information");
			return 1000;
		}

		ACNLog.d(TAG, "Process message 207 finished, login success");

		return 0;
		
	}
}
