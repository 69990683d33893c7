/*
 * Each instance wraps one private SharedPreferences file chosen by name. Reads never return null,
 * because a missing key gives "". Writes commit synchronously, so a value is stored once setValue
 * returns.
 */
package com.ixtetor.wifi.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named file of string settings, kept as the app's shared preferences of that name.
 */
public class ACNConfigFile {
	private final SharedPreferences mPreferences;

	protected ACNConfigFile(Context context, String name) {
		mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * @return the stored value, or "" if none is stored
	 */
	public String getValue(String key) {
		return mPreferences.getString(key, "");
	}

	public void setValue(String key, String value) {
		// commit blocks until the write finishes, and its success flag is not passed back to the
		// caller.
		mPreferences.edit().putString(key, value).commit();
	}
}
