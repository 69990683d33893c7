/*
 * Runs SIM web login through ACNSIMAuthLibModule against StandInServer and checks the temporary
 * account it stores and what ACNTempAccountManager returns later. setUp starts the server, gives
 * the shadowed TelephonyManager the IMSI and a line number, and puts the device on Partner-WISPr.
 * login then looks up that SSID's phone book record and passes it a fresh cookie. The account is
 * kept in the "shared_preference_temp_account" preferences together with a "save time", which the
 * expiry test rewrites to make the account older.
 */
package com.ixtetor.wifi.auth.sim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.ixtetor.wifi.auth.ACNAccountInfo;
import com.ixtetor.wifi.cookie.ACNSessionCookie;
import com.ixtetor.wifi.database.ACNPhoneBookDb;
import com.lordalin.wifi.android.AppTestRunner;
import com.lordalin.wifi.android.TestSdk;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * SIM web auth (messages 201/206 and 207) against the stand-in server, on a phone whose SIM is of
 * MCC 334, MNC 020 (a 2-digit MNC) and which is on the partner hotspot Partner-WISPr.
 */
@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "mcc334-mnc20")
public class ACNSIMAuthLibModuleTest {
	/**
	 * Fifteen digits whose first six, 334020, match the MCC 334 and 2-digit MNC 20 in the
	 * qualifiers.
	 */
	private static final String IMSI = "334020123456789";

	private Context context;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		context = TestSdk.init();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId(IMSI);
		shadowOf(tm).setLine1Number("+525550100200");
		TestSdk.wifi("Partner-WISPr", "Partner-WISPr");
	}

	private int login() {
		ACNSessionCookie cookie = new ACNSessionCookie();
		cookie.setSSID("Partner-WISPr");
		return new ACNSIMAuthLibModule().login(ACNPhoneBookDb.getInstance().getRecord("SSID", "Partner-WISPr"), cookie);
	}

	private SharedPreferences stored() {
		return context.getSharedPreferences("shared_preference_temp_account", Context.MODE_PRIVATE);
	}

	@Test
	public void loginStoresTheServersTemporaryAccountEncryptedAndGivesItBack() {
		assertEquals(0, login());

		String storedName = stored().getString("username", "");
		// The stored user name must be present but must not hold the IMSI as plain text, which
		// shows the value is encrypted on the way in.
		assertFalse(storedName.isEmpty());
		assertFalse(storedName.contains(IMSI));

		ACNAccountInfo account = new ACNTempAccountManager().getNonWhiteListSecondWISPrAccount();
		assertNotNull(account);
		// "11", six random digits, the server's user name for the IMSI, SIMRealm2
		assertTrue(account.getUserName(), account.getUserName().matches("11\\d{6}sim" + IMSI + "@sim2\\.example\\.com"));
		// Characters 2 to 7 are the six random digits after "11"; the password must begin with
		// those same digits and then have 12 uppercase hex characters.
		String digits = account.getUserName().substring(2, 8);
		assertTrue(account.getPassword(), account.getPassword().matches(digits + "[0-9A-F]{12}"));
	}

	@Test
	public void temporaryAccountIsRefusedOnceOlderThanItsValidityHours() {
		assertEquals(0, login());
		ACNTempAccountManager accounts = new ACNTempAccountManager();
		// One hour in milliseconds, 3600000.
		long hour = 3600 * 1000L;

		// TempAccountValidityHours is 24: 24 whole hours old is still valid
		stored().edit().putLong("save time", new Date().getTime() - 24 * hour - 60 * 1000L).commit();
		assertNotNull(accounts.getWhiteListWISPrAccount());

		// Twenty-five hours is past the validity, so both the white-list account and the second
		// non-white-list account come back null.
		stored().edit().putLong("save time", new Date().getTime() - 25 * hour).commit();
		assertNull(accounts.getWhiteListWISPrAccount());
		assertNull(accounts.getNonWhiteListSecondWISPrAccount());
		// the first account falls back to a random one, not the expired account
		assertFalse(accounts.getNonWhiteListFirstWISPrAccount().getUserName().contains(IMSI));
	}
}
