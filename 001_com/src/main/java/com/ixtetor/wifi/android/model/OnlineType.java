/*
 * ConnectedState gets one of these; ACNWisprModel passes OTHERS when login finds the internet
 * already available.
 */
package com.ixtetor.wifi.android.model;

/**
 * Who brought the device online: this app's own login (IXTETOR) or anything else (OTHERS).
 */
public enum OnlineType {
    ONLINE_TYPE_IXTETOR,
    ONLINE_TYPE_OTHERS
}
