/*
 * File ids and file names for the roaming config, the roaming databases, the phone book and the
 * roaming SDK. Most names are their id plus ".dat", and the SDK name ends in ".jar".
 */
package com.ixtetor.wifi.config;

/**
 * define constant values
 */
public class AppConstants {
	public static final String DEFAULT_CONFIG_FILE_ID = "roamingcfg";
	public static final String DEFAULT_CONFIG_FILE_NAME = "roamingcfg.dat";

	public static final String DEFAULT_ROAMINGDBD_FILE_ID = "roamingdbd";
	public static final String DEFAULT_ROAMINGDBD_FILE_NAME = "roamingdbd.dat";

	public static final String DEFAULT_ROAMINGDB_FILE_ID = "roamingdb";
	public static final String DEFAULT_ROAMINGDB_FILE_NAME = "roamingdb.dat";

	public static final String DEFAULT_PHONEBOOK_FILE_ID = "roamingpb";
	public static final String DEFAULT_PHONEBOOK_FILE_NAME = "roamingpb.dat";

	public static final String DEFAULT_ROAMING_SDK_ID = "roamingimpl";
	public static final String DEFAULT_ROAMING_SDK_NAME = "roamingimpl.jar";

	/**
	 * The extension shared by the ".dat" file names above.
	 */
	public static final String DEFAULT_DB_FILE_EXT = ".dat";
}
