/*
 * Checks that ACNAuthLogic.verifyAccount returns the response code from the server started by
 * StandInServer for a session cookie on Partner-WISPr. setUp starts that server before
 * TestSdk.init and puts the device on that network. verify only changes the shadowed SIM
 * subscriber id, so the two calls differ in nothing but the IMSI sent.
 */
package com.ixtetor.wifi.auth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ixtetor.wifi.cookie.ACNSessionCookie;
import com.lordalin.wifi.android.AppTestRunner;
import com.lordalin.wifi.android.TestSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * Account verification (message 701) against the stand-in SIM auth server.
 */
@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class ACNAuthLogicTest {
	private Context context;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		context = TestSdk.init();
		TestSdk.wifi("Partner-WISPr", "Partner-WISPr");
	}

	/**
	 * The subscriber id is set right before each call, so every call sends the IMSI it is given
	 * while the SSID and user name stay the same.
	 */
	private int verify(String imsi) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId(imsi);
		ACNSessionCookie cookie = new ACNSessionCookie();
		cookie.setSSID("Partner-WISPr");
		cookie.setUsername("5550100200");
		return new ACNAuthLogic(context).verifyAccount(cookie);
	}

	@Test
	public void verifyAccountReturnsTheServersResponseCode() {
		// A full 15-digit IMSI is accepted with code 0.
		assertEquals(0, verify("334020123456789"));
		// the stand-in refuses an IMSI that is not 15 digits with ResponseCode 1
		assertEquals(1, verify("33402012345"));
	}
}
