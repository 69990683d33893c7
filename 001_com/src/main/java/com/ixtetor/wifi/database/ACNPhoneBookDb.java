/*
 * Maps Wi-Fi SSIDs to roaming phonebook records stored in an SQLite file and builds decrypted,
 * parsed record objects from them. Lookups by SSID go through doGetRecords, which resolves the
 * SSID against the stored SSID list (exact match first, then regex match) and caches the result.
 * It then calls doGetRecordsWithoutCache, which decrypts each row's OPTIONS and Tokens columns and
 * parses them into an ACNPhoneBookDbRecord. selectRecord and isPartner build on those lookups, and
 * getPhoneBookInfo reads phonebook-wide defaults from a key/value Config table. Every query opens
 * a readable database and closes it before returning, so no connection is held between calls; only
 * the two caches persist, until clearCache.
 */
package com.ixtetor.wifi.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.ScanResult;
import android.text.TextUtils;

import com.ixtetor.wifi.auth.ACNEapMethod;
import com.ixtetor.wifi.common.ACNWifiManager;
import com.ixtetor.wifi.config.ACNModules;
import com.ixtetor.wifi.config.Version;
import org.apache.commons.codec.binary.Base64;
import com.ixtetor.wifi.roaming.IxtetorNetworkAuthType;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import com.ixtetor.wifi.roaming.data.ACNCheckingPage;
import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.ACNUtility;
import com.ixtetor.wifi.wispr.WISPrController;

import java.io.File;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ACNPhoneBookDb extends ACNBuiltinDb {
	private static final String TAG = ACNPhoneBookDb.class.getSimpleName();
	/**
	 * Table and key names for the phonebook-wide key/value table read by getRawValueForKey; each
	 * key is looked up in the Key column and its Value column is returned.
	 */
	private static final String CONFIG_TABLE = "Config";
	private static final String CONFIG_PB_VERSION = "PBVersion";
	private static final String CONFIG_PB_RELEASE_DATE = "ReleaseDate";
	private static final String CONFIG_PB_RELEASE_NOTE = "ReleaseNote";
	private static final String CONFIG_PB_CUSTOMER_NAME = "CustomerName";
	private static final String CONFIG_PB_DEFAULT_CHECKING_PAGE = "DefaultCheckingPage";
	private static final String CONFIG_PB_DEFAULT_CHECKING_PAGE_CONTENT = "DefaultCheckingContent";
	private static final String CONFIG_PB_DEFAULT_CA_NAMES = "CANames";
	/**
	 * The value stored under this key is encrypted, and getPhoneBookInfo decrypts it with the
	 * customer name before parsing it as an integer.
	 */
	private static final String CONFIG_PB_DEFAULT_SECURITY_LEVEL = "FLAG";
	private static final String FIELD_KEY = "Key";
	private static final String FIELD_VALUE = "Value";

	/**
	 * Column names of the Customer table; doGetRecordsWithoutCache reads several of these by
	 * position, so their spelling must match the schema exactly.
	 */
	public static final String DEFAULT_TABLE = "Customer";
	public static final String PB_FIELD_ID = "_id";
	public static final String PB_FIELD_SSID = "SSID";
	public static final String PB_FIELD_OP_NAME = "CustomerName";
	public static final String PB_FIELD_FULL_NAME = "FullName";
	public static final String PB_FIELD_COUNTRY_NAME = "CountryName";
	/**
	 * Names from here on are also used as keys inside the decrypted Tokens and OPTIONS strings,
	 * where they are compared without regard to case.
	 */
	public static final String PB_FIELD_TOKENS = "Tokens";
	public static final String PB_FIELD_CHECK_PAGE = "CheckingPage";
	public static final String PB_FIELD_CHECK_PAGE_KEY = "CheckingPageContent";
	public static final String PB_FIELD_RATE = "RetailRate";
	public static final String PB_FIELD_LOGIN_URL = "LoginURL";
	public static final String PB_FIELD_LOGOUT_URL = "LogoutURL";
	public static final String PB_FIELD_SIM_WEB_SERVER = "SIMWebServer";
	public static final String PB_FIELD_EXPIRED_TIME = "ExpiredTIme";
	public static final String PB_FIELD_COMMERCIAL_TIME = "CommercialTime";
	public static final String PB_FIELD_PRIORITY = "RoamingPriority";
	public static final String PB_FIELD_OPTINOS = "OPTIONS";
	public static final String PB_FIELD_WEP_KEY = "WEPKey";
	public static final String PB_FIELD_USER_NAME_PREFIX = "UserNamePrefix";
	public static final String PB_FIELD_USER_NAME_SUFFIX = "UserNameSuffix";
	public static final String PB_FIELD_CUS_ID = "CustomerID";
	public static final String PB_FIELD_CUS_PROTO = "CustomizedProtocol";
	/**
	 * Holds the same text as PB_FIELD_CUS_ID; in parseTokens a CustomerID token is parsed as an
	 * int and stored through setCcbSSID.
	 */
	public static final String PB_FIELD_CCBSSID = "CustomerID";
	public static final String PB_FIELD_USER_NAME_FORMAT = "UserNameFormat";
	public static final String PB_FIELD_LOGIN_PARAM = "WISPrLoginParameters";
	public static final String PB_FIELD_USER_AGENT = "UserAgent";
	public static final String PB_FIELD_LOGIN_URL_KEY = "loginURLSubstr";
	public static final String PB_FIELD_NON_WISPR_PARAM = "NonWISPrParam";
	public static final String PB_FIELD_WHITELISTED = "WhiteListed";
	public static final String PB_FIELD_OPTION_SECURITY_LEVEL = "FLAG";

	/**
	 * Keys that only appear inside the decrypted OPTIONS string, not as table columns;
	 * parseOptions dispatches on them.
	 */
	public static final String PB_FIELD_OPTION_CHECK_PAGE = "CheckingPage";
	public static final String PB_FIELD_OPTION_TRUSTED_DOMAINS = "TrustedDomains";
	public static final String PB_FIELD_OPTION_CA_NAMES = "CANames";
	public static final String PB_FIELD_OPTION_IP = "LoginURLIPs";
	public static final String PB_FIELD_OPTION_EAP_METHOD = "EAPMethod";
	public static final String PB_FIELD_OPTION_AUTH_TYPE = "SecurityType";
	public static final String PB_FIELD_OPTION_IS_PCCW = "IsPCCW";

	/**
	 * Values stored by setCustomizedProtocol; parseOptions maps "PCCW" or "1" to 1, "NON-WISPR" to
	 * 2 and anything else to 0.
	 */
	public static final int PB_CUSTOMIZED_PROTOCOL_PCCW = 1;
	public static final int PB_CUSTOMIZED_PROTOCOL_NON_WISPR = 2;
	public static final int PB_CUSTOMIZED_PROTOCOL_DEFAULT = 0;

	private static ACNPhoneBookDb instance;
	/**
	 * Phonebook-wide info built on the first getPhoneBookInfo call that finds a Config table; it
	 * is reused until clearCache sets it back to null.
	 */
	ACNPbInfo cachedPbInfo;
	/**
	 * Maps the SSID exactly as the caller passed it to the records found for it. A null value is
	 * stored when nothing matched, so repeated misses also skip the database.
	 */
	private HashMap<String, ACNPhoneBookDbRecord[]> cachedRecords = new HashMap<String, ACNPhoneBookDbRecord[]>();

	/**
	 * Creates the single instance on first use from the roaming context and the fixed file name,
	 * so IxtetorWifiRoaming must already hold a context by then.
	 */
	public static ACNPhoneBookDb getInstance() {
		if (instance == null) {
			instance = new ACNPhoneBookDb(IxtetorWifiRoaming.sharedInstance().getContext(), "roamingpb.dat", null);
		}
		return instance;
	}

	public ACNPhoneBookDb(Context context, String dbName, SQLiteDatabase.CursorFactory factory) {
		super(context, dbName, factory);
	}

	/**
	 * Opens the database file by absolute path instead of through the helper. An SQL error is only
	 * logged, so callers cannot tell success from failure, and the handle is closed in both cases.
	 */
	public void execSQL(String sql) {
		File dbFile = mContext.getDatabasePath(mName);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			ACNLog.d(TAG, "Failed to execute sql: " + sql);
			ACNLog.d(TAG, "Error is: " + e.toString());
		}

		db.close();
	}

	public ACNPhoneBookDbRecord[] getRecords(String key, String value) {
		return doGetRecords(key, value);
	}

	/**
	 * Returns the first record of doGetRecords, so an SSID lookup here uses the cache and fuzzy
	 * matching; null when nothing matched or the key or value is empty.
	 */
	public ACNPhoneBookDbRecord getRecord(String key, String value) {
		ACNPhoneBookDbRecord[] records = doGetRecords(key, value);
		if (records != null && records.length > 0) {
			return records[0];
		}
		return null;
	}

	/**
	 * Picks one record for an SSID that may have several rows. Without a login URL, the first row
	 * wins. With a login URL, the first row whose trusted domain list contains the URL's host
	 * wins. Failing that, it returns the first row with no domain list, or null if every row has a
	 * list and none matched.
	 */
	public ACNPhoneBookDbRecord selectRecord(String ssid, String loginUrl) {
		if (!TextUtils.isEmpty(ssid)) {
			// Looks the records up through the shared singleton rather than this object, so its
			// cache is the one consulted.
			ACNPhoneBookDb pb = ACNPhoneBookDb.getInstance();
			ACNPhoneBookDbRecord[] records = pb.getRecords(ACNPhoneBookDb.PB_FIELD_SSID, ssid);
			if (records != null && records.length > 0) {
				ACNLog.d(TAG, ssid + " record number " + records.length);
				// search by login url
				if (!TextUtils.isEmpty(loginUrl)) {
					String host;
					try {
						URL url = new URL(loginUrl);
						// The host is upper-cased before matching, so the domain comparison in
						// WISPrController.isHostInDomain sees the host in that form.
						host = url.getHost().toUpperCase();
					} catch (MalformedURLException e) {
						// can't parse the login url, use the first record
						ACNLog.w(TAG, "Malformed login URL:" + loginUrl);
						return records[0];
					}

					// Rows without trusted domains serve as a fallback, and only the first such
					// row is kept.
					ACNPhoneBookDbRecord defaultRecord = null;

					for (ACNPhoneBookDbRecord record : records) {
						List<String> domains = record.getTrustedLoginDomain();
						if (domains == null || domains.size() == 0) {
							if (defaultRecord == null) {
								defaultRecord = record;
							}
							continue;
						}

						ACNLog.d(TAG, "found domain list:" + record.getLoginURLSubstr());

						for (String domain : domains) {
							if (WISPrController.isHostInDomain(host, domain)) {
								ACNLog.d(TAG, "Login URL matched:" + domain);
								return record;
							}
						}
					}

					return defaultRecord;
				}

				// when ssid exists, loginUrl is empty
				return records[0];
			}
		}

		// empty ssid or no matching record
		return null;
	}

	/**
	 * Returns null for an empty key or value. SSID lookups are cached and are first resolved to
	 * the stored SSID string that matches. Any other key goes straight to the database every time.
	 */
	private ACNPhoneBookDbRecord[] doGetRecords(String key, String value) {
		ACNPhoneBookDbRecord[] records = null;

		if (TextUtils.isEmpty(key)) {
			ACNLog.d(TAG, "Invoke doGetRecords, but field name is empty");
			return records;
		} else if (TextUtils.isEmpty(value)) {
			ACNLog.d(TAG, "Invoke doGetRecords, value is empty");
			return records;
		}

		if (key.equals(ACNPhoneBookDb.PB_FIELD_SSID)) {
			if (cachedRecords.containsKey(value)) {
				return cachedRecords.get(value);
			}

			records = null;
			// The stored SSID may be a regex pattern, so the pattern text itself is used as the
			// query value. For example, a caller's "freewifi_5G" that matches stored "FreeWifi.*"
			// queries rows whose SSID column equals "FreeWifi.*".
			String ssid = ssidFuzzyMatch(value);
			if (!TextUtils.isEmpty(ssid)) {
				records = doGetRecordsWithoutCache(key, ssid);
			}

			// Caps the cache by emptying it completely once it holds more than 100 entries. With
			// 101 entries, the next miss clears the map and leaves one entry after the put.
			if (cachedRecords.size() > 100) {
				cachedRecords.clear();
			}
			cachedRecords.put(value, records);
			return records;
		}

		return doGetRecordsWithoutCache(key, value);
	}

	public void clearCache() {
		cachedRecords.clear();
		cachedPbInfo = null;
	}

	/**
	 * Reads every Customer row whose key column equals value and turns each into a record. A row
	 * that throws while being read or parsed is logged and left out, so the array may be shorter
	 * than the row count, or empty.
	 */
	private ACNPhoneBookDbRecord[] doGetRecordsWithoutCache(String key, String value) {
		ACNPhoneBookDbRecord[] records = null;
		SQLiteDatabase db = getReadableDatabase();
		if (db == null) {
			return records;
		}

		ArrayList<ACNPhoneBookDbRecord> recordList = new ArrayList<ACNPhoneBookDbRecord>();

		// The order of this array fixes the cursor indices read below with index++, so a column
		// added or moved here must be matched there.
		String[] col = new String[] { PB_FIELD_ID, PB_FIELD_SSID, PB_FIELD_OP_NAME, PB_FIELD_COUNTRY_NAME, PB_FIELD_TOKENS, PB_FIELD_CHECK_PAGE, PB_FIELD_CHECK_PAGE_KEY,
			PB_FIELD_LOGIN_URL_KEY, PB_FIELD_OPTINOS, PB_FIELD_RATE, PB_FIELD_COMMERCIAL_TIME, PB_FIELD_EXPIRED_TIME, PB_FIELD_PRIORITY };
		Cursor cursor = db.query(DEFAULT_TABLE, col, key + " = ?", new String[] { value }, null, null, null);

		if (cursor == null) {
			ACNLog.d(TAG, "Query phonebook failed.");
			return records;
		}

		// The index restarts at zero for each row so the sequence of getX calls lines up with the
		// column array.
		while (cursor.moveToNext()) {
			int index = 0;

			try {
				int id = cursor.getInt(index++);
				String ssid =cursor.getString(index++);
				String customerName = cursor.getString(index++);
				String countryName = cursor.getString(index++);
				String tokensInBase64 = cursor.getString(index++);
				String checkPage = cursor.getString(index++);
				String checkPageKey = cursor.getString(index++);
				String loginURLKey = cursor.getString(index++);
				String optionsInBase64 = cursor.getString(index++);
				String retailRate = cursor.getString(index++);
				long commercialTime = cursor.getLong(index++);
				long expiredTime = cursor.getLong(index++);
				int roamingPriority = cursor.getInt(index++);

				// 3DES key and IV are derived from the Base64 form of the SSID padded with a filler
				Base64 base64 = new Base64();
				String pre = base64.encodeToString(ssid.getBytes());
				// Remove \n \r
				String tmp = pre.replace("\n", "");
				String removeN = tmp.replace("\r", "");
				String	masterkey = "0123456789ABCDEF12345678";
				String aSecret = removeN + masterkey;
				// Key and IV both start with the Base64 text of the SSID. For SSID "abc", the
				// Base64 is "YWJj", so the key is those 4 characters plus the first 20 filler
				// characters, and the IV is those 4 characters plus the first 4 filler characters.
				// Options and tokens use the same key.
				String tokensKey = aSecret.substring(0, 24);
				String optionsKey = aSecret.substring(0, 24);
				String iv = aSecret.substring(0, 8);


				ACNPhoneBookDbRecord record = new ACNPhoneBookDbRecord();

				 String optionStr = ACNUtility.decrypteUseBase643DES(optionsInBase64,optionsKey,iv);

				// Options are parsed before tokens and the plain column setters run last, so
				// record.getSSID() is still unset while parseOptions runs. An empty decrypted
				// string makes either parser return -1 and leaves its fields at their defaults.
				parseOptions(optionStr, record);

				 String tokenStr = ACNUtility.decrypteUseBase643DES(tokensInBase64,tokensKey,iv);

				parseTokens(tokenStr, record);
				parseTrustedDomains(loginURLKey, record);

				record.setId(id);
				record.setSSID(ssid);
				record.setOperatorName(customerName);
				record.setCountryName(countryName);
				record.setCheckingPage(checkPage);
				record.setCheckingPageContent(checkPageKey);
				record.setLoginURLSubstr(loginURLKey);
				record.setRetailRate(retailRate);
				record.setCommercialTime(commercialTime);
				record.setExpiredTime(expiredTime);
				record.setRoamingPriority(roamingPriority);
				recordList.add(record);
			} catch (Exception e) {
				ACNLog.e(ACNPhoneBookDb.class.getSimpleName(), "Failed to parse phonebook record with error: " + e);
				ACNLog.e(TAG, e);
			}
		}

		cursor.close();

		db.close();
		// Returns an empty array, not null, when the query ran but no row parsed; null is returned
		// only when the database or cursor is missing.
		records = recordList.toArray(new ACNPhoneBookDbRecord[0]);
		return records;
	}

	/**
	 * Splits the loginURLSubstr column on "|" into trimmed, non-empty domains. For example, "
	 * a.com | |b.net" gives [a.com, b.net]. The list is set only when at least one domain
	 * survives, so a record with none keeps whatever getTrustedLoginDomain returned before.
	 */
	private void parseTrustedDomains(String domains, ACNPhoneBookDbRecord record) {
		if (TextUtils.isEmpty(domains)) {
			return;
		}

		if (record == null) {
			ACNLog.e(TAG, "record cannot be null");
			return;
		}

		domains = domains.trim();
		if (TextUtils.isEmpty(domains)) {
			return;
		}

		String[] domainList = domains.split("\\|");
		if (domainList == null) {
			return;
		}

		List<String> domainArrayList = new ArrayList<String>();
		for (String s : domainList) {
			if (TextUtils.isEmpty(s)) {
				continue;
			}
			s = s.trim();
			if (TextUtils.isEmpty(s)) {
				continue;
			}

			domainArrayList.add(s);
		}

		if (domainArrayList.size() > 0) {
			record.setTrustedLoginDomain(domainArrayList);
		}
	}

	/**
	 * Returns one column of the first row matching key = value; an SSID value is first replaced by
	 * the stored SSID it fuzzy-matches, and no match gives null without querying.
	 */
	private String getFieldValue(String field, String key, String value) {
		String fieldValue = null;

		if (TextUtils.isEmpty(field)) {
			ACNLog.d(TAG, "Invoke getFieldValue, but field name is empty or null");
			return fieldValue;
		} else if (TextUtils.isEmpty(key)) {
			ACNLog.d(TAG, "Invoke getFieldValue, but value is empty or null");
			return fieldValue;
		} else if (TextUtils.isEmpty(value)) {
			ACNLog.d(TAG, "Invoke getFieldValue, but value is empty null");
			return fieldValue;
		}

		// for SSID, exactly match and fuzzy match
		boolean isSSID = key.equals(ACNPhoneBookDb.PB_FIELD_SSID);
		if (isSSID) {
			value = ssidFuzzyMatch(value);
			if (TextUtils.isEmpty(value)) {
				return fieldValue;
			}
		}

		return doGetFieldValue(field, key, value);
	}

	/**
	 * Repeats the empty-argument checks because it queries directly. Only the first matching row
	 * is read, and a read error yields null.
	 */
	private String doGetFieldValue(String field, String key, String value) {
		String fieldValue = null;

		if (TextUtils.isEmpty(field)) {
			ACNLog.d(TAG, "Invoke doGetFieldValue, but field name is empty or null");
			return fieldValue;
		} else if (TextUtils.isEmpty(key)) {
			ACNLog.d(TAG, "Invoke doGetFieldValue, but keyField is empty or null");
			return fieldValue;
		} else if (TextUtils.isEmpty(value)) {
			ACNLog.d(TAG, "Invoke doGetFieldValue, but keyValue is mepty or null");
			return fieldValue;
		}

		SQLiteDatabase db = getReadableDatabase();
		if (db == null) {
			return fieldValue;
		}

		String[] col = new String[] { field };
		Cursor cursor = db.query(DEFAULT_TABLE, col, key + " = ?", new String[] { value }, null, null, null);
		if (cursor == null) {
			ACNLog.d(TAG, "Query phonebook failed.");
		} else {
			if (cursor.moveToNext()) {
				try {
					fieldValue = cursor.getString(0);
				} catch (Exception e) {
					ACNLog.d(TAG, e);
					fieldValue = null;
				}
			} else {
				ACNLog.d(TAG, "No record match (Field = " + key + ", Value = " + value + ")");
			}

			cursor.close();
		}

		db.close();
		return fieldValue;
	}

	/**
	 * Returns the distinct values of one Customer column in ascending order. The result is null
	 * only for an empty field name or no database; a failed query still gives an empty list.
	 */
	public List<String> getAllValuesOfField(String field) {
		List<String> valueList = null;

		if (TextUtils.isEmpty(field)) {
			ACNLog.d(TAG, "Invoke getAllValuesOfField, but the field name is empty or null");
			return valueList;
		}

		SQLiteDatabase db = getReadableDatabase();
		if (db == null) {
			return valueList;
		}

		valueList = new ArrayList<String>();

		// The DISTINCT keyword is prepended to the column name because SQLiteDatabase.query takes
		// only a column list here; the same name is also used as the ORDER BY clause.
		String[] col = new String[] { " DISTINCT " + field };
		Cursor cursor = db.query(DEFAULT_TABLE, col, null, null, null, null, field);

		if (cursor == null) {
			ACNLog.d(TAG, "Query phonebook failed.");
		} else {
			while (cursor.moveToNext()) {
				try {
					String strValue = cursor.getString(0);
					valueList.add(strValue);
				} catch (Exception e) {
					ACNLog.d(TAG, e);
					continue;
				}
			}

			cursor.close();
		}

		db.close();
		return valueList;
	}

	/**
	 * Decodes the Base64 value into a JSON array of objects and turns each into an ACNEapMethod.
	 * Missing keys become "" or 0 through optString and optInt. Any JSON error, including an
	 * element that is not an object, discards the whole list, because the catch is outside the
	 * loop.
	 */
	private void parseOptionsOfEapMethod(String eapMethodStr, ACNPhoneBookDbRecord record) {
		if (TextUtils.isEmpty(eapMethodStr) || record == null) {
			return;
		}

		String jsonString = new String(Base64.decodeBase64(eapMethodStr));

		try {
			JSONArray jsonEapMethodArray = new JSONArray(jsonString);

			ArrayList<ACNEapMethod> eapMethodList = new ArrayList<ACNEapMethod>();
			for (int i = 0; i < jsonEapMethodArray.length(); i++) {
				JSONObject jsonObject = jsonEapMethodArray.getJSONObject(i);

				ACNEapMethod eapMethod = new ACNEapMethod();
				eapMethod.setMethod(jsonObject.optString("Method"));
				eapMethod.setIdentityFormat(jsonObject.optString("IdentityFormat"));
				eapMethod.setPhase2(jsonObject.optString("Phase2"));
				eapMethod.setAnonymousIdentityFormat(jsonObject.optString("AnonymousIdentityFormat"));
				eapMethod.setPriority(jsonObject.optInt("Priority"));

				eapMethodList.add(eapMethod);
			}

			record.setEapMethodList(eapMethodList);
		} catch (JSONException e) {
			ACNLog.e(TAG, "invalid json format for EapMethod");
			return;
		}

	}

	/**
	 * Splits on "|", trims each entry and adds its InetAddress to the record's existing list, so
	 * the record must already hold a list that can be added to. InetAddress.getByName also accepts
	 * host names and resolves them. Entries that fail to resolve are skipped one by one.
	 */
	private void parseOptionsOfLoginUrlIp(String valueStr, ACNPhoneBookDbRecord record) {
		if (TextUtils.isEmpty(valueStr)) {
			return;
		}

		String[] ipComponents = valueStr.split("\\|");
		if (ipComponents == null) {
			return;
		}

		for (String item : ipComponents) {
			if (TextUtils.isEmpty(item)) {
				continue;
			}

			item = item.trim();
			if (TextUtils.isEmpty(item)) {
				continue;
			}

			try {
				InetAddress inetAddress = InetAddress.getByName(item);
				record.getTrustedLoginIpAddr().add(inetAddress);
			} catch (UnknownHostException e) {
				ACNLog.e(TAG, "Invalid IP address: " + item);
				continue;
			}
		}
	}

	private void parseOptionsOfCheckPage(String valueStr, ACNPhoneBookDbRecord record) {
		if (TextUtils.isEmpty(valueStr)) {
			return;
		}

		String[] pages = valueStr.split(";");
		if (pages == null) {
			return;
		}

		for (String item : pages) {
			if (TextUtils.isEmpty(item)) {
				ACNLog.i(TAG, "Empty optional checking page");
				continue;
			}

			int pos = item.lastIndexOf("^");
			if (pos == -1 || pos == 0) {
				ACNLog.i(TAG, "Invalid optional checking page in PB options");
				continue;
			}

			if (pos == item.length() - 1) {
				ACNLog.i(TAG, "Invalid optional checking page in PB options");
				continue;
			}

			String url = item.substring(0, pos);
			String contentString = item.substring(pos + 1);
			try {
				URI checkingPageURL = new URI(url);
				ACNCheckingPage optionalCheckingPage = new ACNCheckingPage(checkingPageURL, contentString);
				record.addOptionalCheckingPage(optionalCheckingPage);
			} catch (URISyntaxException e) {
				ACNLog.i(TAG, "Invalid checkingPageURL in PB options:" + url);
				continue;
			}

		}
	}

	/**
	 * Parses the decrypted OPTIONS text as comma-separated key=value pairs, matching keys without
	 * regard to case; unknown keys are ignored. Because of the comma split, no option value can
	 * contain a comma. Returns -1 only for empty input or a null record, and 0 otherwise, even
	 * when items were skipped.
	 */
	private int parseOptions(String optionStr, ACNPhoneBookDbRecord record) {
		if (TextUtils.isEmpty(optionStr)) {
			ACNLog.d(TAG, "Invoke parseOptions with empty options.");
			return -1;
		}

		if (record == null) {
			ACNLog.d(TAG, "Invoke parseOptions with null record, can't store the parsed value.");
			return -1;
		}

		String[] arrays = optionStr.split(",");
		for (String item : arrays) {
			if (TextUtils.isEmpty(item)) {
				continue;
			}

			// The first "=" ends the key, so later "=" characters remain in the value. For
			// example, "FLAG=3" gives key "FLAG" and value "3", and items such as "=x", "x=" or
			// "x" are rejected.
			int index = item.indexOf("=");
			if (index == -1 || index == 0 || index == (item.length() - 1)) {
				ACNLog.d(TAG, "Bad option item: " + item);
				continue;
			}

			String key = item.substring(0, index);
			String value = item.substring(index + 1, item.length());
			if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
				continue;
			}

			if (key.equalsIgnoreCase(PB_FIELD_CUS_PROTO)) {
				ACNLog.d(TAG, PB_FIELD_CUS_PROTO + " = " + value);
				try {
					int customizedProtocol;
					if (value.equalsIgnoreCase("PCCW") || value.equalsIgnoreCase("1") == true) {
						customizedProtocol = PB_CUSTOMIZED_PROTOCOL_PCCW;
					} else if (value.equalsIgnoreCase("NON-WISPR") == true) {
						customizedProtocol = PB_CUSTOMIZED_PROTOCOL_NON_WISPR;
					} else {
						customizedProtocol = PB_CUSTOMIZED_PROTOCOL_DEFAULT;
					}

					record.setCustomizedProtocol(customizedProtocol);
				} catch (NumberFormatException e) {
					ACNLog.i(TAG, PB_FIELD_CUS_PROTO + " format error:" + e);
				}
			} else if (key.equalsIgnoreCase(PB_FIELD_WHITELISTED)) {
				try {
					// A non-integer value only logs and leaves the record's white-list setting
					// unchanged.
					Integer whiteListed = Integer.valueOf(value);
					record.setWhiteListed(whiteListed);
				} catch (NumberFormatException e) {
					ACNLog.i(TAG, PB_FIELD_WHITELISTED + " format error:" + e);
				}
			} else if (key.equalsIgnoreCase(PB_FIELD_WEP_KEY)) {
				record.setWepKey(value);
			} else if (key.equalsIgnoreCase(PB_FIELD_SIM_WEB_SERVER)) {
				record.setSimWebServer(value);
			} else if (key.equalsIgnoreCase(PB_FIELD_FULL_NAME)) {
				record.setFullName(value);
			} else if (key.equalsIgnoreCase(PB_FIELD_OPTION_CHECK_PAGE)) {
				parseOptionsOfCheckPage(value, record);
			} else if (key.equalsIgnoreCase(PB_FIELD_OPTION_IP)) {
				parseOptionsOfLoginUrlIp(value, record);
			} else if (key.equalsIgnoreCase(PB_FIELD_OPTION_SECURITY_LEVEL)) {
				String securityLevelStr = value.trim();
				int securityLevel;
				try {
					securityLevel = Integer.parseInt(securityLevelStr);
					if (securityLevel < 0) {
						ACNLog.e(TAG, "Invalid security value for:" + record.getSSID());
					} else {
						record.setSecurityLevel(securityLevel);
					}
				} catch (Exception e) {
					ACNLog.e(TAG, "invalid security level: " + securityLevelStr);
				}
			} else if (key.equalsIgnoreCase(PB_FIELD_OPTION_CA_NAMES)) {
				value = value.trim();
				if (TextUtils.isEmpty(value)) {
					continue;
				}

				// CA names are "|"-separated Base64 strings. Each is decoded to text, and empty
				// results are dropped. The list is set only if it ends up non-empty.
				String[] base64Components = value.split("\\|");
				Base64 base64 = new Base64();
				List<String> caNameList = new ArrayList<String>();
				for (String base64Item : base64Components) {
					if (TextUtils.isEmpty(base64Item)) {
						continue;
					}

					String caName = new String(base64.decode(base64Item));
					if (!TextUtils.isEmpty(caName)) {
						caNameList.add(caName);
					}
				}

				if (caNameList.size() > 0) {
					record.setTrustedCANames(caNameList);
				}
			} else if (key.equalsIgnoreCase(PB_FIELD_OPTION_TRUSTED_DOMAINS)) {
				ACNLog.e(TAG, "TrustedDomains in OPTIONS field has been replaced by LoginURLSubStr");
			} else if (key.equalsIgnoreCase(PB_FIELD_OPTION_AUTH_TYPE)) {
				value = value.trim();
				if (TextUtils.isEmpty(value)) {
					continue;
				}

				// Maps the security text to an auth type without regard to case; any unrecognised
				// non-empty text sets the unknown type, which isPartner then treats as no match.
				if (value.equalsIgnoreCase("OPEN")) {
					record.setAuthType(IxtetorNetworkAuthType.IXTETOR_AUTH_TYPE_WISPR);
				} else if (value.equalsIgnoreCase("802.1X")) {
					record.setAuthType(IxtetorNetworkAuthType.IXTETOR_AUTH_TYPE_8021X);
				} else if (value.equalsIgnoreCase("WEP")) {
					record.setAuthType(IxtetorNetworkAuthType.IXTETOR_AUTH_TYPE_WEP_WISPR);
				} else if (value.equalsIgnoreCase("WPA")) {
					record.setAuthType(IxtetorNetworkAuthType.IXTETOR_AUTH_TYPE_WPA);
				} else if (value.equalsIgnoreCase("WPA2")) {
					record.setAuthType(IxtetorNetworkAuthType.IXTETOR_AUTH_TYPE_WPA2);
				}else {
					record.setAuthType(IxtetorNetworkAuthType.IXTETOR_AUTH_TYPE_UNKNOWN);
				}
			} else if (key.equalsIgnoreCase(PB_FIELD_OPTION_EAP_METHOD)) {
				parseOptionsOfEapMethod(value, record);
			}
		}

		return 0;
	}

	private int parseTokens(String tokenStr, ACNPhoneBookDbRecord record) {
		if (TextUtils.isEmpty(tokenStr)) {
			ACNLog.d(TAG, "Invoke parseTokens with a empty or null tokens");
			return -1;
		}

		if (record == null) {
			ACNLog.d(TAG, "Invoke parseTokens, but the record is null, can't store the parsed value.");
			return -1;
		}

		String[] arrays = tokenStr.split(";");
		for (String item : arrays) {

			int index = item.indexOf("=");
			if (index == -1 || index == 0 || index == (item.length() - 1)) {
				ACNLog.d(TAG, "Bad option item: " + item);
				continue;
			}

			String key = item.substring(0, index);
			String value = item.substring(index + 1, item.length());
			if (key.compareToIgnoreCase(PB_FIELD_CCBSSID) == 0) {
				record.setCcbSSID(Integer.parseInt(value));
			} else if (key.compareToIgnoreCase(PB_FIELD_USER_NAME_PREFIX) == 0) {
				if (TextUtils.isEmpty(value)) {
					record.setUserNamePrefix("");
				} else {
					record.setUserNamePrefix(value);
				}
			} else if (key.compareToIgnoreCase(PB_FIELD_USER_NAME_SUFFIX) == 0) {
				if (TextUtils.isEmpty(value)) {
					record.setUserNameSuffix("");
				} else {
					record.setUserNameSuffix(value);
				}
			} else if (key.compareToIgnoreCase(PB_FIELD_USER_NAME_FORMAT) == 0) {
				if (!TextUtils.isEmpty(value)) {
					record.setUserNameFormat(value);
				}
			} else if (key.compareToIgnoreCase(PB_FIELD_LOGIN_PARAM) == 0) {
				if (!TextUtils.isEmpty(value)) {
					record.setWisprLoginParameters(value);
				}
			} else if (key.equalsIgnoreCase(PB_FIELD_NON_WISPR_PARAM)) {
				if (!TextUtils.isEmpty(value)) {
					record.setNonWisprLoginParameters(value);
				}
			} else if (key.compareToIgnoreCase(PB_FIELD_USER_AGENT) == 0) {
				if (!TextUtils.isEmpty(value)) {
					record.setUserAgent(value);
				}
			} else if (key.equalsIgnoreCase(PB_FIELD_LOGIN_URL)) {
				if (!TextUtils.isEmpty(value)) {
					record.setLoginUrl(value);
				}
			} else if (key.equalsIgnoreCase(PB_FIELD_LOGOUT_URL)) {
				if (!TextUtils.isEmpty(value)) {
					record.setLogoutUrl(value);
				}
			}
		}

		return 0;
	}

	/**
	 * Returns the stored SSID string that the given SSID corresponds to, or null. A stored entry
	 * equal to it apart from case wins first. Otherwise the first stored entry, in ascending
	 * order, that compiles as a case-insensitive regex and matches the whole input is returned.
	 * Entries that are not valid patterns are skipped.
	 */
	private String ssidFuzzyMatch(String unknownSSID) {
		if (TextUtils.isEmpty(unknownSSID)) {
			return null;
		}

		// Reads the full distinct SSID list from the database on each call, so every uncached SSID
		// lookup costs an extra query.
		List<String> ssidList = getAllValuesOfField(PB_FIELD_SSID);

		// exact match first, ignoring case
		for (String ssid : ssidList) {
			if (unknownSSID.equalsIgnoreCase(ssid)) {
				ACNLog.d(TAG, unknownSSID + " exactly matches: " + ssid);
				return ssid;
			}
		}

		// then treat the stored SSIDs as case-insensitive regex patterns
		for (String ssid : ssidList) {
			try {
				Pattern pattern = Pattern.compile(ssid, Pattern.CASE_INSENSITIVE);
				Matcher matcher = pattern.matcher(unknownSSID);
				if (matcher.matches()) {
					ACNLog.d(TAG, unknownSSID + " fuzzy matches: " + ssid);
					return ssid;
				}
			} catch (PatternSyntaxException e) {
				ACNLog.w(TAG, "SSID is not a valid regex pattern:" + ssid);
			}
		}

		return null;
	}

	@Override
	public Version getVersion() {
		return ACNModules.getInstance().getPhoneBookVersion();
	}

	@Override
	public void setVersion(Version v) {
		ACNModules.getInstance().setPhoneBookVersion(v);
	}

	/**
	 * Returns the distinct, sorted values of field from rows of tableName where key equals value.
	 * Unlike getAllValuesOfField, the list is created only when a row exists, so no match gives
	 * null rather than an empty list.
	 */
	public List<String> getValues(String tableName, String field, String key, String value) {
		List<String> list = null;

		SQLiteDatabase db = getReadableDatabase();
		if (db == null) {
			return list;
		}

		String[] col = new String[] { "DISTINCT " + field };
		Cursor cursor = db.query(tableName, col, key + " = ?", new String[] { value }, null, null, field);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				if (list == null) {
					list = new ArrayList<String>();
				}

				String val = cursor.getString(0);
				list.add(val);
			}
			cursor.close();
		} else {
			ACNLog.d(TAG, "Query database failed.");
		}

		db.close();
		return list;
	}

	/**
	 * Lists all table names from sqlite_master and looks for an exact, case-sensitive match with
	 * the Config table name. The database is closed on both the success and the null-cursor paths.
	 */
	private boolean hasConfigTable() {
		boolean result = false;

		SQLiteDatabase db = getReadableDatabase();
		if (db == null) {
			return result;
		}

		String sql = "SELECT name FROM sqlite_master WHERE type='table' ORDER BY name";
		Cursor cursor = null;
		cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String val = cursor.getString(0);
				if (val.equals(CONFIG_TABLE)) {
					result = true;
					break;
				}
			}
			cursor.close();
			db.close();
		} else {
			db.close();
			return result;
		}

		return result;
	}

	/**
	 * Builds phonebook-wide defaults from the Config table and caches them. Without a Config table
	 * it returns null and caches nothing, so the table check repeats on every call. Each key is
	 * read with its own open and close of the database.
	 */
	public ACNPbInfo getPhoneBookInfo() {
		
		if (cachedPbInfo != null) {
			return cachedPbInfo;
		}
		
		if (!hasConfigTable()) {
			return null;
		}
		
		ACNPbInfo info = new ACNPbInfo();

		String value;
		value = getRawValueForKey(CONFIG_PB_VERSION);
		if (value == null) { // donot set pb version to null
			ACNLog.e(TAG, "pbversion in config table is null!");
			value = "";
		}
		info.setPbVersion(value);

		value = getRawValueForKey(CONFIG_PB_RELEASE_DATE);
		info.setReleaseDate(value);

		// A default checking page is set only when its URL parses; its content value may be null.
		value = getRawValueForKey(CONFIG_PB_DEFAULT_CHECKING_PAGE);
		String checkPageInputkey = value;
		String checkPageKey = getRawValueForKey(CONFIG_PB_DEFAULT_CHECKING_PAGE_CONTENT);
		if (checkPageInputkey != null) {
			try {
				URI checkingPageUrl = new URI(checkPageInputkey);
				ACNCheckingPage checkingPage = new ACNCheckingPage(checkingPageUrl, checkPageKey);
				info.setDefaultCheckingPage(checkingPage);
			} catch (URISyntaxException e1) {
				ACNLog.i(TAG, "Invalid checkingPage in config table in pb:" + checkPageInputkey);
			}
		} else {
			ACNLog.i(TAG, "No checkingPage in config table in pb");
		}

		// The security level and CA names are decrypted with the customer name, so both are
		// skipped when that name is missing or empty.
		String customerName = getRawValueForKey(CONFIG_PB_CUSTOMER_NAME);
		if (!TextUtils.isEmpty(customerName)) {
			String encValue;
			encValue = getRawValueForKey(CONFIG_PB_DEFAULT_SECURITY_LEVEL);
			if (!TextUtils.isEmpty(encValue)) {
				String decryptedValue = ACNUtility.pfeaDecrypt(encValue, customerName);
				if (!TextUtils.isEmpty(decryptedValue)) {
					try {
						int securityLevel = Integer.parseInt(decryptedValue);
						if (securityLevel < 0) {
							// A negative level is turned into the same exception as bad text, so
							// both share the one catch and leave the default level unset.
							throw new NumberFormatException("Invalid security level in config table!");
						}
						info.setDefaultSecurityLevel(securityLevel);
					} catch (NumberFormatException e) {
						ACNLog.e(TAG, "Failed to parse security level in config table with error: " + e);
					}
				}
			}

			encValue = getRawValueForKey(CONFIG_PB_DEFAULT_CA_NAMES);
			if (!TextUtils.isEmpty(encValue)) {
				String decryptedValue = ACNUtility.pfeaDecrypt(encValue, customerName);
				if (!TextUtils.isEmpty(decryptedValue)) {
					String[] base64Components = decryptedValue.split("\\|");
					List<String> caNameList = new ArrayList<String>();
					Base64 base64 = new Base64();
					for (String base64Item : base64Components) {
						if (TextUtils.isEmpty(base64Item)) {
							continue;
						}

						String item = new String(base64.decode(base64Item));
						if (!TextUtils.isEmpty(item)) {
							caNameList.add(item);
						}
					}

					// Unlike the per-record CA names in parseOptions, this list is set even when
					// every component decoded to empty text.
					info.setDefaultTrustedCANames(caNameList);
				}
			}
		}

		cachedPbInfo = info;
		return info;
	}

	/**
	 * Returns the Value of the first Config row whose Key equals key, or null when the database,
	 * the cursor or a matching row is missing.
	 */
	private String getRawValueForKey(String key) {
		String value = null;
		SQLiteDatabase db = getReadableDatabase();
		if (db == null) {
			return value;
		}

		String[] col = new String[] { FIELD_VALUE };
		Cursor cursor = db.query(CONFIG_TABLE, col, FIELD_KEY + " = ?", new String[] { key }, null, null, null);
		if (cursor == null) {
			ACNLog.d(TAG, "Query configdb failed.");
		} else {
			if (cursor.moveToNext()) {
				value = cursor.getString(0);
			} else {
				ACNLog.d(TAG, "No record match (Key = " + key + ")");
			}

			cursor.close();
		}

		db.close();
		return value;
	}

	/**
	 * Tells whether an SSID belongs to the phonebook and, when it is currently visible in scan
	 * results, whether its security matches the record's auth type. For example, a WPA2 record is
	 * accepted only if the scan reports "WPA2". An SSID with no scan result is accepted on the
	 * record alone.
	 */
	public boolean isPartner(String ssid) {
		if (TextUtils.isEmpty(ssid)) {
			return false;
		}

		boolean result;
		ACNPhoneBookDbRecord record = getRecord(ACNPhoneBookDb.PB_FIELD_SSID, ssid);
		if (record == null) {
			return false;
		}

		ACNWifiManager wifiManager = ACNWifiManager.getInstance();
		ScanResult scanResult = wifiManager.getScanResult(ssid);
		if (scanResult == null) {
			result = true;
		} else {
			String security = ACNWifiManager.getInstance().getScanResultSecurity(scanResult);
			IxtetorNetworkAuthType authType = record.getAuthType();
			if (authType == IxtetorNetworkAuthType.IXTETOR_AUTH_TYPE_WISPR) {
				result = security.equals("Open");
			} else if (authType == IxtetorNetworkAuthType.IXTETOR_AUTH_TYPE_WEP_WISPR) {
				result = security.equals("WEP");
			} else if (authType == IxtetorNetworkAuthType.IXTETOR_AUTH_TYPE_WPA) {
				result = security.equals("WPA");
			} else if (authType == IxtetorNetworkAuthType.IXTETOR_AUTH_TYPE_WPA2) {
				result = security.equals("WPA2");
			} else if (authType == IxtetorNetworkAuthType.IXTETOR_AUTH_TYPE_8021X) {
				// An 802.1X record accepts either of two security labels from
				// getScanResultSecurity, while every other type needs one exact, case-sensitive
				// label.
				result = security.equals("IEEE8021X") || security.equals("EAP");
			} else {
				ACNLog.w(TAG, "unexpected security type");
				result = false;
			}
		}

		return result;
	}

}
