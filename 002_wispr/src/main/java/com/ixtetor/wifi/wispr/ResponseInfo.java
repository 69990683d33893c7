/*
 * Base class for the WISPr reply types, holding the response string, response code and message
 * type they all share; the string starts as null and both ints as 0.
 */
package com.ixtetor.wifi.wispr;

public class ResponseInfo {

	private String response_string;
	private int    response_code;
	private int    message_type;
	
	public String getResponseString() {
		return response_string;
	}
	
	public void setResponseString( String response_str ) {
		this.response_string = response_str;
	}
	
	public int getMessageType() {
		return message_type;
	}
	
	public void setMessageType( int msg_type ) {
		this.message_type = msg_type;
	}
	
	public int getResponseCode() {
		return response_code;
	}
	
	public void setResponseCode( int response_code ) {
		this.response_code = response_code;
	}
}
