/*
 * Subscribes the user to one data plan through the inherited XML request helper. A lazily created
 * singleton holds the endpoint URL. getRequestMap builds the request fields from preferences and
 * the session cookie, and getResponseTagList names the tags to read back. Subscribe joins the two
 * and turns ResponseCode into an int.
 */
package com.lordalin.wifi.android.auth;

import com.ixtetor.wifi.cookie.ACNSessionCookie;
import com.lordalin.wifi.android.common.TelAccountTelActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubscribeDataPlan extends TelLogic {
    private static final String TAG = SubscribeDataPlan.class.getSimpleName();
    
    static SubscribeDataPlan instance;
    
    public SubscribeDataPlan() {
        // Runs after the TelLogic constructor has set URL to the configured server, so this
        // appends the subscribe path and the home operator SSID to it.
        URL += "/api/v1/dataplan/subscribe?ssid=" + homeOpSsid;
    }
    
    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static SubscribeDataPlan getInstance() {
        if (instance == null) {
            synchronized (SubscribeDataPlan.class) {
                if (instance == null) {
                    instance = new SubscribeDataPlan();
                }
            }
        }
        
        return instance;
    }
    
    public Map<String, String> getRequestMap(String dataPlanID) {
        Map<String, String> requestMap = new HashMap<String, String>();
        
        requestMap.put("SessionID", new ACNSessionCookie().getSessionID());
        requestMap.put("MessageType", "1");
        requestMap.put("HomeOpSSID", homeOpSsid);
        // The stored phone number goes through appendPhoneNumberPrefix before being sent as
        // MSISDN.
        requestMap.put("MSISDN",
                TelAccountTelActivity
                        .appendPhoneNumberPrefix(mPreferences.getPhoneNo()));
        requestMap.put(KEY_USERNAME, mPreferences.getUserName());
        requestMap.put(KEY_PASSWORD, mPreferences.getPassword());
        requestMap.put("PackageID", dataPlanID);
        requestMap.put("SubscribeCount", "1");
        requestMap.put("MACAddress", macAddress);
        requestMap.put("Platform", "Android");
        
        return requestMap;
    }
    
    public List<String> getResponseTagList() {
        List<String> responseTagList = new ArrayList<String>();
        
        responseTagList.add("SessionID");
        responseTagList.add("MessageType");
        responseTagList.add("ResponseCode");
        responseTagList.add("ResponseMessage");
        responseTagList.add(KEY_SUBSCRIPTION_ID);
        responseTagList.add(KEY_SUBSCRIPTION_USAGE_ID);
        
        return responseTagList;
    }
    
    public int Subscribe(String dataPlanID) {
        Map<String, String> requestMap = getRequestMap(dataPlanID);
        List<String> responseTagList = getResponseTagList();
        Map<String, String> responseMap = requestXml(requestMap, responseTagList);
        int responseCode = TelVerificationErrorCode.ERR_UNKNOWN;
        // Without a ResponseCode in the reply the result is ERR_UNKNOWN; a non-numeric value makes
        // parseInt throw NumberFormatException to the caller.
        if (responseMap.get("ResponseCode") != null) {
            responseCode = Integer.parseInt(responseMap
                    .get("ResponseCode"));
        }
        
        return responseCode;
    }
}
