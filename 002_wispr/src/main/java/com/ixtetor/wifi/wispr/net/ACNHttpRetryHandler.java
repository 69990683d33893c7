/*
 * An Apache HttpClient retry policy. Its limit is read from the configuration key
 * HTTPExceptionRetryTimes once, when the handler is constructed, and falls back to 3 when the
 * value doesn't parse. retryRequest tests its cases in a fixed order: too many executions stops, a
 * missing response retries, an SSL handshake failure stops, a request with an entity stops, and
 * anything else retries.
 */
package com.ixtetor.wifi.wispr.net;

import com.ixtetor.wifi.database.ACNConfigDb;
import com.ixtetor.wifi.utility.ACNLog;

import java.io.IOException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

/**
 * <p>
 * Determines if a method should be retried after an IOException occurs during
 * execution.
 * </p>
 * <p>
 * <b>Implementation Note: </b> This handler can support the following
 * parameters:
 * <ol>
 * <li>Retry times should be stored in the configuration database in key-value
 * way.</li>
 * </ol>
 * </p>
 */

public class ACNHttpRetryHandler implements HttpRequestRetryHandler
{

	private static final String TAG = ACNHttpRetryHandler.class.getName();

	private int maxRetryTime;

	/**
	 * Default constructor.
	 * 
	 */
	public ACNHttpRetryHandler() 
	{
		super();
		
		/* Read retry times for HTTP operation from the configuration. */
		String httpRetryTimeStr = ACNConfigDb.getInstance()
				.getValueForKey( "HTTPExceptionRetryTimes" );
		try 
		{
			// A null value also ends in the catch, because Integer.parseInt(null) throws
			// NumberFormatException. A value of 0 or below parses and means no retries at all.
			this.maxRetryTime = Integer.parseInt(httpRetryTimeStr);
		}
		catch (NumberFormatException e) 
		{
			ACNLog.d(TAG, "Can not parse retry times for HTTP operation exception, set it to 3");
			this.maxRetryTime = 3;
		}
	}

	@Override
	public boolean retryRequest(IOException exception, int executionCount,
			HttpContext context)
	{
		ACNLog.d( TAG, "Got exception: " + exception );
		ACNLog.d( TAG, "Rertry execution count: " + executionCount );
		
		/* Do not retry the request if retry times exceeds. */
		if (executionCount > maxRetryTime) 
		{
			return false;
		}

		/* we always retry this kind of exception. */
		if (exception instanceof NoHttpResponseException)
		{
			return true;
		}

		/* Do not retry SSL handshake exceptions. */
		if (exception instanceof SSLHandshakeException)
		{
			return false;
		}

		/* Do not retry requests that carry an entity, such as POST. */
		HttpRequest request = (HttpRequest) context.getAttribute(
				"http.request");
		// A missing attribute fails instanceof and falls through to a retry.
		if (request instanceof HttpEntityEnclosingRequest)
		{
			return false;
		}

		return true;
	}
}
