/*
 * Result codes compared against the ResponseCode values parsed from server replies. IXTETOR_OK
 * means success. Some codes are derived from a base: the SMS verify group is 20, 21 and 22, and
 * the package group is 50, 51 and 52.
 */
package com.lordalin.wifi.android.auth;

public class TelVerificationErrorCode {
    public static final int ERR_SYSTEM_ERROR = 1008;
    public static final int ERR_DATABASE_OPERATION_ERROR = 1007;
    public static final int ERR_REQUEST_PARAMETERS_ERROR = 1006;
    public static final int ERR_INVALID_ACCOUNT = 1000;
    public static final int ERR_EXCEED_REGISTER_LIMITE = 11;
    public static final int ERR_MOBILE_NO_REPEAT_SEND = 10;
    /**
     * Equals ERR_MOBILE_NO_REPEAT_SEND, which is 10, so the methods that default to ERR_UNKNOWN
     * return the same number as that code.
     */
    public static final int ERR_UNKNOWN = ERR_MOBILE_NO_REPEAT_SEND;
    public static final int IXTETOR_OK = 0;
    public static final int ERR_PSA_SUCCESS = 1;
    public static final int ERR_VERIFY_SMS_NOT_REGISTERED = 20;
    public static final int ERR_VERIFY_SMS_UNMATCHED = ERR_VERIFY_SMS_NOT_REGISTERED + 1;
    public static final int ERR_VERIFY_SMS_TIMEOUT = ERR_VERIFY_SMS_NOT_REGISTERED + 2;
    public static final int ERR_NO_ACTIVE_PLAN = 30;
    public static final int ERR_REGISTER_PACKAGE_INSUFFICIENT_BALANCE = 50;
    public static final int ERR_REGISTER_PACKAGE_INVALID_PACKAGE = ERR_REGISTER_PACKAGE_INSUFFICIENT_BALANCE + 1;
    public static final int ERR_REGISTER_PACKAGE_INVALID_SUSCRIBER = ERR_REGISTER_PACKAGE_INSUFFICIENT_BALANCE + 2;
}
