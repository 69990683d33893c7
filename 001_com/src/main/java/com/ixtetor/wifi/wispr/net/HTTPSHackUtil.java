/*
 * Swaps the process-wide default SSL socket factory and hostname verifier of HttpsURLConnection,
 * and the "https" scheme of an Apache HttpClient, for replacements built on a custom trust
 * manager. That trust manager stores the server certificate details into the roaming collected
 * info and runs the platform's default trust check. When a CA name list is set, it also requires
 * the chain's last issuer name to contain one of those names. One shared instance keeps the
 * originals so the disable methods can put them back. Enabling SSL first enables the hostname
 * verifier, and disabling the hostname verifier first disables SSL.
 */
package com.ixtetor.wifi.wispr.net;

import android.util.Log;

import com.ixtetor.wifi.roaming.ACNLoginCollectedInfo;
import com.ixtetor.wifi.roamingimpl.IxtetorRoamingImpl;
import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.ACNUtility;

import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.AbstractVerifier;

public class HTTPSHackUtil {
	private static final String TAG = HTTPSHackUtil.class.getSimpleName();
	/** 
	 * key：原始的https scheme 备份
	 */
	private static final String ORIGINAL_HTTPS_SCHEME_BACKUP = "originalhttps";
	/** 
	 * key：hacked https scheme 备份
	 */
	private static final String HACKED_HTTPS_SCHEME_BACKUP = "hackedhttps";
	
	/**
	 * Single shared object, created lazily under the class lock by createInstance.
	 */
	private static HTTPSHackUtil instance;
	/**
	 * Static so the static nested trust manager can read it; every getInstance call overwrites it,
	 * so the list from the latest call applies to all later handshakes, including those through
	 * factories already installed.
	 */
	private static List<String> trustedCaNameList;
	/**
	 * Built once by getSocketFactory and reused, so repeated enable calls install the same
	 * factory.
	 */
	private SSLSocketFactory hackedSocketFactory;
	/**
	 * Captured only on the first allowAllSSL, so it holds the default that was in place before any
	 * replacement; disableAllowAllSSL restores it.
	 */
	private SSLSocketFactory originalSocketFactory;
	private TrustManager[] trustManagers;
	/**
	 * Together with allHostnameAllowed, this makes repeated enable or disable calls no-ops.
	 */
	private boolean allSSLAllowed = false;
	private boolean allHostnameAllowed = false;
	/**
	 * Captured the first time allowAllHostname runs and restored by disableAllowAllHostname.
	 */
	private HostnameVerifier originalHostnameVerifier;
	private HostnameVerifier hackedHostnameVerifier;
	
	private HTTPSHackUtil(){
		
	}
	
	/**
	 * Writes the given list into the shared static field before returning; once created, the same
	 * object is returned on every call.
	 */
	public static HTTPSHackUtil getInstance(List<String> trusted){
		trustedCaNameList = trusted;
		if (null == instance) {
			return createInstance(trusted);
		}
		if (trustedCaNameList != trusted) {
			return createInstance(trusted);
		}
		return instance;
	}
	
	/**
	 * The null test is repeated inside the lock, so concurrent first calls still create one
	 * object.
	 */
	private static HTTPSHackUtil createInstance(List<String> trusted){
		synchronized (HTTPSHackUtil.class) {
			if (null == instance) {
				instance = new HTTPSHackUtil();
			}
		}
		return instance;
		
	}
    /**
     * Saves the current default verifier once, before the first replacement, then installs
     * MyHostnameVerifier for every later HttpsURLConnection in the process.
     */
    public void allowAllHostname() {
    	if(!allHostnameAllowed){
    		allHostnameAllowed = true;
    		if (null == this.hackedHostnameVerifier) {
    			hackedHostnameVerifier = new MyHostnameVerifier();
    		}
    		if (null == this.originalHostnameVerifier) {
    			originalHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
			}
    		HttpsURLConnection.setDefaultHostnameVerifier(hackedHostnameVerifier);
    	}
    }
    /**
     * Turns the SSL factory replacement off first, so the replaced factory is never left installed
     * alongside the restored verifier.
     */
    public void disableAllowAllHostname() {
    	if(allHostnameAllowed) {
    		disableAllowAllSSL();
    		HttpsURLConnection.setDefaultHostnameVerifier(this.originalHostnameVerifier);
    		allHostnameAllowed = false;
    	}
    }
	/**
	 * The hostname verifier is installed before the factory, and the original factory is saved
	 * before it is replaced.
	 */
	public void allowAllSSL() {
		if(!allSSLAllowed){
    		allowAllHostname();
    		if(null == originalSocketFactory){
    			originalSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    		}
    		HttpsURLConnection.setDefaultSSLSocketFactory(getSocketFactory());
    		allSSLAllowed = true;
    	}
	}
	public void disableAllowAllSSL() {
		if(allSSLAllowed) {
			HttpsURLConnection.setDefaultSSLSocketFactory(originalSocketFactory);
    		allSSLAllowed = false;
		}
	}
	public void httpClientAllowSSL(HttpClient httpClient){
    	ACNLog.d(TAG, "httpClientAllowSSL()");
    	SchemeRegistry schemeRegistry = httpClient.getConnectionManager().getSchemeRegistry();
    	Scheme httpsScheme = schemeRegistry.get("https");
    	// A second call on the same client returns here, so "originalhttps" is never overwritten
    	// with the replacement factory.
    	if(httpsScheme.getSocketFactory() instanceof AllowingAllSSLSocketFactory) {
    		return;
    	}
    	//step 1, allow all SSL for HttpsURLConnection
    	allowAllSSL();
    	//step 2. hack https scheme of Apache http
    	Scheme hackedScheme = schemeRegistry.get("hackedhttps");
    	// No backup exists yet for this client, so a new wrapper is built around the shared custom
    	// factory; if that fails, the client's schemes stay unchanged, but the HttpsURLConnection
    	// defaults set just above remain replaced.
    	if(null == hackedScheme) {
    		AllowingAllSSLSocketFactory allowingAllSSLSocketFactory;
    		try {
    			allowingAllSSLSocketFactory = new AllowingAllSSLSocketFactory(getSocketFactory());
			} catch (Exception e) {
				ACNLog.e(TAG, Log.getStackTraceString(e));
				return;
			}
    		
    		hackedScheme = new Scheme("https", allowingAllSSLSocketFactory, httpsScheme.getDefaultPort());
    	} else {
    		//reuse the backed-up hacked scheme
    		Scheme newHacked = new Scheme("https", hackedScheme.getSocketFactory(),hackedScheme.getDefaultPort());
    		// After an earlier httpClientDisableAllSSL the replacement sits under "hackedhttps";
    		// it is copied back as "https" and the backup name is dropped.
    		schemeRegistry.unregister("hackedhttps");
    		hackedScheme = newHacked;
    	}
    	// The current "https" factory and port are kept under "originalhttps" for
    	// httpClientDisableAllSSL to restore.
    	Scheme newOriginal = new Scheme("originalhttps", httpsScheme.getSocketFactory(), httpsScheme.getDefaultPort());
    	// Registering under the existing name "https" replaces the entry already stored for that
    	// name.
    	schemeRegistry.register(hackedScheme);
    	schemeRegistry.register(newOriginal);
    }
	/**
	 * 方法描述：for https request,quit allow all SSL, add back original SSL check
	 */
	public void httpClientDisableAllSSL(HttpClient httpClient){
    	SchemeRegistry schemeRegistry = httpClient.getConnectionManager().getSchemeRegistry();
    	Scheme httpsScheme = schemeRegistry.get("https");
    	// Acts only when "https" currently holds the replacement; otherwise the client is left as
    	// it is.
    	if(httpsScheme.getSocketFactory() instanceof AllowingAllSSLSocketFactory) {
        	//step 1, quit allow all SSL
        	disableAllowAllSSL();
        	//step 2. revert https scheme of Apache http
    		Scheme originalScheme = schemeRegistry.get("originalhttps");

    		// The replacement is kept under "hackedhttps" so a later httpClientAllowSSL reuses it
    		// instead of building another.
    		Scheme newHacked = new Scheme("hackedhttps", httpsScheme.getSocketFactory(),
    				httpsScheme.getDefaultPort());
    		Scheme newOriginal = new Scheme("https", originalScheme.getSocketFactory(),
    				originalScheme.getDefaultPort());

    		schemeRegistry.unregister("originalhttps");
    		schemeRegistry.register(newHacked);
    		schemeRegistry.register(newOriginal);
    	}
    }
	

	/**
	 * Logs the subject alternative names, then delegates to AbstractVerifier's name matching with
	 * its non-strict subdomain rule.
	 */
	private static class MyHostnameVerifier extends AbstractVerifier
	{
		public void verify(String host,String [] cns, String [] subjectAlts ) throws SSLException
		{
			ACNLog.d(TAG,"verifying hostname:"+host);
			if ( subjectAlts != null ) {
	            for (int i = 0; i < subjectAlts.length; i++) {
	                ACNLog.d(TAG,"Certificate Subject " + i + ":" + subjectAlts[i]);
	            }
			}
			this.verify(host, cns, subjectAlts, false);
		}
	}

	/**
	 * Builds a TLS context with no key managers and only the custom trust manager, and caches its
	 * factory. On NoSuchAlgorithmException or KeyManagementException it returns null and leaves
	 * the cache empty, so the next call tries again.
	 */
	protected SSLSocketFactory getSocketFactory() {
		if (null == hackedSocketFactory) {
			if (null == trustManagers) {
				trustManagers = new TrustManager[] {new _FakeX509TrustManager()};
			}
			SSLContext sslContext;
			try {
				sslContext = SSLContext.getInstance("TLS");
				sslContext.init(null, trustManagers, new SecureRandom());
			} catch (NoSuchAlgorithmException e) {
				ACNLog.e("allowAllSSL", e);
				return null;
			} catch (KeyManagementException e) {
				ACNLog.e("allowAllSSL", e);
				return null;
			}
			hackedSocketFactory = sslContext.getSocketFactory();
		}
		return hackedSocketFactory;
	}
	protected static class _FakeX509TrustManager implements X509TrustManager{
		private X509TrustManager platformTrustManager;

		public _FakeX509TrustManager(){
			ACNLog.d(TAG,"_X509TrustManager()");
		}

		/**
		 * Takes the first X509TrustManager from the default TrustManagerFactory initialised with a
		 * null KeyStore, which means the system trust store. The manager is cached, and the method
		 * is synchronized so concurrent handshakes share one lookup. Lookup failures surface as
		 * CertificateException, which fails the handshake.
		 */
		private synchronized X509TrustManager getPlatformTrustManager() throws CertificateException {
			if (null == platformTrustManager) {
				try {
					TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
					tmf.init((KeyStore) null);
					for (TrustManager tm : tmf.getTrustManagers()) {
						if (tm instanceof X509TrustManager) {
							platformTrustManager = (X509TrustManager) tm;
							break;
						}
					}
				} catch (GeneralSecurityException e) {
					throw new CertificateException(e);
				}
				if (null == platformTrustManager) {
					throw new CertificateException("no default X509TrustManager");
				}
			}
			return platformTrustManager;
		}
		public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) throws CertificateException
		{
		}
		/* (non-Javadoc)
		 * @see javax.net.ssl.X509TrustManager#checkServerTrusted(java.security.cert.X509Certificate[], java.lang.String)
		 */
		public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) throws CertificateException {
			ACNLog.d(TAG,"checkServerTrusted()");
			if (chain != null && chain.length > 0) {
				// Uses the last certificate in the chain as presented, so the name checked against
				// the CA list is the issuer at the top of the sent chain.
				String issuer = chain[chain.length - 1].getIssuerDN().getName();
				ACNLog.d(TAG,"server:issuer:"+issuer);
				//保存证书信息

				ACNLoginCollectedInfo portalInfo = IxtetorRoamingImpl.sharedInstance().getCollectedInfo();
				portalInfo.setSSLCertRootCAName(issuer);
				portalInfo.setSSLCertSubject(chain[0].getSubjectDN().getName());
				portalInfo.setSSLCertValidityStart(ACNUtility.fromDate(chain[0].getNotBefore()));
				portalInfo.setSSLCertValidityEnd(ACNUtility.fromDate(chain[0].getNotAfter()));
				portalInfo.setSSLCertIssuer(chain[0].getIssuerDN().getName());
				
				// Throws for a chain the platform does not trust, ending the handshake before the
				// CA name list is consulted.
				getPlatformTrustManager().checkServerTrusted(chain, authType);
				
				// A null list skips this check, while an empty list rejects every chain because no
				// name can match.
				if(null != trustedCaNameList) {
					boolean issuerOK = false;
					for(String caName : trustedCaNameList){
						// This is a substring match: an issuer "CN=Example Root CA, O=Example"
						// passes when the list holds "Example Root".
						if(issuer.contains(caName)) {
							issuerOK = true;
							break;
						}
					}
					if(!issuerOK) {
						ACNLog.d(TAG, "not found ssl issuer");
						throw new CertificateException("issuer:"+issuer+" not accept"); 
					} 
				}
			} else {
				ACNLog.e(TAG, "invalid server certs");
				throw new CertificateException("invalid server certs");
			}
		}
		/* (non-Javadoc)
		 * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
		 */
		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}
	}
	public boolean getAllSSLAllowed() {
		return allSSLAllowed;
	}
	public boolean getAllHostnameAllowed() {
		return allHostnameAllowed;
	}
}
