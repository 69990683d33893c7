package com.ixtetor.wifi.roaming;

/** 
 * Indicates network authentication type
 * <br> IXTETOR_AUTH_TYPE_WISPR - WISPr authentication type
 * <br> IXTETOR_AUTH_TYPE_8021X - 802.1x authentication type
 * <br> IXTETOR_AUTH_TYPE_WEP_WISPR - WEP authentication type
 * <br> IXTETOR_AUTH_TYPE_WPA - WPA authentication type
 * <br> IXTETOR_AUTH_TYPE_WPA2 - WPA2 authentication type
 * <br> IXTETOR_AUTH_TYPE_UNKNOWN - unknown authentication type
 */
public enum IxtetorNetworkAuthType
{/** WISPr authentication type */
    /**
     * Declaration order fixes each ordinal, so anything that stores or compares ordinals breaks if
     * entries are reordered or inserted before UNKNOWN.
     */
    IXTETOR_AUTH_TYPE_WISPR,
    /** 802.1x authentication type */
    IXTETOR_AUTH_TYPE_8021X,
    /** WEP authentication type */
    IXTETOR_AUTH_TYPE_WEP_WISPR,
    /** WPA authentication type */
    IXTETOR_AUTH_TYPE_WPA,
    /** WPA2 authentication type */
    IXTETOR_AUTH_TYPE_WPA2,
    /** unknown authentication type */
    IXTETOR_AUTH_TYPE_UNKNOWN;
}
