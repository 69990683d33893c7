/*
 * Three authentication type constants, one marking an unknown type.
 */
package com.ixtetor.wifi.auth;

public enum ACNAuthType {
	AuthTypeUnknown, AuthTypeEapSim, AuthTypeWispr
}
