package com.ixtetor.wifi.cookie;

import android.os.SystemClock;

import java.util.UUID;

/**
 * session cookie used for auth
 * 
 */
public class ACNSessionCookie {

    /** session id **/
    private String mSessionID = UUID.randomUUID().toString().replace("-", "");
    /** ssid which the cookie is acquired at **/
    private String ssid;
    /** user name to login **/
    private String userName;
    /** attempt time of the cookie **/
    private long attemptTime;
    /** connected time of the cookie **/
    private long connectedTime;
    /**
     * connected time in elapsedRealtime() time style, used to check expired or
     * not
     **/
    private long connectedTimeSinceBoot;

    public String getSessionID() {
        return mSessionID;
    }

    public void setSessionID(String sessionID) {
        mSessionID = sessionID;
    }

    public void setSSID(String ssid) {
        this.ssid = ssid;
    }

    public String getSSID() {
        return ssid;
    }

    public void setUsername(String username) {
        this.userName = username;
    }

    public String getUsername() {
        return userName;
    }

    public void setAttemptTime(long attemptTime) {
        this.attemptTime = attemptTime;
    }

    public long getAttemptTime() {
        return attemptTime;
    }

    public void setConnectedTime(long connectedTime) {
        this.connectedTime = connectedTime;
    }

    public long getConnectedTime() {
        return connectedTime;
    }

    public void setConnectedTimeSinceBoot(long connectedTime) {
        this.connectedTimeSinceBoot = connectedTime;
    }

    public long getConnectedTimeSinceBoot() {
        return connectedTimeSinceBoot;
    }

    /**
     * whether cookie expired
     * 
     * @return true if expired
     */
    public boolean isExpired() {

        // 0 means the connected time was never set, and the cookie is treated as not expired.
        if (connectedTimeSinceBoot == 0) {
            return false;
        }
        // Four hours in milliseconds: 4*60*60*1000 = 14,400,000.
        long cookie_life = 4 * 60 * 60 * 1000;

        long current_time = SystemClock.elapsedRealtime();

        // Expired only once more than four hours have passed. After a reboot the clock restarts
        // from zero, so an old cookie can look fresh.
        return (connectedTimeSinceBoot + cookie_life) < current_time;

    }

}
