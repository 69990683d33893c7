/*
 * Sends one HTTP request to a stored URL through ACNHttpClient and keeps the status code, body and
 * redirect location for the getters. post and get set the verb, make one attempt through doPost or
 * doGet, and repeat that attempt while the shouldRetryHttpOperation flag is set, a configured
 * count allows it and the shared time budget lasts. Each attempt sets the flag and the result
 * fields, so the getters show only the last attempt. Before the first request the status is 0, the
 * body is "" and the location is null.
 */
package com.ixtetor.wifi.wispr.net;

import android.text.TextUtils;

import com.ixtetor.wifi.database.ACNConfigDb;
import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.ACNTimeoutChecker;
import com.ixtetor.wifi.utility.ACNUtility;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Date;

public class VisitPage {

	private static final String TAG = "VisitPage";

	/**
	 * These codes are offset from Integer.MIN_VALUE, so they are negative and cannot clash with 0
	 * or a positive HTTP status.
	 */
	public static int VISIT_PAGE_OK = 0;
	public static int VISIT_PAGE_ERROR = Integer.MIN_VALUE + 1;
	public static int VISIT_PAGE_URL_INVALID = Integer.MIN_VALUE + 2;

	public static int VISIT_PAGE_CONNECTION_ERROR = Integer.MIN_VALUE + 3;

	public static int VISIT_PAGE_NOT_FOUND_LOGIN_URL = Integer.MIN_VALUE + 4;

	private String _strUrl;
	private String _strUserAgent;
	private String _strVerb;

	/**
	 * Holds the client's status after a completed attempt, or -1 after any exception or when the
	 * client itself reported -1.
	 */
	private int _nStatusCode = 0;
	private String _strResponseString = "";
	private String _strLocation;

	/**
	 * Written by every attempt that has a URL and read by the retry loops in post and get.
	 */
	private boolean shouldRetryHttpOperation = false;

	/**
	 * Defaults the user agent to "ixtetor" and the verb to GET.
	 */
	private VisitPage(String strUrl) {
		this(strUrl, "ixtetor", "GET");
	}

	public VisitPage(String strUrl, String strUserAgent) {
		this(strUrl, strUserAgent, "GET");
	}

	/**
	 * The verb set here is replaced by post or get before any request is sent.
	 */
	private VisitPage(String strUrl, String strUserAgent, String strVerb) {
		_strUrl = strUrl;
		_strUserAgent = strUserAgent;
		_strVerb = strVerb;
	}

	/**
	 * Post method, retried on retryable network errors until the timeout
	 * expires.
	 * 
	 * @param strData
	 *            the request body
	 * @param timeout
	 *            the timeout in milliseconds
	 * @param enableMovedLocation
	 *            whether redirects are followed
	 */
	public void post(String strData, int timeout, boolean enableMovedLocation) {
		_strVerb = "POST";
		// The checker starts before the first attempt, so all retries share one budget: with a
		// timeout of 10000 ms and a first attempt that takes 7000 ms, retries get about 3000 ms
		// between them.
		ACNTimeoutChecker timeoutChecker = new ACNTimeoutChecker(new Date(),
				timeout);
		// The first attempt gets the full timeout; only retries use the remaining time.
		doPost(strData, timeout, enableMovedLocation);
		if (shouldRetryHttpOperation) {
			String httpRetryTimeStr = ACNConfigDb.getInstance().getValueForKey(
					"HTTPExceptionRetryTimes");
			int httpRetryTime = 3;
			try {
				// A missing config value also lands in the catch, because parseInt throws
				// NumberFormatException on null; a value of 0 or less allows no retries.
				httpRetryTime = Integer.parseInt(httpRetryTimeStr);
			} catch (NumberFormatException e) {
				ACNLog.d(TAG,
						"Can not parse retry times for HTTP operation exception, set it to 3");
				httpRetryTime = 3;
			}

			int currentRetryTime = 0;
			// With the default of 3, at most four attempts are made in total, and fewer if an
			// attempt succeeds, fails without a retry flag or the time runs out.
			while (shouldRetryHttpOperation && currentRetryTime < httpRetryTime
					&& !timeoutChecker.isExpiredNow()) {
				ACNLog.d(TAG, "Retry http post with count(" + currentRetryTime
						+ ")");
				doPost(strData, timeoutChecker.getRemainTime(),
						enableMovedLocation);
				currentRetryTime = currentRetryTime + 1;
			}
			// The flag is cleared so that a later call with an empty URL, which skips the attempt
			// and leaves the flag untouched, cannot start retries on a stale value.
			shouldRetryHttpOperation = false;
		}
	}

	private void doPost(String strData, int timeout, boolean enableMovedLocation) {
		// With an empty URL nothing is sent and every result field keeps its previous value.
		if (!ACNUtility.isStringEmptyOrNull(_strUrl)) {
			ACNLog.v(TAG, "Post URL:" + _strUrl);
			// An empty body is sent through doGet.
			if (ACNUtility.isStringEmptyOrNull(strData)) {
				ACNLog.v(TAG, "Body is empty, step into get method.");
				// doGet sends _strVerb, which post has set to POST, so this still goes out as a
				// POST with an empty body.
				doGet(timeout, enableMovedLocation);
			} else {
				ACNLog.v(TAG, "Post body length:" + strData.length());
				ACNHttpClient client = new ACNHttpClient(_strUserAgent);
				try {
					_strResponseString = client.doHttp(_strUrl, _strVerb,
							strData, timeout, enableMovedLocation);
					_nStatusCode = client.getStatusCode();
					_strLocation = client.getMovedLocation();
					// A status of -1 from the client is treated like a retryable network failure.
					if (_nStatusCode == -1) {
						shouldRetryHttpOperation = true;
					} else {
						shouldRetryHttpOperation = false;
					}
				} catch (IOException e) {
					// Socket, unknown host and socket timeout errors set the retry flag; malformed
					// URL, protocol and any other IO errors do not. On any exception the body and
					// location keep their values from the previous attempt.
					if (e instanceof SocketException) {
						ACNLog.d(TAG, "Met socket exception: " + e);
						ACNLog.d(TAG, e);
						ACNLog.d(TAG, "This exception need us to do HTTP retry");
						shouldRetryHttpOperation = true;
					} else if (e instanceof UnknownHostException) {
						ACNLog.d(TAG, "Met UnknownHostException exception: "
								+ e);
						ACNLog.d(TAG, e);
						ACNLog.d(TAG, "This exception need us to do HTTP retry");
						shouldRetryHttpOperation = true;
					} else if (e instanceof SocketTimeoutException) {
						ACNLog.d(TAG,
								"Met SocketTimeoutException exception: " + e);
						ACNLog.d(TAG, e);
						ACNLog.d(TAG, "This exception need us to do HTTP retry");
						shouldRetryHttpOperation = true;
					} else if (e instanceof MalformedURLException) {
						ACNLog.d(TAG,
								"Met MalformedURLException exception: " + e);
						ACNLog.d(TAG, e);
						ACNLog.d(TAG,
								"This exception do not need us to do HTTP retry");
						shouldRetryHttpOperation = false;
					} else if (e instanceof ProtocolException) {
						ACNLog.d(TAG, "Met ProtocolException exception: " + e);
						ACNLog.d(TAG, e);
						ACNLog.d(TAG,
								"This exception do not need us to do HTTP retry");
						shouldRetryHttpOperation = false;
					} else {
						ACNLog.d(TAG, "IO exception: " + e);
						ACNLog.d(TAG, e);
						ACNLog.d(TAG,
								"This exception do not need us to do HTTP retry");
						shouldRetryHttpOperation = false;
					}
					// Every IO failure reports -1, whether or not it will be retried.
					_nStatusCode = -1;
				} catch (Exception e) {
					ACNLog.d(TAG, "Exception: " + e);
					ACNLog.d(TAG, e);
					ACNLog.d(TAG,
							"This exception do not need us to do HTTP retry");
					shouldRetryHttpOperation = false;
					_nStatusCode = -1;
				}
			}
		}
	}

	/**
	 * Get method, retried on retryable network errors until the timeout
	 * expires.
	 * 
	 * @param timeout
	 *            the timeout in milliseconds
	 * @param enableMovedLocation
	 *            whether redirects are followed
	 */
	public void get(int timeout, boolean enableMovedLocation) {
		_strVerb = "GET";
		ACNTimeoutChecker timeoutChecker = new ACNTimeoutChecker(new Date(),
				timeout);
		doGet(timeout, enableMovedLocation);
		if (shouldRetryHttpOperation) {
			String httpRetryTimeStr = ACNConfigDb.getInstance().getValueForKey(
					"HTTPExceptionRetryTimes");
			int httpRetryTime = 3;
			try {
				httpRetryTime = Integer.parseInt(httpRetryTimeStr);
			} catch (NumberFormatException e) {
				ACNLog.d(TAG,
						"Can not parse retry times for HTTP operation exception, set it to 3");
				httpRetryTime = 3;
			}
			int currentRetryTime = 0;
			while (shouldRetryHttpOperation && currentRetryTime < httpRetryTime
					&& !timeoutChecker.isExpiredNow()) {
				ACNLog.d(TAG, "Retry http get with count(" + currentRetryTime
						+ ")");
				doGet(timeoutChecker.getRemainTime(), enableMovedLocation);
				currentRetryTime = currentRetryTime + 1;
			}
			shouldRetryHttpOperation = false;
		}
	}

	/**
	 * Shared by get and by doPost for empty bodies; the verb comes from _strVerb, not from this
	 * method.
	 */
	private void doGet(int timeout, boolean enableMovedLocation) {
		if (!TextUtils.isEmpty(_strUrl)) {
			ACNLog.v(TAG, "get(), _strUrl = " + _strUrl);

			ACNHttpClient client = new ACNHttpClient(_strUserAgent);
			try {
				_strResponseString = client.doHttp(_strUrl, _strVerb, "",
						timeout, enableMovedLocation);
				_nStatusCode = client.getStatusCode();
				_strLocation = client.getMovedLocation();
				// Same rule as in doPost: a client status of -1 makes the attempt retryable.
				if (_nStatusCode == -1) {
					shouldRetryHttpOperation = true;
				} else {
					shouldRetryHttpOperation = false;
				}
			} catch (IOException e) {
				// Same split as in doPost: only socket, unknown host and socket timeout errors are
				// retried.
				if (e instanceof SocketException) {
					ACNLog.d(TAG, "Met socket exception: " + e);
					ACNLog.d(TAG, e);
					ACNLog.d(TAG, "This exception need us to do HTTP retry");
					shouldRetryHttpOperation = true;
				} else if (e instanceof UnknownHostException) {
					ACNLog.d(TAG, "Met UnknownHostException exception: " + e);
					ACNLog.d(TAG, e);
					ACNLog.d(TAG, "This exception need us to do HTTP retry");
					shouldRetryHttpOperation = true;
				} else if (e instanceof SocketTimeoutException) {
					ACNLog.d(TAG, "Met SocketTimeoutException exception: " + e);
					ACNLog.d(TAG, e);
					ACNLog.d(TAG, "This exception need us to do HTTP retry");
					shouldRetryHttpOperation = true;
				} else if (e instanceof MalformedURLException) {
					ACNLog.d(TAG, "Met MalformedURLException exception: " + e);
					ACNLog.d(TAG, e);
					ACNLog.d(TAG,
							"This exception do not need us to do HTTP retry");
					shouldRetryHttpOperation = false;
				} else if (e instanceof ProtocolException) {
					ACNLog.d(TAG, "Met ProtocolException exception: " + e);
					ACNLog.d(TAG, e);
					ACNLog.d(TAG,
							"This exception do not need us to do HTTP retry");
					shouldRetryHttpOperation = false;
				} else {
					ACNLog.d(TAG, "IO exception: " + e);
					ACNLog.d(TAG, e);
					ACNLog.d(TAG,
							"This exception do not need us to do HTTP retry");
					shouldRetryHttpOperation = false;
				}
				_nStatusCode = -1;
			} catch (Exception e) {
				ACNLog.d(TAG, "Exception: " + e);
				ACNLog.d(TAG, e);
				ACNLog.d(TAG, "This exception do not need us to do HTTP retry");
				shouldRetryHttpOperation = false;
				_nStatusCode = -1;
			}
		}
	}

	/**
	 * Returns -1 after a failed last attempt, 0 if no request was ever sent.
	 */
	public int getStatusCode() {
		return _nStatusCode;
	}

	public String getResponseString() {
		return _strResponseString;
	}

	/**
	 * Returns null until a request completes through the client.
	 */
	public String getLocation() {
		return _strLocation;
	}
}
