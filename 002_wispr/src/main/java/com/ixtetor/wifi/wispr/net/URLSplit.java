/*
 * Splits a URL string into protocol, host, port, path and query, and parses the query into a
 * key/value table. All the work happens in the constructor, and the getters only read the stored
 * results.
 */
package com.ixtetor.wifi.wispr.net;

import com.ixtetor.wifi.utility.ACNLog;

import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class URLSplit {
	private final static String TAG = "URLSplit";

	int _nPort;
	String _strServer;
	String _strFile;
	String _strQueryString;
	String _strProtocol;
	String _strURL;
	Hashtable searchparms = new Hashtable();

	public URLSplit(String url) {
		try {
			_strURL = url;
			URL _url = new URL(url);

			_strServer = _url.getHost();
			_strFile = _url.getPath();
			_strQueryString = _url.getQuery();
			_strProtocol = _url.getProtocol();
			_nPort = _url.getPort();

			// java.net.URL reports -1 when the URL names no port, so the protocol's default port
			// is used instead, for example 443 for https.
			if (-1 == _nPort)
				_nPort = _url.getDefaultPort();

			process();
		} catch (Exception ex) {
			// A parse failure is only logged. Fields set before it keep their values, the rest
			// stay null or 0, and getParameters returns an empty table.
			ACNLog.d(TAG, ex.getMessage());
		}
	}

	private void process() {
		String completeURL = _strURL;
		ACNLog.d(TAG, "Complete URL: " + completeURL);
		if (completeURL.indexOf("?") > -1) {
			// Takes everything after the first '?', including any '#' fragment, and the values are
			// not URL-decoded.
			String searchURL = completeURL.substring(completeURL.indexOf("?") + 1);
			ACNLog.d(TAG, "Search URL: " + searchURL);
			StringTokenizer st = new StringTokenizer(searchURL, "&");

			while (st.hasMoreTokens()) {
				String searchValue = st.nextToken();
				ACNLog.d(TAG, "value :" + searchValue);
			}
			initHashtable(searchURL);
			dumpHashtable();
		}
	}

	private void initHashtable(String search) {
		searchparms = new Hashtable();
		StringTokenizer st1 = new StringTokenizer(search, "&");
		while (st1.hasMoreTokens()) {
			// Only the first two '='-separated tokens count, and empty tokens are skipped. "a=1=2"
			// gives a→"1", "a" and "a=" give a→"", "=x" gives x→"", and a repeated key keeps its
			// last value.
			StringTokenizer st2 = new StringTokenizer(st1.nextToken(), "=");
			if (st2.hasMoreTokens()) {
				String key = st2.nextToken();
				String value = "";
				if (st2.hasMoreTokens()) {
					value = st2.nextToken();
				}
				searchparms.put(key, value);
			}
		}
	}

	public void dumpHashtable() {
		Enumeration keys = searchparms.keys();
		while (keys.hasMoreElements()) {
			String s = (String) keys.nextElement();
		}
	}

	public int getPort(){ return _nPort; }
	public String getServer(){ return _strServer; }
	public String getFile(){ return _strFile; }
	public String getQueryString(){ return _strQueryString; }
	public String getProtocol(){ return _strProtocol; }
	public Hashtable getParameters(){ return searchparms; }

}
