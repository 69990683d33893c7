/*
 * An HttpClient SSLSocketFactory built on a given javax socket factory with Apache's allow-all
 * host name verifier.
 */
package com.ixtetor.wifi.wispr.net;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * The "https" scheme factory for Apache's HttpClient while HTTPSHackUtil allows all SSL: sockets
 * come from the given factory (which carries HTTPSHackUtil's trust manager) and every host name is
 * accepted.
 */
public class AllowingAllSSLSocketFactory extends SSLSocketFactory {

	public AllowingAllSSLSocketFactory(javax.net.ssl.SSLSocketFactory socketFactory) {
		// The verifier passed here accepts whatever host name the server's certificate names.
		super(socketFactory, SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
	}
}
