package com.ixtetor.wifi.wispr.net;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.ACNUtility;
import org.apache.commons.io.IOUtils;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * ACNHttpClient wraps the HTTP GET and POST visits. This http client can visit
 * https pages whose certificate is not issued by an official ca.
 */
public class ACNHttpClient
{
	private String _strUserAgent;
	private String _strMovedLocation;
	private String _strContentType = "application/x-www-form-urlencoded";
	private int _nStatusCode = 0;

	// This tag is used in the logging event
	private String TAG = "HttpClient";

	public ACNHttpClient( String ua )
	{
		_strUserAgent = ua;
	}

	private ACNHttpClient()
	{
		this( "ixtetor" );
	}

	public int getStatusCode()
	{
		return _nStatusCode;
	}

	public String getMovedLocation()
	{
		return _strMovedLocation;
	}

	public String getUserAgent()
	{
		return _strUserAgent;
	}

	public void setUserAgent( String ua )
	{
		_strUserAgent = ua;
	}

	/**
	 * run the get or post request to communicate with server
	 * 
	 * @param https_url
	 *            for the https url
	 * @param verb
	 *            for the http method the post or get
	 * @param paras
	 *            for the post body
	 * @param connect_timeout
	 *            for the connection and socket timeout
	 * @param follow_redirect
	 *            whether redirects are followed
	 * @return the response data
	 * @throws IOException
	 *             catch the IOException
	 */
	public String doHttp( String https_url, String verb, String paras, int connect_timeout, boolean follow_redirect ) throws IOException
	{
		String responseString = null;
		if( ACNUtility.isStringEmptyOrNull( https_url ) )
		{
			return null;
		}
		String https_url1 = https_url.replaceAll( " ", "%20" );

		ACNLog.d( TAG, "HTTP:" + https_url1 );

		if( connect_timeout <= 0 )
		{
			ACNLog.e( TAG, "do HTTP with invalid timeout: " + connect_timeout );
			return responseString;
		}

		// Get Wi-Fi info for debug
		Context context = IxtetorWifiRoaming.sharedInstance().getContext();
		WifiManager wifi_manager = (WifiManager) context.getSystemService( Context.WIFI_SERVICE );

		WifiInfo wifi_info = wifi_manager.getConnectionInfo();
		ACNLog.d( TAG, "Wi-Fi Info: " + wifi_info.toString() );

		DhcpInfo dhcp_info = wifi_manager.getDhcpInfo();
		ACNLog.d( TAG, "DHCP Info: " + dhcp_info.toString() );

		HttpParams init_params = new BasicHttpParams();
		// set the user-agent header
		HttpProtocolParams.setUserAgent( init_params, _strUserAgent );

		// set follow redirect or not
		HttpClientParams.setRedirecting( init_params, follow_redirect );

		// set timeout
		HttpConnectionParams.setConnectionTimeout( init_params, connect_timeout );
		HttpConnectionParams.setSoTimeout( init_params, connect_timeout );

		// init the HttpClient
		DefaultHttpClient httpclient = new DefaultHttpClient( init_params );

		// use the hack class's https scheme, which checks the certificate chain and host name
		HTTPSHackUtil hack = HTTPSHackUtil.getInstance( null );
		hack.httpClientAllowSSL( httpclient );

		// for the get request
		if( verb.compareToIgnoreCase( "GET" ) == 0 )
		{
			HttpGet httpRequest = null;
			try
			{
				httpRequest = new HttpGet( https_url1 );
			}
			catch( IllegalArgumentException e )
			{
				ACNLog.e( TAG, "Invalid URL: " + https_url1 );
				return responseString;
			}

			httpRequest.setHeader( "Accept", "*/*" );
			httpRequest.setHeader( "Cache-Control", "no-cache" );
			httpRequest.setHeader( "Connection", "Keep-Alive" );
			httpRequest.setHeader( "User-Agent", _strUserAgent );

			try
			{
				ACNLog.d( TAG, "Http get all headers: " );
				for( Header hdr : httpRequest.getAllHeaders() )
				{
					ACNLog.d( TAG, hdr.getName() + ": " + hdr.getValue() );
				}
				
				HttpResponse response = httpclient.execute( httpRequest );
				
				ACNLog.d( TAG, "Execute get finish, response headers:" );
				for( Header hdr : response.getAllHeaders() )
				{
					ACNLog.d( TAG, hdr.toString() );
				}
				ACNLog.d( TAG, "Cookie in cookie store:" );
				for( Cookie cookie : httpclient.getCookieStore().getCookies() )
				{
					ACNLog.d( TAG, cookie.getName() );
				}

				StatusLine sl = response.getStatusLine();
				_nStatusCode = sl.getStatusCode();
				ACNLog.d( TAG, "Status code: " + _nStatusCode );

				Header location = response.getFirstHeader( "Location" );
				if( location != null )
					_strMovedLocation = location.getValue();

				HttpEntity entity = response.getEntity();
				responseString = entity != null ? IOUtils.toString( entity.getContent() ) : "";
				ACNLog.d( TAG, responseString );
			}
			catch( ClientProtocolException e )
			{
				// wrong parameters
				ACNLog.d( TAG, "Execute throw exception: " + e );
				throw e;
			}
			catch( IOException e )
			{
				// deal with other IOException
				ACNLog.d( TAG, "Execute throw exception: " + e );
				throw e;

			}
		}
		// for the post request
		else if( verb.compareToIgnoreCase( "POST" ) == 0 )
		{
			HttpPost httpRequest = null;
			try
			{
				httpRequest = new HttpPost( https_url1 );
			}
			catch( IllegalArgumentException e )
			{
				ACNLog.e( TAG, "Invalid URL: " + https_url1 );
				return responseString;
			}

			httpRequest.setHeader( "Accept", "*/*" );
			httpRequest.setHeader( "Cache-Control", "no-cache" );
			httpRequest.setHeader( "Connection", "Keep-Alive" );
			httpRequest.setHeader( "Content-Type", _strContentType );
			httpRequest.setHeader( "User-Agent", _strUserAgent );

			try
			{
				ACNLog.d( TAG, "Http post all headers: " );
				for( Header hdr : httpRequest.getAllHeaders() )
				{
					ACNLog.d( TAG, hdr.getName() + ": " + hdr.getValue() );
				}
				
				// set the body to HttpPost
				StringEntity entity = new StringEntity( paras );
				httpRequest.setEntity( entity );
				HttpResponse response = httpclient.execute( httpRequest );

				ACNLog.d( TAG, "Execute post finish, response headers:" );
				for( Header hdr : response.getAllHeaders() )
				{
					ACNLog.d( TAG, hdr.toString() );
				}
				ACNLog.d( TAG, "Cookie in cookie store:" );
				for( Cookie cookie : httpclient.getCookieStore().getCookies() )
				{
					ACNLog.d( TAG, cookie.getName() );
				}

				StatusLine sl = response.getStatusLine();
				_nStatusCode = sl.getStatusCode();
				ACNLog.d( TAG, "Status code: " + _nStatusCode );

				Header location = response.getFirstHeader( "Location" );
				if( location != null )
					_strMovedLocation = location.getValue();

				HttpEntity entity1 = response.getEntity();
				responseString = entity1 != null ? IOUtils.toString( entity1.getContent() ) : "";
				ACNLog.d( TAG, responseString );

			}
			catch( ClientProtocolException e )
			{
				// wrong parameters
				ACNLog.d( TAG, "Execute throw exception: " + e );
				throw e;
			}
			catch( IOException e )
			{
				// deal with other IOException
				ACNLog.d( TAG, "Execute throw exception: " + e );
				throw e;
			}
		}

		return responseString;
	}
}
