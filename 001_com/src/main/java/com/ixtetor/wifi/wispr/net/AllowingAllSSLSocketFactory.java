package com.ixtetor.wifi.wispr.net;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * The "https" scheme factory for Apache's HttpClient while HTTPSHackUtil allows all SSL: sockets
 * come from the given factory (which carries HTTPSHackUtil's trust manager) and host names are
 * checked against the certificate like HTTPSHackUtil's own hostname verifier does.
 */
public class AllowingAllSSLSocketFactory extends SSLSocketFactory {

	public AllowingAllSSLSocketFactory(javax.net.ssl.SSLSocketFactory socketFactory) {
		super(socketFactory, SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
	}
}
