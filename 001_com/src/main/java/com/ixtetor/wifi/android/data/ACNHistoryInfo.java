/*
 * Holds one connection history record. It keeps the SSID, the user name, the operator name, the
 * attempt time as a string, the connected, disconnected and last-update times as longs, and an
 * error code. All of these are read and written through plain getters and setters, with no checks.
 */
package com.ixtetor.wifi.android.data;

public class ACNHistoryInfo {
    private String ssid;
    private String user_name;
    private String attempt_time;
    /**
     * Connected and disconnected times stay 0 until their setters run, so a 0 means no value was
     * stored.
     */
    private long connected_time;
    private long disconnected_time;
    private long lastUpdate;
    private String operatorName;

    // define the default error code.
    public static final int ERR_CODE_UNINITIALIZED = 9999998;
    /**
     * A getErrorCode result equal to ERR_CODE_UNINITIALIZED means that setErrorCode has not been
     * called for this record.
     */
    private int error_code = ERR_CODE_UNINITIALIZED;

    public String getSSID() {
	return ssid;
    }

    public void setSSID(String mssid) {
	ssid = mssid;
    }

    public String getUserName() {
	return user_name;
    }

    public void setUserName(String uname) {
	user_name = uname;
    }

    public String getAttemptTime() {
	return attempt_time;
    }

    public void setAttemptTime(String atime) {
	attempt_time = atime;
    }

    public long getConnectedTime() {
	return connected_time;
    }

    public void setConnectedTime(long ctime) {
	connected_time = ctime;
    }

    public void setLastUpdate(long lastUpdate) {
	this.lastUpdate = lastUpdate;
    }

    public long getLastUpdate() {
	return lastUpdate;
    }

    public long getDisConnectedTime() {
	return disconnected_time;
    }

    public void setDisConnectedTime(long dtime) {
	disconnected_time = dtime;
    }

    public int getErrorCode() {
	return error_code;
    }

    public void setErrorCode(int ec) {
	error_code = ec;
    }

    public void setOperatorName(String operatorName) {
	this.operatorName = operatorName;
    }

    public String getOperatorName() {
	return operatorName;
    }

}
