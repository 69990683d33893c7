package com.ixtetor.wifi.wispr.net;

/**
 * The headers of an HTTP reply, whichever client fetched it.
 */
public interface ACNHttpResponseHeader {
	/**
	 * @param name header name, matched without regard to case
	 * @return the first value of the header, or null if it is absent
	 */
	String getFirstHeaderValue(String name);
}
