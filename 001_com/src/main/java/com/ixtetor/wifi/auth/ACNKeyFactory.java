/*
 * Holds public string constants in pairs. Going by their names, each pair is a DES key and its
 * initialization vector.
 */
package com.ixtetor.wifi.auth;

public class ACNKeyFactory {	
	public static final String DES_THREE_KEY  = "PLACEHOLDER-3HK-KEY-0024";
	public static final String DES_THTREE_IV  = "3HK-IV00";
	
	public static final String DES_SKT_KEY 	= "PLACEHOLDER-SKT-KEY-0024";
	public static final String DES_SKT_IV		= "SKT-IV00";
	
	public static final String DES_IXTETOR_KEY  = "PLACEHOLDER-SIM-KEY-0024";
	public static final String DES_IXTETOR_IV  = "SIM-IV00";
}
