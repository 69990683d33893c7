/*
 * Adapts an Apache HttpResponse to ACNHttpResponseHeader, returning null for a null response, a
 * null name or a missing header.
 */
package com.ixtetor.wifi.wispr.net;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * Headers of a reply fetched with Apache's HttpClient.
 */
public class ACNHttpClientResponseHeader implements ACNHttpResponseHeader {
	private final HttpResponse mResponse;

	public ACNHttpClientResponseHeader(HttpResponse response) {
		mResponse = response;
	}

	@Override
	public String getFirstHeaderValue(String name) {
		// getFirstHeader reads only the first header with that name and matches the name without
		// regard to case.
		Header header = (mResponse == null || name == null) ? null : mResponse.getFirstHeader(name);
		return header == null ? null : header.getValue();
	}
}
