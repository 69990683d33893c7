/*
 * Sends a phone number to the register endpoint and returns the ResponseCode of the reply as an
 * int. The singleton holds the URL built in the constructor, and getRequestMap and
 * getResponseTagList define what is sent and read.
 */
package com.lordalin.wifi.android.auth;

import com.ixtetor.wifi.cookie.ACNSessionCookie;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TelMsisdnLogic extends TelLogic {
    private static final String TAG = TelMsisdnLogic.class.getSimpleName();
    
    static TelMsisdnLogic instance;
    
    public TelMsisdnLogic() {
        // URL already holds the configured base from TelLogic; this adds the register path and the
        // home operator SSID.
        URL += "/api/v1/user/register?ssid=" + homeOpSsid;
    }
    
    public static TelMsisdnLogic getInstance() {
        if (instance == null) {
            synchronized (TelMsisdnLogic.class) {
                if (instance == null) {
                    instance = new TelMsisdnLogic();
                }
            }
        }
        return instance;
    }
    
    public Map<String, String> getRequestMap(String phoneNumber) {
        Map<String, String> requestMap = new HashMap<String, String>();

        requestMap.put("SessionID", new ACNSessionCookie().getSessionID());
        requestMap.put("MessageType", "1");
        requestMap.put("HomeOpSSID", homeOpSsid);
        // The number is sent as given, with no prefix added here, unlike the data plan requests,
        // which call appendPhoneNumberPrefix.
        requestMap.put("MSISDN", phoneNumber);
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

        return responseTagList;
    }

    public int requestSmsCode(String phoneNumber) {
        Map<String, String> requestMap = getRequestMap(phoneNumber);
        List<String> responseTagList = getResponseTagList();
        Map<String, String> responseMap = requestXml(requestMap, responseTagList);
        int responseCode = TelVerificationErrorCode.ERR_UNKNOWN;
        // A missing ResponseCode gives ERR_UNKNOWN; a non-numeric one throws NumberFormatException
        // out of this method.
        if (responseMap.get("ResponseCode") != null) {
            responseCode = Integer.parseInt(responseMap.get("ResponseCode"));
        }
        
        return responseCode;
    }
}
