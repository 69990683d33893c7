/*
 * Holds the reply message, logoff URL, login result URL and delay of a WISPr login reply, in
 * addition to the ResponseInfo fields. The strings stay null until they are set, and toString then
 * prints them as "null". The delay is left out of toString.
 */
package com.ixtetor.wifi.wispr;

public class LoginResponse extends ResponseInfo {

	private String reply_message;
	private String logoff_url;
	private String login_result_url;
	private int delay_seconds;
	
	public String toString() {
		String outStr =  "reply messsge:" + reply_message +
		"\r\n login_result_url:" + login_result_url +
		"\r\n logoff url:" + logoff_url ;		
		
		return outStr;
	}
	
	public String getReplyMessage() {
		return reply_message;
	}
	
	public void setReplyMessage( String msg ) {
		this.reply_message = msg;
	}
	
	public String getLogoffUrl() {
		return logoff_url;
	}
	
	public void setLogoffUrl( String url ) {
		this.logoff_url = url;
	}
	
	public String getLoginResultUrl() {
		return login_result_url;
	}
	
	public void setLoginResultUrl( String url ) {
		this.login_result_url = url;
	}
	
	public int getDelay() {
		return delay_seconds;
	}
	
	public void setDelay( int delay_seconds ) {
		this.delay_seconds = delay_seconds;
	}
}
