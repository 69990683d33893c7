/*
 * Verifies an SMS code for a phone number and, on success, stores the account the server returns.
 * requestVerfiySmsCode sends the number and the code. When ResponseCode is IXTETOR_OK and both
 * UserName and UserPassword came back, it saves them with the phone number in preferences and
 * starts a background data plan fetch.
 */
package com.lordalin.wifi.android.auth;

import android.text.TextUtils;

import com.ixtetor.wifi.cookie.ACNSessionCookie;
import com.ixtetor.wifi.utility.ACNLog;
import com.lordalin.wifi.android.common.TelAccountTelActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TelSmsLogic extends TelLogic {
    private static final String TAG = TelSmsLogic.class.getSimpleName();

    static TelSmsLogic instance;

    public TelSmsLogic() {
        // Appended to the base URL set by the TelLogic constructor.
        URL += "/api/v1/sms/verify?ssid=" + homeOpSsid;
    }

    public static TelSmsLogic getInstance() {
        if (instance == null) {
            synchronized (TelSmsLogic.class) {
                if (instance == null) {
                    instance = new TelSmsLogic();
                }
            }
        }
        return instance;
    }
    
    public Map<String, String> getRequestMap(String phoneNumber, String smsCode) {
        Map<String, String> requestMap = new HashMap<String, String>();

        requestMap.put("SessionID", new ACNSessionCookie().getSessionID());
        requestMap.put("MessageType", "1");
        requestMap.put("HomeOpSSID", homeOpSsid);
        requestMap.put("MSISDN", phoneNumber);
        requestMap.put("MACAddress", macAddress);
        requestMap.put("SMSCode", smsCode);
        requestMap.put("Platform", "Android");

        return requestMap;
    }

    public List<String> getResponseTagList() {
        List<String> responseTagList = new ArrayList<String>();
        responseTagList.add("SessionID");
        responseTagList.add("MessageType");
        responseTagList.add("ResponseCode");
        responseTagList.add("ResponseMessage");
        responseTagList.add(KEY_USERNAME);
        responseTagList.add(KEY_PASSWORD);

        return responseTagList;
    }
    
    public int requestVerfiySmsCode(String phoneNumber, String smsCode) {
        Map<String, String> requestMap = getRequestMap(phoneNumber, smsCode);
        List<String> responseTagList = getResponseTagList();
        
        Map<String, String> responseMap = requestXml(requestMap, responseTagList);
        int responseCode = TelVerificationErrorCode.ERR_UNKNOWN;
        if (responseMap.get("ResponseCode") != null) {
            try {
                responseCode = Integer.parseInt(responseMap
                        .get("ResponseCode"));
                // Worked cases: code 0 with both credentials saves them and returns 0; code 0 with
                // either one missing returns ERR_INVALID_ACCOUNT and saves nothing; any other code
                // is returned unchanged.
                if (responseCode == TelVerificationErrorCode.IXTETOR_OK) {
                    ACNLog.d(TAG, "Verify account success");
                    String userName = responseMap.get(KEY_USERNAME);
                    String password = responseMap.get(KEY_PASSWORD);
                    if (TextUtils.isEmpty(userName)
                            || TextUtils.isEmpty(password)) {
                        ACNLog.d(TAG, "Get account failed");
                        responseCode = TelVerificationErrorCode.ERR_INVALID_ACCOUNT;
                    } else {
                        mPreferences.saveUserName(userName);
                        mPreferences.savePassword(password);
                        mPreferences
                                .savePhoneNo(TelAccountTelActivity.trimPhoneNumberPrefix(phoneNumber));
                        
                        // Fetches plans for the new account in the background and, on success,
                        // refreshes the plan cache.
                        TelDataPlanLogic.getInstance().startToRequest();
                    }
                }
            } catch (NumberFormatException e) {
                ACNLog.d(TAG, e);
            }
        }
        
        return responseCode;
    }
}
