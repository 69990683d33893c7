/*
 * Lists the controller events and places each one in exactly one of three groups through the
 * isLoginEvent, isButtonClickEvent and isSystemEvent checks: login and logoff results, button
 * clicks, and system notices. One integer code travels with the events, and it is a single value
 * for the whole enum.
 */
package com.ixtetor.wifi.android.controller;

public enum ACNEvent {
	EVENT_LOGIN_FAILED,
	EVENT_LOGOFF_FAILED,
	EVENT_LOGIN_SUCCESS,
	EVENT_LOGOFF_SUCCESS,
	EVENT_FIND_HOTSPOT,
	EVENT_QUERY_NETWORK,
	EVENT_CONFIRM_CHARGE,
	EVENT_CHECK_ACCOUNT,
	EVENT_NEW_DATA_FOUND,
	EVENT_CONFIRM_DISABLE_AUTO_CONNECT,
	EVENT_NEW_APP_FOUND,
	EVENT_END_OF_DAY;
	
	// shared by all constants
	private static int sCode;
	/**
	 * Returns the last value passed to setCode on any constant, or 0 if setCode has never been
	 * called.
	 */
	public int getCode() {
		return sCode;
	}
	/**
	 * Changes the code for every constant at once, e.g. after EVENT_LOGIN_FAILED.setCode(5),
	 * EVENT_END_OF_DAY.getCode() returns 5.
	 */
	public void setCode(int code) {
		sCode = code;
	}
	
	public boolean isLoginEvent(){
		boolean result;
		switch(this){
		case EVENT_LOGIN_FAILED :
		case EVENT_LOGOFF_FAILED :
		case EVENT_LOGIN_SUCCESS :
		case EVENT_LOGOFF_SUCCESS :
			result = true;
			break;
		default:
			result = false;
			break;
		}
		return result;
	}
	
	/**
	 * The four login events, these five and the three system events below make up all twelve
	 * constants, with no overlap.
	 */
	public boolean isButtonClickEvent(){
		boolean result;
		switch(this){
		case EVENT_FIND_HOTSPOT :
		case EVENT_QUERY_NETWORK :
		case EVENT_CONFIRM_CHARGE :
		case EVENT_CHECK_ACCOUNT :
		case EVENT_CONFIRM_DISABLE_AUTO_CONNECT :
			result = true;
			break;
		default:
			result = false;
			break;
		}
		return result;
	}
	
	public boolean isSystemEvent(){
		boolean result;
		switch(this){
		case EVENT_NEW_DATA_FOUND:
		case EVENT_NEW_APP_FOUND:
		case EVENT_END_OF_DAY:
			result = true;
			break;
		default:
			result = false;
			break;
		}
		return result;
	}
}
