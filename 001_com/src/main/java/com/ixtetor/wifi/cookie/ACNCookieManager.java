/*
 * Keeps one session cookie in a private shared preferences file and reads it back. saveCookie
 * writes all six fields with a synchronous commit. getCookie rebuilds an ACNSessionCookie only
 * when a session id is stored, and deleteCookie clears the whole file. isCookieValid combines
 * getCookie with an SSID match and the cookie's expiry check to decide whether the saved cookie
 * applies to a given network.
 */
package com.ixtetor.wifi.cookie;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.ACNUtility;

/**
 * stores and loads the session cookie in shared preferences
 */
public class ACNCookieManager {

    private static ACNCookieManager instance;
    /**
     * Used only to open the preferences file; set once by the private constructor.
     */
    private Context mContext;
    private final static String TAG = "ACNCookieManager";
    /**
     * saveCookie and getCookie read each other's data, so this file name and the keys below must
     * stay the same in both.
     */
    private final static String COOKIE_FILE_NAME = "IxtetorCookie";
    private final static String COOKIE_KEY_SSID = "ssid";
    private final static String COOKIE_KEY_SESSION_ID = "session_id";
    private final static String COOKIE_KEY_ATTEMPT_TIME = "attempt_time";
    private final static String COOKIE_KEY_CONNECTED_TIME = "connected_time";
    private final static String COOKIE_KEY_CONNECTED_TIME_SINCE_BOOT = "connected_time_since_boot";
    private final static String COOKIE_KEY_USER_NAME = "user_name";

    public static ACNCookieManager getInstance() {
        if (instance == null) {
            synchronized (ACNCookieManager.class) {
                if (instance == null) {
                    instance = new ACNCookieManager(IxtetorWifiRoaming.sharedInstance().getContext());
                }
            }
        }
        return instance;
    }

    /**
     * Returns false for an empty SSID, no stored cookie, a stored cookie with an empty or
     * different SSID, or an expired one. Example: a cookie for "HomeNet" checked against "HomeNet"
     * is valid until its four hour life runs out.
     */
    public boolean isCookieValid(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }

        ACNSessionCookie cookie = getCookie();
        // Expiry compares connectedTimeSinceBoot plus 14,400,000 ms against elapsedRealtime. A
        // connection at 1,000,000 ms expires once the clock passes 15,400,000, and a stored 0
        // never expires.
        if (cookie == null || TextUtils.isEmpty(cookie.getSSID())
        // SSID not match
                || cookie.getSSID().equals(ssid) == false
                // cookie expired?
                || cookie.isExpired()) {
            return false;
        } else {
            return true;
        }
    }

    public boolean deleteCookie() {

        ACNLog.d(TAG, "delete cookie");

        SharedPreferences sp = mContext.getSharedPreferences(COOKIE_FILE_NAME, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            // clear removes every key in this file, and commit applies that synchronously and
            // reports success; getCookie then finds no session id and returns null.
            editor.clear();
            return editor.commit();
        }

        return false;
    }

    private ACNCookieManager(Context context) {
        mContext = context;
    }

    /**
     * save cookie to permanent store used commit to make sure conseqence access will
     * get the newest copy
     * 
     * @param cookie
     * @return true if success
     */
    public boolean saveCookie(ACNSessionCookie cookie) {
        boolean result = false;

        // A null cookie returns false without touching storage.
        if (cookie == null) {
            return result;
        }

        SharedPreferences sp = mContext.getSharedPreferences(COOKIE_FILE_NAME, Context.MODE_PRIVATE);
        if (sp == null) {
            ACNLog.e(TAG, "Can not get shared preference file to store cookie");
        } else {
            SharedPreferences.Editor editor = sp.edit();

            // All six fields go through one editor, so the single commit below applies them
            // together.
            editor.putString(COOKIE_KEY_SESSION_ID, cookie.getSessionID());
            editor.putString(COOKIE_KEY_SSID, cookie.getSSID());
            editor.putString(COOKIE_KEY_USER_NAME, cookie.getUsername());
            editor.putLong(COOKIE_KEY_ATTEMPT_TIME, cookie.getAttemptTime());
            editor.putLong(COOKIE_KEY_CONNECTED_TIME, cookie.getConnectedTime());
            editor.putLong(COOKIE_KEY_CONNECTED_TIME_SINCE_BOOT, cookie.getConnectedTimeSinceBoot());

            result = editor.commit();
        }

        return result;
    }

    public ACNSessionCookie getCookie() {
        SharedPreferences sp = mContext.getSharedPreferences(COOKIE_FILE_NAME, Context.MODE_PRIVATE);
        ACNSessionCookie cookie = null;

        if (sp == null) {
            ACNLog.e(TAG, "cookie shared preference null");
            cookie = null;
        } else {
            // A missing session id reads as "", which is treated as no cookie, so the other fields
            // are never looked at.
            String sessiodID = sp.getString(COOKIE_KEY_SESSION_ID, "");
            if (ACNUtility.isStringEmptyOrNull(sessiodID)) {
                cookie = null;
            } else {
                // The new cookie starts with a random session id, which the stored one replaces on
                // the next line.
                cookie = new ACNSessionCookie();
                // for precaution purpose, if session id do not exit, don't care other attributes
                // as default they are not equal to same attributes of current network
                cookie.setSessionID(sessiodID);
                cookie.setSSID(sp.getString(COOKIE_KEY_SSID, ""));
                cookie.setUsername(sp.getString(COOKIE_KEY_USER_NAME, ""));
                // Missing times read as 0; a connectedTimeSinceBoot of 0 makes isExpired return
                // false.
                cookie.setAttemptTime(sp.getLong(COOKIE_KEY_ATTEMPT_TIME, 0));
                cookie.setConnectedTime(sp.getLong(COOKIE_KEY_CONNECTED_TIME, 0));
                cookie.setConnectedTimeSinceBoot(sp.getLong(COOKIE_KEY_CONNECTED_TIME_SINCE_BOOT, 0));
            }

        }

        return cookie;

    }
}
