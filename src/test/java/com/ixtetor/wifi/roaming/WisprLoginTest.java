/*
 * Exercises the roaming SDK's WISPr login, logoff, login abort and QoS upload against the gateway
 * and QoS server that StandInServer provides, on a Robolectric phone joined to the partner
 * network. setUp runs before each test: it resets both servers, initialises the SDK environment,
 * grants READ_PHONE_STATE and sets up the Wi-Fi networks. Each test then checks the SDK's return
 * codes against what the gateway itself reports, along with the saved cookie and files under the
 * app's files directory.
 */
package com.ixtetor.wifi.roaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixtetor.wifi.cookie.ACNCookieManager;
import com.ixtetor.wifi.ct.RoamingStatus;
import com.ixtetor.wifi.ct.Roamings;
import com.ixtetor.wifi.wispr.ACNWISPrCookieManager;
import com.ixtetor.wifi.wispr.net.HTTPSHackUtil;
import com.lordalin.wifi.android.AppTestRunner;
import com.lordalin.wifi.android.TestSdk;

import android.Manifest;
import android.content.Context;

import java.io.File;

import javax.net.ssl.SSLException;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import standin.QosServer;
import standin.StandInServer;
import standin.WisprGateway;

/**
 * WISPr login and logoff against the hotspot gateway stand-in, the phone connected to the partner
 * hotspot's Wi-Fi.
 */
@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class WisprLoginTest {
	private static final String SSID = "Partner-WISPr";
	/**
	 * Upper bound in milliseconds for each isInternetConnected probe.
	 */
	private static final int TIMEOUT_MS = 10000;

	private IxtetorWifiRoaming sdk;
	private WisprGateway gateway;
	private Context context;

	@Before
	public void setUp() throws Exception {
		StandInServer server = StandInServer.start();
		gateway = server.gateway();
		// Resetting the servers before the SDK starts stops a session or QoS record left by an
		// earlier test from affecting this test's assertions.
		gateway.reset();
		server.qos().reset();
		context = TestSdk.init();
		Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
				.grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TestSdk.wifi(SSID, SSID, "HomeRouter|[WPA2-PSK-CCMP][ESS]");
		sdk = IxtetorWifiRoaming.sharedInstance();
	}

	@Test
	public void loginWithGoodCredentialsGoesOnlineAndSavesSession() {
		// Checking offline before login shows that the later online result comes from the login.
		assertFalse(sdk.isInternetConnected(SSID, TIMEOUT_MS));
		assertEquals(0, sdk.login(SSID, WisprGateway.DEFAULT_USER, WisprGateway.DEFAULT_PASSWORD));
		assertTrue(gateway.isLoggedIn());
		assertTrue(sdk.isInternetConnected(SSID, TIMEOUT_MS));
		assertTrue(ACNCookieManager.getInstance().isCookieValid(SSID));
		// The login stores the gateway's logoff URL in the WISPr cookie, and logoff needs it:
		// before any login, logoff returns ERR_LOGOFF_URL_NOT_FOUND.
		assertEquals(WisprGateway.LOGOFF_URL, new ACNWISPrCookieManager(context).getWISPrCookie().getLogoffURL());
		// already online: nothing to log in to
		assertEquals(IxtetorWifiRoaming.IXTETOR_INTERNET_AVAILABLE,
				sdk.login(SSID, WisprGateway.DEFAULT_USER, WisprGateway.DEFAULT_PASSWORD));
	}

	@Test
	public void httpsSchemeWithoutTheCertificateCheckSettingStillChecksTheHostName() throws Exception {
		// what ACNHttpClient does for the Apache client when the SSL certificate check is off
		DefaultHttpClient client = new DefaultHttpClient();
		// The finally block turns the allow-all setting off again, so it lasts no longer than this
		// test.
		HTTPSHackUtil hack = HTTPSHackUtil.getInstance(null);
		hack.httpClientAllowSSL(client);
		try {
			SSLSocketFactory https = (SSLSocketFactory) client.getConnectionManager().getSchemeRegistry()
					.get("https").getSocketFactory();
			// The host name does not match the certificate's name gateway.example, so the
			// browser-compatible verifier throws SSLException, which counts as a pass. If it
			// returns normally, the test fails.
			https.getHostnameVerifier().verify("impostor.example", new String[] {"gateway.example"}, null);
			fail("a certificate issued for another host name was accepted");
		} catch (SSLException expected) {
		} finally {
			hack.httpClientDisableAllSSL(client);
		}
	}

	@Test
	public void wrongPasswordIsRejectedWithoutSession() {
		assertEquals(IxtetorWifiRoaming.ERR_LOGIN_REJECT, sdk.login(SSID, WisprGateway.DEFAULT_USER, "wrong"));
		assertFalse(gateway.isLoggedIn());
		assertFalse(sdk.isInternetConnected(SSID, TIMEOUT_MS));
		assertFalse(ACNCookieManager.getInstance().isCookieValid(SSID));
		// An empty password gets its own code, ERR_INVALID_ACCOUNT, not the ERR_LOGIN_REJECT given
		// for a wrong one.
		assertEquals(IxtetorWifiRoaming.ERR_INVALID_ACCOUNT, sdk.login(SSID, WisprGateway.DEFAULT_USER, ""));
	}

	@Test
	public void passwordWithFormCharactersLogsIn() {
		// '+', '&', '=' and '%' have meanings in form encoding. If the password were sent
		// unencoded, '&a=' would split it into a second field and the login would fail.
		gateway.addUser("reef+gull@partner", "Reef+Gull9&a=%");
		assertEquals(0, sdk.login(SSID, "reef+gull@partner", "Reef+Gull9&a=%"));
		assertTrue(gateway.isLoggedIn());
	}

	@Test
	public void logoffEndsTheSession() {
		assertEquals(IxtetorWifiRoaming.ERR_LOGOFF_URL_NOT_FOUND, sdk.logoff());
		assertEquals(0, sdk.login(SSID, WisprGateway.DEFAULT_USER, WisprGateway.DEFAULT_PASSWORD));
		assertEquals(0, sdk.logoff());
		assertFalse(gateway.isLoggedIn());
		assertFalse(sdk.isInternetConnected(SSID, TIMEOUT_MS));
		// Logoff also drops the stored cookie, not just the gateway session.
		assertNull(ACNCookieManager.getInstance().getCookie());
	}

	@Test
	public void networkThatIsNoPartnerOrNotSeenIsRefused() {
		TestSdk.wifi("HomeRouter", "HomeRouter");
		// HomeRouter is seen but is not a partner network. SSID is no longer among the networks
		// just set up.
		assertEquals(IxtetorWifiRoaming.ERR_PARTNER_NOT_FOUND, sdk.login("HomeRouter", "user", "pwd"));
		assertEquals(IxtetorWifiRoaming.ERR_NETWORK_NOT_DETECTED, sdk.login(SSID, "user", "pwd"));
	}

	@Test
	public void loginAbortUsesTheGatewaysAbortUrl() {
		// Before a rejected login the SDK has no abort URL. The failed login that follows gets one
		// from the gateway.
		assertEquals(IxtetorWifiRoaming.ERR_ABORT_UNSUPPORTED, sdk.loginAbort());
		sdk.login(SSID, WisprGateway.DEFAULT_USER, "wrong");
		assertEquals(0, sdk.loginAbort());
	}

	@Test
	public void loginWritesQosRecordThatUploadSendsAndDeletes() throws Exception {
		File loginRecords = new File(context.getFilesDir(), "qos/login");
		assertEquals(0, sdk.login(SSID, WisprGateway.DEFAULT_USER, WisprGateway.DEFAULT_PASSWORD));
		// The successful login writes exactly one record file.
		assertEquals(1, loginRecords.list().length);
		// a record the server refuses stays for a later upload
		File broken = new File(loginRecords, "broken");
		// The QoS server refuses this unencrypted record, so the upload must keep it on disk.
		java.nio.file.Files.write(broken.toPath(), "not encrypted".getBytes("UTF-8"));

		sdk.uploadQoS();
		QosServer qos = StandInServer.start().qos();
		// uploadQoS may return before the upload ends, so this polls up to 100 times at 100 ms,
		// about 10 seconds, until only one file is left.
		for (int i = 0; i < 100 && loginRecords.list().length > 1; i++) {
			Thread.sleep(100);
		}
		// The uploaded login record was deleted and only the refused file remains.
		assertEquals("broken", loginRecords.list()[0]);
		assertEquals(1, loginRecords.list().length);
		assertEquals(1, qos.received(QosServer.LOGIN).size());
		String record = qos.received(QosServer.LOGIN).get(0);
		// session id, customer id from the config DB, ..., login result 0
		assertTrue(record, record.split(",", -1)[1].equals("100"));
	}

	@Test
	public void operatorFacadeLogsInReportsAndLogsOff() {
		Roamings roamings = new Roamings(context);
		// per its contract, ROAMING_NO_ERROR means "not logged in", ROAMING_LOGIN_ABORT "already logged in"
		assertEquals(RoamingStatus.ROAMING_NO_ERROR, roamings.isLogin());
		// A wrong password maps to ROAMING_LOGIN_RADIUS_ERROR.
		assertEquals(RoamingStatus.ROAMING_LOGIN_RADIUS_ERROR, roamings.login(SSID, WisprGateway.DEFAULT_USER, "x"));
		assertEquals(RoamingStatus.ROAMING_NO_ERROR,
				roamings.login(SSID, WisprGateway.DEFAULT_USER, WisprGateway.DEFAULT_PASSWORD));
		assertEquals(RoamingStatus.ROAMING_LOGIN_ABORT, roamings.isLogin());
		// Logging in again while already logged in returns ROAMING_LOGIN_ABORT and starts no new
		// session.
		assertEquals(RoamingStatus.ROAMING_LOGIN_ABORT,
				roamings.login(SSID, WisprGateway.DEFAULT_USER, WisprGateway.DEFAULT_PASSWORD));
		assertEquals(RoamingStatus.ROAMING_NO_ERROR, roamings.logoff());
		assertEquals(RoamingStatus.ROAMING_NO_ERROR, roamings.isLogin());
	}
}
