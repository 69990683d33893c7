/*
 * Holds the fields of a WISPr activation reply on top of the common ResponseInfo data: access
 * procedure and location, location name, the login, abort-login and next URLs, and a delay. Every
 * string starts as "" and the delay as 0, so the getters return null only if a setter was given
 * null. toString prints only the login URL, the next URL and the delay.
 */
package com.ixtetor.wifi.wispr;

public class ActivationResponse extends ResponseInfo {
	
	private String access_procedure = "";
	private String access_location = "";
	private String location_name = "";
	private String login_url = "";
	private String abort_login_url = "";
	private String next_url = "";
	private int delay = 0;
	
	public String toString() {
		String outStr  =    "login_url:" + login_url +
							"\r\n next url:" + next_url +
							"\r\n delay:" + delay;
		return outStr;
		
	}
	
	public String getAccessProcedure() {
		return access_procedure;
	}

	public void setAccessProcedure( String accs_proc ) {
		access_procedure = accs_proc;
	}

	public String getAccessLocation() {
		return access_location;
	}

	public void setAccessLocaiton( String access_loc ) {
		this.access_location = access_loc;
	}
	
	public void setLocaitonName( String loc_name ) {
		this.location_name = loc_name;
	}
	
	public String getLocationName() {
		return location_name;
	}
	
	public String getLoginUrl() {
		return login_url;
	}

	public void setLoginUrl( String url ) {
		this.login_url = url;
	}
	
	public void setNextUrl( String next_url) {
		this.next_url = next_url;
	}
	
	public String getNextUrl() {
		return next_url;
	}

	public String getAbortLoginUrl() {
		return abort_login_url;
	}

	public void setAbortLoginUrl( String url ) {
		this.abort_login_url = url;
	}
	
	public int getDelay() {
		return delay;
	}
	
	public void setDelay( int delay_seconds ) {
		this.delay = delay_seconds;
	}

}
