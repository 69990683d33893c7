/*
 * Runs a WISPr login: it checks the inputs, returns early if the internet is already reachable,
 * activates to find the login URL, authenticates, and saves a cookie holding the logoff and abort
 * URLs. login replaces the WISPrController on every call, and logoff and loginAbort act on
 * whichever controller is current, so they apply to the most recent login. Results are numeric
 * codes: 0 means success, some codes from the WISPr responses are passed through, and everything
 * else maps to fixed values such as 1000.
 */
package com.ixtetor.wifi.wispr.roaming;

import android.content.Context;
import android.text.TextUtils;

import com.ixtetor.wifi.database.ACNPhoneBookDbRecord;
import com.ixtetor.wifi.roaming.ACNCheckingInternetException;
import com.ixtetor.wifi.roaming.ACNLoginConnectedInfo;
import com.ixtetor.wifi.roamingimpl.IxtetorRoamingImpl;
import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.ACNTimeoutChecker;
import com.ixtetor.wifi.utility.ACNUtility;
import com.ixtetor.wifi.wispr.ACNWISPrCookie;
import com.ixtetor.wifi.wispr.ACNWISPrCookieManager;
import com.ixtetor.wifi.wispr.LoginRequest;
import com.ixtetor.wifi.wispr.ResponseInfo;
import com.ixtetor.wifi.wispr.WISPrController;

import java.util.Date;

public class WifiRoaming {

	private String TAG = "WifiRoaming";

	/**
	 * Created in the constructor and replaced at the start of each login.
	 */
	private WISPrController _wispr;
	private Context mContext;

	/**
	 * Constructor, new a WISPr object
	 */
	public WifiRoaming(Context c) {
		_wispr = new WISPrController();
		mContext = c;
	}

	/**
	 * Login with username,password
	 * 
	 * @param customer
	 *            the customer info.
	 * @param userName
	 *            the userName of the account.
	 * @param password
	 *            the password of the account.
	 * @param timeout
	 *            the timeout of the XML operation
	 * @param loginInfo
	 *            the login connected info, which receives the login URL.
	 * @return 0 if succeeded, otherwise an error code.
	 */
	public int login(ACNPhoneBookDbRecord customer, String userName,
			String password, int timeout, ACNLoginConnectedInfo loginInfo) {
		ACNLog.d(TAG, "Do login, remain time: " + timeout);
		// The timeout and loginInfo checks come before the customer checks, so these codes win
		// when several inputs are bad; 1035 is also returned whenever the timer expires later on.
		if (timeout <= 0) {
			return 1035;
		}

		if (loginInfo == null) {
			return 1028;
		}
		// The timer starts before the internet check, so the time that check takes counts against
		// the activation and authentication steps.
		ACNTimeoutChecker timeoutChecker = new ACNTimeoutChecker(new Date(),
				timeout);
		// A fresh controller drops any activation or login state left over from an earlier call.
		_wispr = new WISPrController();

		if (null == customer) {
			ACNLog.d(TAG, "Customer info is null, can not do login");
			return 1000;
		}
		String ssid = customer.getSSID();
		if (ACNUtility.isStringEmptyOrNull(ssid)) {
			ACNLog.d(TAG, "SSID in customer info is null, can not do login");
			return 1000;
		}

		if (ACNUtility.isStringEmptyOrNull(userName)) {
			ACNLog.d(TAG, "user name is null, can not do login");
			return 1000;
		}

		if (ACNUtility.isStringEmptyOrNull(password)) {
			ACNLog.d(TAG, "Password is null, can not do login");
			return 1000;
		}

		if (_wispr == null) {
			ACNLog.d(TAG, "wispr is null");
			return 1000;
		}

		_wispr.setCustomer(customer);

		try {
			// If the checking page already shows the expected content, no activation or login is
			// attempted and 1040 is returned. This check gets the full timeout rather than the
			// remaining time.
			if (IxtetorRoamingImpl.sharedInstance().isInternetConnect(
					customer.getCheckingPage(), customer.getUserAgent(),
					customer.getCheckingPageContent(), timeout)) {
				return 1040;
			}
		} catch (ACNCheckingInternetException e) {
			ACNLog.d(TAG, "Faild to check internet");
			return 1000;
		}

		// 1. check timeout
		if (timeoutChecker.isExpiredNow()) {
			return 1035;
		}

		// 2. activate
		int remainTime = timeoutChecker.getRemainTime();
		ACNLog.d(TAG, "After check internet, remain " + remainTime
				+ " milliseconds to activate.");
		// loginInfo is handed to the activation together with the time left after the internet
		// check.
		_wispr.activate(remainTime, loginInfo);

		if (timeoutChecker.isExpiredNow()) {
			return 1035;
		}

		int messageType = _wispr.getActivationResponse().getMessageType();
		// Only response codes 0 and 200 go on to authentication; 105 and 255 are returned
		// unchanged and any other code becomes 1000.
		switch (_wispr.getActivationResponse().getResponseCode()) {
		case 0:
		case 200:
			// 2.1 save login url
			if (100 == messageType) {
				String loginUrl = _wispr.getActivationResponse().getLoginUrl();
				_wispr.setWISPrLoginUrl(loginUrl);
			} else if (110 == messageType) {
				if (TextUtils.isEmpty(_wispr.getActivationResponse()
						.getLoginUrl())) {
					String nextUrl = _wispr.getActivationResponse()
							.getNextUrl();
					int delay = _wispr.getActivationResponse().getDelay();
					if (TextUtils.isEmpty(nextUrl)) {
						return 255;
					}
					_wispr.setWISPrLoginUrl(nextUrl);
					if (delay > 0) {
						// The delay is in seconds, so a delay of 5 makes the thread sleep 5000 ms
						// before continuing.
						long nTime = delay * 1000;
						try {
							Thread.sleep(nTime);
						} catch (Exception e) {
							ACNLog.d(TAG, e.getMessage());
							ACNLog.i("WifiRoaming", "Error:");
						}
					}
				} else {
					_wispr.setWISPrLoginUrl(_wispr.getActivationResponse()
							.getLoginUrl());
				}
			} else {
				ACNLog.d(TAG, "Unknown message type: " + messageType);
			}

			// 2.2 check url again
			if (ACNUtility.isStringEmptyOrNull(_wispr.getActivationResponse()
					.getLoginUrl())) {
				ACNLog.d(TAG, "login url is null or empty, exit login procedure");
				return 1023;
			}

			// 2.3 do login
			if (_wispr.getActivationResponse().getResponseCode() == 0
					|| _wispr.getActivationResponse().getResponseCode() == 200) {
				// The login URL is given to the caller before authenticating, so the caller has it
				// even when authentication fails.
				loginInfo.setLoginURL(_wispr.getActivationResponse()
						.getLoginUrl());

				/****** authenticate *********/
				LoginRequest lr = _wispr.getLoginRequest();
				lr.setUserName(userName);
				lr.setPassword(password);
				// The checking page is sent as the originating server.
				lr.setOriginatingServer(customer.getCheckingPage());

				remainTime = timeoutChecker.getRemainTime();
				ACNLog.d(TAG, "After activate, remain " + remainTime
						+ " milliseconds to authenticate.");
				_wispr.login(remainTime);

				ACNLog.d(TAG, "Login response code:"
						+ _wispr.getLoginResponse().getResponseCode());

				// Only code 50 counts as success and saves a cookie; 100, 102, 151 and 255 are
				// passed through, and any other code becomes 1000.
				switch (_wispr.getLoginResponse().getResponseCode()) {
				case 50:
					// 2.3.1 save logoff url
					_wispr.setWISPrLogoffUrl(_wispr.getLoginResponse()
							.getLogoffUrl());

					// 2.3.2 save the cookie info
					ACNWISPrCookie wispr_cookie = new ACNWISPrCookie();

					String abortUrl = _wispr.getActivationResponse()
							.getAbortLoginUrl();
					// A missing abort URL is stored as an empty string.
					if (null == abortUrl) {
						abortUrl = "";
					}
					wispr_cookie.setAbortURL(abortUrl);
					wispr_cookie.setLogoffURL(_wispr.getLoginResponse()
							.getLogoffUrl());
					wispr_cookie.setSSID(ssid);
					wispr_cookie.setUsername(userName);
					wispr_cookie.setConnectedTime((new Date()).getTime());

					ACNWISPrCookieManager cookieManager = new ACNWISPrCookieManager(
							mContext);
					// A failed cookie save is only logged, and the login still reports 0.
					if (-1 == cookieManager.saveWISPrCookie(wispr_cookie)) {
						ACNLog.e(TAG,
								"Failed to save cookie info, this may lead to logoff error");
					}
					return 0;

				case 100:
					return 100;

				case 102:
					return 102;

				case 151:
					return 151;

				case 255:
					return 255;

				default:
					return 1000;
				}
			} else {
				return 1000;
			}
		case 105:
			return 105;

		case 255:
			return 255;

		default:
			return 1000;
		}
	}

	/**
	 * Logoff
	 * 
	 * @param timeout
	 *            the timeout for XML operation
	 * @return 0 if succeeded, otherwise an error code.
	 */
	public int logoff(int timeout) {
		ACNLog.d(TAG, "Do logoff...");
		// Uses the controller from the last login, or the one made in the constructor if login was
		// never called; a null response is reported as 1000.
		ResponseInfo logoffResponse = _wispr.logoff(timeout);
		if (null == logoffResponse) {
			return 1000;
		}
		int responseCode = logoffResponse.getResponseCode();
		ACNLog.d(TAG, "WISPr logoff response code: "
				+ responseCode);
		switch (responseCode) {
		case 150:
			ACNWISPrCookieManager cookieManager = new ACNWISPrCookieManager(
					mContext);
			// The result is 0 once the logoff code is 150, even if clearing the cookie fails.
			if (-1 == cookieManager.clearCookie()) {
				ACNLog.e(TAG, "Failed to clear WISPr cookie");
			} else {
				ACNLog.d(TAG, "WISPr cookie cleared");
			}
			return 0;

		case 255:
			return 255;

		default:
			ACNLog.d(TAG, "Unknown logoff response code.");
			return 1000;
		}
	}

	/**
	 * Abort login
	 */
	public int loginAbort(int timeout) {
		// The controller's code is returned unchanged.
		return _wispr.loginAbort(timeout);
	}
}
