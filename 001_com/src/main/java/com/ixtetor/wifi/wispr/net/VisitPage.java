/*
 * Fetches one URI through ACNHttpClient, using GET when there is no content and POST otherwise. It
 * tries the URL-connection framework first and the Apache default client second. A non-null result
 * from either is returned at once. An IOException from the first is logged and the second is
 * tried, while an IOException from the last is rethrown.
 */
package com.ixtetor.wifi.wispr.net;

import android.text.TextUtils;

import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.wispr.PageResult;
import com.ixtetor.wifi.wispr.net.ACNHttpClient.HttpFramework;

import java.io.IOException;
import java.net.URI;
import java.util.List;

public class VisitPage {
	private final static String TAG = "VisitPage";

	public static int VISIT_PAGE_OK = 0;
	/**
	 * The failure codes count up from -0x7FFFFFFF, so VISIT_PAGE_URL_INVALID is -2147483646, and
	 * each stays negative and distinct from VISIT_PAGE_OK.
	 */
	public static int VISIT_PAGE_ERROR = - 0x7FFFFFFF;
	public static int VISIT_PAGE_URL_INVALID = VISIT_PAGE_ERROR + 1;
	public static int VISIT_PAGE_CONNECTION_ERROR = VISIT_PAGE_ERROR + 2;
	public static int VISIT_PAGE_NOT_FOUND_LOGIN_URL = VISIT_PAGE_ERROR + 3;

	private URI mURI;
	private String mUserAgent;

	public VisitPage(URI uri, String userAgent){
		mURI = uri;
		mUserAgent = userAgent;
	}
	/**
	 * 
	 * 方法描述：内容为空时发GET请求，否则发POST请求
	 */
	public PageResult post(String contentToPost, int timeout, boolean isFallowRedirect, boolean sslCheck, List<String> trustedCaNames) throws IOException{
		// TextUtils.isEmpty is true for both null and "", so either gives a GET.
		if(TextUtils.isEmpty(contentToPost)){
			return doHttpRetry(mURI, "GET", contentToPost, timeout, isFallowRedirect, sslCheck, trustedCaNames);
		} else {
			return doHttpRetry(mURI, "POST", contentToPost, timeout, isFallowRedirect, sslCheck, trustedCaNames);
		}
	}
	private PageResult doHttpRetry(URI uri, String method, String contentToPost, int timeout, boolean isFallowRedirect, boolean sslCheck, List<String> trustedCaNames)
			throws IOException {
		// A null URI returns null without making any request.
		if (null == uri) {
			return null;
		}

		HttpFramework[] frameworks = new HttpFramework[] {
				HttpFramework.URL_CONNECTION, HttpFramework.APACHE_DEFAULT_CLIENT
		};

		ACNHttpClient acnHttpClient = new ACNHttpClient(mUserAgent);
		PageResult result = null;
		for (int i = 0; i < frameworks.length; ++i) {
			try {
				result = acnHttpClient.doHttp(uri, method, contentToPost, timeout, isFallowRedirect, frameworks[i], sslCheck, trustedCaNames);
				// A null result without an exception moves on to the next framework; if both give
				// null, the method returns null.
				if(null != result){
					return result;
				}
			} catch (IOException ioEx) {
				ACNLog.d(TAG, "Got exception by using: " + frameworks[i] + ": " + ioEx);
				if (i == frameworks.length - 1) {
					//rethrow if the last framework also failed
					throw ioEx;
				}
			}
		}
		return result;
	}
	
	/**
	 * Always a GET with no body, through the same fallback order as post.
	 */
	public PageResult get(int timeout, boolean isFallowRedirect, boolean sslCheck, List<String> trustedCaList) throws IOException{
		return doHttpRetry(mURI, "GET", null, timeout, isFallowRedirect, sslCheck, trustedCaList);
	}
}
