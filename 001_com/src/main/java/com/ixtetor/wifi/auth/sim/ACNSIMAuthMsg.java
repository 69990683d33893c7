/*
 * Holds one SIM auth message as a map of string keys to string values. It is used both for
 * requests built before encoding and for replies filled in by the XML handler. The REQ_ and RES_
 * constants name the fields on each side, and some names are shared, such as MessageType. Fields
 * are write-once through setValue.
 */
package com.ixtetor.wifi.auth.sim;

import com.ixtetor.wifi.utility.ACNLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ACNSIMAuthMsg {
    public static final String REQ_KEY_MSG_TYPE = "MessageType";
    public static final String REQ_KEY_IMSI = "IMSI";
    public static final String REQ_KEY_MSISDN = "MSISDN";
    public static final String REQ_KEY_HOME_CCB_SSID = "HomeOpSSID";
    public static final String REQ_KEY_VISITED_CCB_SSID = "VisitedOpSSID";
    public static final String REQ_KEY_USER_NAME = "UserName";
    public static final String REQ_KEY_PASSWORD = "Password";
    public static final String REQ_KEY_PLATFORM = "Platform";
    public static final String REQ_KEY_SOLUTION_TYPE = "SolutionType";
    public static final String REQ_KEY_SID = "SessionID";
    public static final String REQ_KEY_MAC_ADDRESS = "MACAddress";
    public static final String REQ_KEY_VERSION = "Version";
    public static final String REQ_KEY_SRES = "sres";
    public static final String REQ_KEY_STATUS_CODE = "StatusCode";
    
    public static final String RES_KEY_MSG_TYPE = "MessageType";
    public static final String RES_KEY_MSG = "ResponseMessage";
    public static final String RES_KEY_CODE = "ResponseCode";
    public static final String RES_KEY_VERSION = "MessageVersion";
    public static final String RES_KEY_SID = "ResponseSessionID";
    public static final String RES_KEY_USER_NAME = "ResponseUserName";
    public static final String RES_KEY_PASSWORD = "ResponsePassword";
    public static final String RES_KEY_RAND = "ResponseRand";
    public static final String RES_KEY_SERVICE_PACKAGE = "ServicePackage";
    public static final String RES_KEY_3HK_USER_NAME = "UserName";
    public static final String RES_KEY_3HK_PASSWORD = "Password";
    
	private final static String TAG = ACNSIMAuthMsg.class.getSimpleName();
	/**
	 * HashMap keeps no key order, so encode and toString emit the fields in arbitrary order.
	 */
	private Map<String, String> mFields = new HashMap<String, String>();

	public String getValue(String key) {
		return mFields.get(key);
	}
	
	/**
	 * Refuses to overwrite: returns -1 if the key already holds a non-null value, otherwise stores
	 * the value and returns 0. For example, setValue("IMSI", "1") returns 0 and a second call
	 * returns -1. A key stored with null can be set again, because get returns null for it.
	 */
	public int setValue(String key, String value) {
		if (mFields.get(key) != null) {
	            ACNLog.d(TAG, "There is value for key: " + key + " already.");
	            return -1;
		}
		
		mFields.put(key, value);
		
		return 0;
	}

	/**
	 * Returns the live map, so callers can change fields without the write-once check.
	 */
	public Map<String, String> getAllFields() {
		return mFields;
	}
	
	/**
	 * Joins the fields as key=value with & between pairs and no URL encoding, e.g. a=1 and b=2
	 * give "a=1&b=2" in map order. An empty map gives an empty string.
	 */
	@Override
	public String toString() {
	    String plainText = "";
	    Iterator it = mFields.entrySet().iterator();
	    while (it.hasNext()) {
	    	Map.Entry pairs = (Map.Entry)it.next();
	    	plainText += pairs.getKey();
	    	plainText += "=";
	    	plainText += pairs.getValue();
	    	if (it.hasNext()) {
		    plainText += "&";
	    	}
	    }
	    
	    return plainText;
	}
           	
}
