/*
 * Each post sends a UTF-8 body over HttpURLConnection with fixed timeouts. A 2xx answer is read in
 * full as UTF-8 and kept, and anything else is thrown as an IOException. Call post before
 * getResponse; each post first clears the previous answer. The connection is released in every
 * case.
 */
package com.ixtetor.wifi.android.news;

import com.ixtetor.wifi.utility.ACNLog;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a SOAP request (text/xml) to the push portal and keeps the answer for getResponse().
 * One request at a time per instance.
 */
public class ACNHttpConnection {
	private static final String TAG = ACNHttpConnection.class.getSimpleName();
	/**
	 * Milliseconds: 10 s to connect and 15 s for each read.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 15000;

	private String mResponse;

	/**
	 * Sends the body and reads the whole answer.
	 *
	 * @throws IOException if the server can't be reached or answers with an HTTP error
	 */
	public void post(String url, String body) throws IOException {
		// Cleared first, so after a failed post getResponse gives null instead of the previous
		// answer.
		mResponse = null;
		byte[] bytes = body.getBytes("UTF-8");
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// The length is the count of UTF-8 bytes, not characters; "é" counts as 2.
			connection.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = connection.getOutputStream();
			out.write(bytes);
			out.close();

			int status = connection.getResponseCode();
			ACNLog.d(TAG, "POST " + url + ": HTTP " + status);
			// Any status outside 200..299 throws, and its body is not read; a SOAP 1.1 fault
			// answered with 500 ends up here.
			if (status / 100 != 2) {
				throw new IOException("HTTP " + status + " from " + url);
			}
			InputStream in = connection.getInputStream();
			String answer = IOUtils.toString(in, "UTF-8");
			in.close();
			mResponse = answer;
		} finally {
			// The connection is released on success and on every failure.
			connection.disconnect();
		}
	}

	/**
	 * The answer to the last post, or null if it failed.
	 */
	public String getResponse() {
		return mResponse;
	}
}
