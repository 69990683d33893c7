/*
 * Reads configuration values by key from the built-in database and remembers every answer,
 * including a missing one, in cachedValues. After that, a key costs no further query until
 * clearCache is called. The typed helpers (numbers, flags, realms, IMSI prefixes, the checking
 * page and the QoS key material) all go through getValueForKey. getVersion and setVersion override
 * the base class and keep the version in ACNModules.
 */
package com.ixtetor.wifi.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixtetor.wifi.config.ACNModules;
import com.ixtetor.wifi.config.Version;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import com.ixtetor.wifi.roaming.data.ACNCheckingPage;
import com.ixtetor.wifi.utility.ACNLog;

import org.apache.commons.codec.binary.Base64;

import java.net.URI;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Built-in database backed by roamingcfg.dat: the app's configuration, a table Config(Key, Value)
 * of plain text values. Its version is kept in ACNModules, not in the database file.
 */
public class ACNConfigDb extends ACNBuiltinDb {
	private static final String TAG = ACNConfigDb.class.getSimpleName();
	private static final String CONFIG_TABLE = "Config";
	private static final String FIELD_KEY = "Key";
	private static final String FIELD_VALUE = "Value";

	private static ACNConfigDb instance;

	/**
	 * Also holds null for keys the table does not have, so a missing key is not queried again.
	 */
	private final Map<String, String> cachedValues = new HashMap<String, String>();

	public static synchronized ACNConfigDb getInstance() {
		if (instance == null) {
			// The roaming context must be set up before the first call.
			instance = new ACNConfigDb(IxtetorWifiRoaming.sharedInstance().getContext(), "roamingcfg.dat", null);
		}
		return instance;
	}

	public ACNConfigDb(Context context, String name, SQLiteDatabase.CursorFactory factory) {
		super(context, name, factory);
	}

	@Override
	public Version getVersion() {
		return ACNModules.getInstance().getConfigDbVersion();
	}

	@Override
	public void setVersion(Version version) {
		ACNModules.getInstance().setConfigDbVersion(version);
	}

	/**
	 * @return the value stored for the key, or null if there is none
	 */
	public synchronized String getValueForKey(String key) {
		// containsKey is used rather than a null check because null is a cached answer too.
		if (cachedValues.containsKey(key)) {
			return cachedValues.get(key);
		}
		String value = null;
		SQLiteDatabase db = getReadableDatabase();
		// Without a database, null is returned but not cached, so the next call tries again.
		if (db == null) {
			return null;
		}
		try {
			Cursor cursor = db.query(CONFIG_TABLE, new String[] { FIELD_VALUE }, FIELD_KEY + " = ?",
					new String[] { key }, null, null, null);
			if (cursor.moveToFirst()) {
				value = cursor.getString(0);
			}
			cursor.close();
		} catch (Exception e) {
			ACNLog.e(TAG, "Failed to read config key " + key + ": " + e);
			// A query error is not cached either, so the key is retried on the next call.
			return null;
		} finally {
			// The database is opened and closed for each lookup that misses the cache.
			db.close();
		}
		cachedValues.put(key, value);
		return value;
	}

	public synchronized void clearCache() {
		cachedValues.clear();
	}

	private boolean isTrue(String key) {
		// Only "true", in any letter case, counts as true; "1", "yes" or a missing key give false.
		return "true".equalsIgnoreCase(getValueForKey(key));
	}

	/**
	 * @return the value stored for the key as a number, or defaultValue if there is none or it is no
	 *         number
	 */
	public int getIntForKey(String key, int defaultValue) {
		try {
			// A missing key makes trim throw, which gives defaultValue. For example, " 12 " gives
			// 12, and "1.5" gives defaultValue.
			return Integer.parseInt(getValueForKey(key).trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * The page that proves the internet is reachable when the phone book names none.
	 */
	public ACNCheckingPage getDefaultCheckingPage() {
		String page = getValueForKey("DefaultCheckingPage");
		String content = getValueForKey("DefaultCheckingPageContent");
		// Both keys must be present; the URI is checked only after that.
		if (TextUtils.isEmpty(page) || TextUtils.isEmpty(content)) {
			return null;
		}
		try {
			return new ACNCheckingPage(new URI(page), content);
		} catch (Exception e) {
			ACNLog.e(TAG, "Bad default checking page " + page + ": " + e);
			return null;
		}
	}

	/**
	 * @return the URL of the SIM authentication web server
	 */
	public String getAuthServer() {
		return getValueForKey("DefaultSIMWebServer");
	}

	/**
	 * Key Realms holds "name=realm|name=realm".
	 *
	 * @return display name -> realm, in the stored order; empty if none
	 */
	public Map<String, String> getRealms() {
		Map<String, String> realms = new LinkedHashMap<String, String>();
		String value = getValueForKey("Realms");
		if (!TextUtils.isEmpty(value)) {
			// Pieces with no '=' or with '=' first are skipped. For example, "Home=home.net|Guest
			// = guest.net|bad|=x" gives {Home=home.net, Guest=guest.net}. A repeated name takes
			// the later realm but keeps its first position.
			for (String pair : value.split("\\|")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					realms.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
				}
			}
		}
		return realms;
	}

	/**
	 * @return how many QoS records wait before they are uploaded; 0 turns the upload off
	 */
	public int getQosUploadThreshold() {
		// Falls back to 1 when the key is missing or is not a number.
		return getIntForKey("QoSUploadThreshold", 1);
	}

	public boolean isQosEnabled() {
		return isTrue("QoSEnabled");
	}

	/**
	 * The 3DES key of QoS records and replies, derived from the customer name like the phone book's
	 * pfea keys: Base64 of the name, padded with a filler.
	 */
	public String generateDESedeKeyForQos() {
		// The key is the first 24 characters of qosSecret().
		return qosSecret().substring(0, 24);
	}

	public String generateDESedeIvForQos() {
		// The IV is the first 8 characters of the same string, so it always matches the start of
		// the key.
		return qosSecret().substring(0, 8);
	}

	private String qosSecret() {
		String token = getValueForKey("CustomerName");
		// A missing name becomes the text "null" through String.valueOf, so a key is still
		// produced. Line breaks are removed so the encoding is a single line whatever the codec's
		// line splitting.
		String encoded = Base64.encodeBase64String(String.valueOf(token).getBytes(Charset.forName("UTF-8")))
				.replace("\n", "").replace("\r", "");
		return encoded + "0123456789ABCDEF12345678";
	}

	public boolean isNeedCheckImsi() {
		return isTrue("NeedCheckIMSI");
	}

	/**
	 * Key ValidIMSIPrefixes holds "prefix|prefix" (MCC + MNC of the home networks).
	 */
	public boolean isValidUser(String imsi) {
		String prefixes = getValueForKey("ValidIMSIPrefixes");
		if (TextUtils.isEmpty(imsi) || TextUtils.isEmpty(prefixes)) {
			return false;
		}
		for (String prefix : prefixes.split("\\|")) {
			// This is a plain prefix test on trimmed entries, and empty entries are skipped. For
			// example, with "46000|46002", an IMSI of "460021234567890" is valid.
			if (prefix.trim().length() > 0 && imsi.startsWith(prefix.trim())) {
				return true;
			}
		}
		return false;
	}
}
