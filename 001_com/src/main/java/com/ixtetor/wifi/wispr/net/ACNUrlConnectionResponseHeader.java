/*
 * Carries the status code and header map taken from an HttpURLConnection and finds a header by a
 * linear scan that ignores case.
 */
package com.ixtetor.wifi.wispr.net;

import java.util.List;
import java.util.Map;

/**
 * Headers of a reply fetched with HttpURLConnection.
 */
public class ACNUrlConnectionResponseHeader implements ACNHttpResponseHeader {
	private final int mResponseCode;
	private final Map<String, List<String>> mHeaders;

	public ACNUrlConnectionResponseHeader(int responseCode, Map<String, List<String>> headers) {
		mResponseCode = responseCode;
		mHeaders = headers;
	}

	public int getResponseCode() {
		return mResponseCode;
	}

	@Override
	public String getFirstHeaderValue(String name) {
		if (mHeaders == null || name == null) {
			return null;
		}
		// A scan rather than get(), because equalsIgnoreCase matches the key in any spelling; the
		// null key never matches, since equalsIgnoreCase(null) is false.
		for (Map.Entry<String, List<String>> entry : mHeaders.entrySet()) {
			// the status line is kept under a null key
			if (name.equalsIgnoreCase(entry.getKey()) && entry.getValue() != null
					&& !entry.getValue().isEmpty()) {
				// Empty or null value lists are skipped, so a later key with the same name can
				// still answer.
				return entry.getValue().get(0);
			}
		}
		return null;
	}
}
