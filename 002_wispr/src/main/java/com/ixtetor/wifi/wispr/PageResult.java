/*
 * Wraps one fetched page: the URI it came from, its response header and the raw body. getParser
 * passes all three to a new ACNHttpResponseParser on every call, so parsers never share state.
 * getXmlFormatData cuts the WISPr XML block out of an HTML body.
 */
package com.ixtetor.wifi.wispr;

import android.text.TextUtils;

import com.ixtetor.wifi.wispr.net.ACNHttpResponseHeader;

import java.net.URI;

public class PageResult
{
	private static final String TAG = "PageResult";
	
	private URI _uri;
	private ACNHttpResponseHeader _header;
	private String _strResponseData;
	
	public PageResult( URI uri, ACNHttpResponseHeader header, String rawResponseData )
	{
		_uri = uri;
		_header = header;
		_strResponseData = rawResponseData;
	}
	
	
	public URI getUri()
	{
		return _uri;
	}
	
	public ACNHttpResponseParser getParser()
	{
		return new ACNHttpResponseParser( _uri, _header, _strResponseData );
	}
	
	
	/**
	 * Get the HTML response data, return the raw response data without any processing.
	 * 
	 * @return the raw response data
	 */
	public String getRawResponseData()
	{
		return _strResponseData;
	}
	
	
	/**
	 * Get the XML format response data from HTML by removing all the HTML tags like 
	 * <HTML>, <header>, etc.
	 * 
	 * @return the XML format response data
	 */
	public String getXmlFormatData()
	{
		String formatted_response_data = "";
		
		// do not process response data when it is empty
		if ( TextUtils.isEmpty( _strResponseData ) )
		{
			// TextUtils.isEmpty is true for both null and "", so null comes back as null and "" as
			// "".
			formatted_response_data = _strResponseData;
		}
		else
		{
			// intercept the valid response string from this form:
			//    "<html>. .<body>. . .<WISPAccessGatewayParam> . . . </WISPAccessGatewayParam>. . ..</body></html>"
			String begin_tag = "<WISPAccessGatewayParam";
			String end_tag = "</WISPAccessGatewayParam>";
			
			// The begin tag has no closing '>', so a tag with attributes still matches, and both
			// searches find the first occurrence. For
			// "<b><WISPAccessGatewayParam>X</WISPAccessGatewayParam></b>", pos1 is 3 and pos2 is
			// 28, so substring(3, 53) keeps the 50 characters from the begin tag through the end
			// tag.
			int pos1 = _strResponseData.indexOf( begin_tag );
			int pos2 = _strResponseData.indexOf( end_tag );
			
			// derive valid response string when both begin tag and end tag all exist
			if ( ( pos1 != -1 ) && ( pos2 != -1 ) )
			{
				formatted_response_data = _strResponseData.substring( pos1, pos2 + end_tag.length() );
			}
		}
		
		return formatted_response_data;
	}
}
