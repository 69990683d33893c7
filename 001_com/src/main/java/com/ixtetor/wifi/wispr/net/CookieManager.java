/*
 * Process-wide cookie jar for HttpURLConnection. storeCookies reads the Set-Cookie headers of a
 * reply and keeps one name=value pair per cookie name per host. setCookies joins a host's pairs
 * into one Cookie request header. Both methods lock the singleton, so threads share one store.
 * Path, Domain and Expires are dropped, so stored cookies never expire and go back only to the
 * exact same host.
 */
package com.ixtetor.wifi.wispr.net;

import java.net.URLConnection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the cookies that hosts set and sends them back to the same host, for platforms whose
 * HttpURLConnection has no cookie handler of its own.
 */
public class CookieManager {
	private static CookieManager instance;

	// host -> (cookie name -> "name=value")
	private final Map<String, Map<String, String>> mStore = new HashMap<String, Map<String, String>>();

	public static synchronized CookieManager getInstance() {
		if (instance == null) {
			instance = new CookieManager();
		}
		return instance;
	}

	public synchronized void storeCookies(URLConnection connection) {
		String host = connection.getURL().getHost();
		for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
			if (!"Set-Cookie".equalsIgnoreCase(entry.getKey())) {
				continue;
			}
			for (String header : entry.getValue()) {
				// Keeps only the text before the first semicolon; for example, "sid=ab; Path=/"
				// becomes "sid=ab".
				String pair = header.split(";", 2)[0].trim();
				int eq = pair.indexOf('=');
				// A pair with no '=' or an empty name is skipped.
				if (eq <= 0) {
					continue;
				}
				Map<String, String> cookies = mStore.get(host);
				if (cookies == null) {
					cookies = new LinkedHashMap<String, String>();
					mStore.put(host, cookies);
				}
				// Keyed by name, so a repeated cookie replaces its value; LinkedHashMap keeps the
				// cookie in its first position.
				cookies.put(pair.substring(0, eq), pair);
			}
		}
	}

	public synchronized void setCookies(URLConnection connection) {
		Map<String, String> cookies = mStore.get(connection.getURL().getHost());
		if (cookies == null || cookies.isEmpty()) {
			return;
		}
		// Pairs are joined with "; " in first-set order, e.g. "a=1; b=2".
		StringBuilder sb = new StringBuilder();
		for (String pair : cookies.values()) {
			if (sb.length() > 0) {
				sb.append("; ");
			}
			sb.append(pair);
		}
		// Must run before the connection connects, because setRequestProperty throws
		// IllegalStateException after that.
		connection.setRequestProperty("Cookie", sb.toString());
	}
}
