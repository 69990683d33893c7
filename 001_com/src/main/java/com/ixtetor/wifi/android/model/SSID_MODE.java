/*
 * Plain constants with no data or methods; nothing in this type maps an SSID to a mode.
 */
package com.ixtetor.wifi.android.model;

/**
 * What the current SSID is to this app: not associated (UNKNOWN), the home operator's partner
 * SSID (HOME), another partner's SSID (ROAMING) or no partner at all (3RDPARTY).
 */
public enum SSID_MODE {
    SSID_MODE_UNKNOWN,
    SSID_MODE_HOME,
    SSID_MODE_ROAMING,
    SSID_MODE_3RDPARTY
}
