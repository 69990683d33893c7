/*
 * Wraps one Android SharedPreferences store with typed getters and setters for the Wi-Fi client's
 * settings: account credentials, login method, alert and upgrade choices, data-usage limits,
 * one-time flags and saved dates. Every setter opens an editor and calls commit, so the value is
 * written synchronously before the call returns; every getter reads with a fixed fallback.
 * Settings kept as strings are parsed into ints on read. Some answers mix sources: login method
 * and account readiness depend on ACNAppProfile's app type, and auto-login and auto-start fall
 * back to ACNConfigDb values until the user saves a choice.
 */
package com.ixtetor.wifi.android.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.common.ACNAppProfile;
import com.ixtetor.wifi.database.ACNConfigDb;
import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.ACNUtility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ACNSharedPreferences {
    private static final String TAG = ACNSharedPreferences.class.getSimpleName();
    /**
     * Login method codes returned by getLoginMethod. saveLoginMethod must store their decimal
     * string form, such as "1", because getLoginMethod parses the stored text with
     * Integer.parseInt.
     */
    public static final int LOGIN_METHOD_WISPR = 0;
    public static final int LOGIN_METHOD_SIM = 1;
    /**
     * App type codes compared with ACNAppProfile.getAppType(). Only APP_TYPE_WISPR_SIM lets the
     * stored login method take effect; the other two types fix the method.
     */
    public static final int APP_TYPE_WISPR = 0;
    public static final int APP_TYPE_SIM = 1;
    public static final int APP_TYPE_WISPR_SIM = 2;
    /**
     * Alert mode codes. getAlertMode returns ALERT_MODE_VIBRATE when nothing has been stored.
     */
    public static final int ALERT_MODE_VIBRATE = 1;
    public static final int ALERT_MODE_SOUND = 2;
    public static final int ALERT_MODE_VIBRATE_SOUND = 3;
    public static final int ALERT_MODE_NULL = 4;
    public static final int ALERT_SETTING_DEFAULT = 0;
    /**
     * Upgrade interval codes. getUpdateInterval returns CHECK_FOR_UPGRADE_UNCHECK when no value
     * has been stored.
     */
    public static final int CHECK_FOR_UPGRADE_UNCHECK = 0;
    public static final int CHECK_FOR_UPGRADE_EVERY = 1;
    /**
     * DEFAULT_LOCALE is the fallback for both getLocale and getLanguageMode, which read different
     * keys.
     */
    public static final String DEFAULT_LOCALE = "0";
    public static final String RECOMMEND_DEFAULT = "1";
    public static final String KEY_APP_UPGTADE_URL = "app_upgrade_url";
    public static final String KEY_EULA_ACCEPTED = "eula_accepted";
    public static final String KEY_REMEMBER_ME_USE_3G = "remember_me_use_3g";
    public static final String KEY_RESTORE_HOTSPOT_DIRECTORY = "restore_hotspot_directory";
    public static final String KEY_UPGRADE_HOTSPOT_DIRECTORY = "upgrade_hotspot_directory";
    private static final String KEY_ALERT_NEW_VERSION_DATE = "new_version_alert_date";

    private static final String KEY_FIRST_ENTER_MAP = "first_enter_map";
    private static final String KEY_ALERT_DOWNLOAD_HOTSPOT_ONE_TIME = "download_hotspot_one_time";
    private static final String KEY_CHARGE_CONFIRMED_ONE_TIME = "charge_confirmed_one_time";
    public static final String KEY_IS_NEED_TO_REDOWNLOAD_ERROR_NEWS = "is_need_to_redownload_error_news";
    public static final String KEY_BANNER_BATCH_ID = "batch_id";
    public static final String LANGUAGE_MODE = "language_mode";
    /**
     * Stored as a long; getLastUploadHotspotsIndex returns -1 while the key is absent.
     */
    public static final String KEY_HOTSPOTS_LAST_UPLOAD_INDEX = "lastUploadIndex";
    /*
     * SHARED_PREFERENCE_KEY
     */
    public static final String KEY_PAID_VERSION_SWITCH = "paid_version_switch";
    public static final String KEY_ABOUT = "about";
    public static final String KEY_AUTO_STARTUP = "auto_startup";
    public static final String KEY_LAST_CHECK_TIME = "last_check_time";
    public static final String KEY_APPLY_DATE = "apply_date";
    public static final String KEY_PHONE_NO = "phone_no";
    public static final String KEY_IMSI = "imsi";
    public final static String KEY_LOGIN_METHOD = "login_method";
    public final static String KEY_USERNAME = "username";
    public final static String KEY_PASSWORD = "password";
    public final static String KEY_AUTO_LOGIN = "auto_login";
    public final static String KEY_REMEMBER_ME = "remember_me";
    public final static String KEY_LOCALE = "locale";
    public final static String KEY_CHECK_FOR_UPGRADE = "check_for_upgrade";
    public final static String KEY_RECOMMEND = "recommend";
    public final static String KEY_UPLOAD_LOG = "upload_log";
    public final static String KEY_QUERY_SUPPORT_NETWORK = "query_support_network";
    public static final String KEY_ALERT_SETTING = "alert_setting";
    public static final String KEY_ALERT_MODE = "alert_mode";
    public static final String KEY_DATAUSAGE_MONITOR = "datausage_monitor";
    public static final String KEY_DOMAIN = "domain";
    public static final String KEY_DATAUSAGE_MONTHLY_SETTINGS = "datausage_monthly_settings";
    public static final String KEY_DATAUSAGE_MONTHLY_BILL_DATE = "datausage_monthly_bill_date";
    public static final String KEY_DATAUSAGE_WARN = "datausage_warn";
    public static final String KEY_USE_3G = "use_3g";
    public static final String KEY_LANGUAGE_SETTINGS = "language_settings";
    public static final String KEY_NEWS_HAVE_UPDATE = "news_have_update";
    private static final String KEY_PRELOAD = "preload";

    /**
     * Writes and parses the apply date. The numeric zone offset lets a saved string parse back to
     * the same instant whatever the device zone is at read time.
     */
    public static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
    Context mContext;
    /**
     * Public, so callers can read or write the store directly without going through the typed
     * methods.
     */
    public SharedPreferences mPreferences;
    /**
     * Key and IV used by both savePassword and getPassword; they must match for a stored password
     * to decrypt.
     */
    private String mDESedeKey;
    private String mDESedeIv;

	/**
	 * Every instance built this way uses the application context's default preference file, so all
	 * of them share the same values. The key and IV for password encryption are assigned here.
	 */
	public ACNSharedPreferences() {
		mContext = IxtetorWifiApplication.getContext();
		mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		mDESedeKey = "PLACEHOLDER-3DES-KEY-24B";
		mDESedeIv = "PLACEHLD";
	}

	/**
	 * Opens a named preference file with the given mode instead of the default one. Only
	 * mPreferences is assigned here.
	 */
	ACNSharedPreferences(String name, int mode) {
		mPreferences = IxtetorWifiApplication.getContext().getSharedPreferences(name, mode);
	}
	public void saveLoginMethod(String loginMethod) {
		mPreferences.edit().putString(KEY_LOGIN_METHOD, loginMethod).commit();
	}

	/**
	 * For a SIM-only app type the result is LOGIN_METHOD_SIM and for a WISPr-only type
	 * LOGIN_METHOD_WISPR, whatever is stored. Only the combined type reads the saved string. For
	 * example, type 2 with a stored "1" returns 1. A missing or empty value gives
	 * LOGIN_METHOD_WISPR, and a non-numeric one makes parseInt throw NumberFormatException.
	 */
	public int getLoginMethod() {
		int loginMethodValue = LOGIN_METHOD_WISPR;
		if (ACNAppProfile.getAppType()==APP_TYPE_SIM) {
			loginMethodValue=LOGIN_METHOD_SIM;
		} else if (ACNAppProfile.getAppType()==APP_TYPE_WISPR)  {
			loginMethodValue=LOGIN_METHOD_WISPR;
		} else {
			String loginMethodStr = mPreferences.getString(KEY_LOGIN_METHOD, "");
			if (!ACNUtility.isStringEmptyOrNull(loginMethodStr)) {
				loginMethodValue = Integer.parseInt(loginMethodStr);
			}
		}
		return loginMethodValue;
	}

	public String getUserNameAndDomain() {
	    // Appends the domain to a non-empty user name
	    String userName = getUserName();
	    if (!TextUtils.isEmpty(userName)) {
	        // The domain is appended as stored, with no separator, so any separator must already
	        // be part of the saved domain. An empty user name is returned unchanged even when a
	        // domain exists.
	        userName += getDomain();
	    }
	    return userName;
	}

	public void saveUserName(String userName) {
	    // The name is trimmed before saving; a null argument throws NullPointerException from
	    // trim.
	    mPreferences.edit().putString(KEY_USERNAME, userName.trim()).commit();
	}

	public String getUserName() {
		String usernameValue = mPreferences.getString(KEY_USERNAME, "");
		return usernameValue;
	}

	public void savePassword(String password) {
	    // The password is 3DES-encrypted and Base64-encoded before it is stored, so the preference
	    // file never holds it as typed.
	    String passwordEncrypt = ACNUtility.encryptUse3DESBase64(password, mDESedeKey, mDESedeIv);
	    mPreferences.edit().putString(KEY_PASSWORD, passwordEncrypt).commit();
	}

	public String getPassword() {
		String passwordValue = mPreferences.getString(KEY_PASSWORD, "");
	    // An empty or missing value is returned as "" without decrypting. Otherwise the text is
	    // decoded with the same key and IV used when saving.
	    if (!ACNUtility.isStringEmptyOrNull(passwordValue)) {
	        String passwordEncrypt = ACNUtility.decrypteUseBase643DES(passwordValue, mDESedeKey, mDESedeIv);
	        passwordValue = passwordEncrypt;
	    }
		return passwordValue;
	}

	public void saveDomain(String domain) {
		mPreferences.edit().putString(KEY_DOMAIN, domain).commit();
	}

	public String getDomain() {
		String domainValue = mPreferences.getString(KEY_DOMAIN, "");
		return domainValue;
	}
	
	/**
	 * SIM login needs no stored credentials, so the combined type with the SIM method, or a
	 * SIM-only type, returns true at once. In every other case both the user name and the
	 * decrypted password must be non-empty. For example, a WISPr app with user "a" and no password
	 * gives false.
	 */
	public Boolean isAccountOK() {
		if (ACNAppProfile.getAppType()==APP_TYPE_WISPR_SIM) {
			if (getLoginMethod()==LOGIN_METHOD_SIM) {
				return true;
			}
		} else if (ACNAppProfile.getAppType()==APP_TYPE_SIM) {
			return true;
		}
		if (ACNUtility.isStringEmptyOrNull(getUserName())) {
			return false;
		}
		if (ACNUtility.isStringEmptyOrNull(getPassword())) {
			return false;
		}
		return true;
		
	}

	public boolean isAutoConnect() {
	    // A value saved by saveAutoConnect always wins. If none was saved, the default is true
	    // only when the config value "IsAutoLogin" equals "true" ignoring case. Any other value,
	    // including null, gives false.
	    String autoLogin = ACNConfigDb.getInstance().getValueForKey("IsAutoLogin");
	    boolean defaultAutoLogin = "true".equalsIgnoreCase(autoLogin) ? true : false;
	    boolean autoLoginValue = mPreferences.getBoolean(KEY_AUTO_LOGIN, defaultAutoLogin);
		return autoLoginValue;
	}

	public void saveAutoConnect(boolean autoConnect) {
	    mPreferences.edit().putBoolean(KEY_AUTO_LOGIN, autoConnect).commit();
	}

	public boolean getRememberMe() {
		return mPreferences.getBoolean(KEY_REMEMBER_ME, false);
	}

	public boolean saveRememberMe(boolean rememberMe) {
		return mPreferences.edit().putBoolean(KEY_REMEMBER_ME, rememberMe).commit();
	}

	public boolean saveRememberMeUse3G(boolean remember3g) {
		return mPreferences.edit().putBoolean(KEY_REMEMBER_ME_USE_3G, remember3g).commit();
	}

	public boolean getRememberMeUse3G() {
		// Unlike getRememberMe, this flag defaults to true when never saved.
		boolean rememberMeUse3GValue = mPreferences.getBoolean(KEY_REMEMBER_ME_USE_3G, true);
		return rememberMeUse3GValue;
	}

	public String getLocale() {
		String selectedLocale = mPreferences.getString(KEY_LOCALE, DEFAULT_LOCALE);
		return selectedLocale;
	}

	public void saveLocale(String locale) {
	    mPreferences.edit().putString(KEY_LOCALE, locale).commit();
	}

	public String getRecommend() {
		String RecommendValue = mPreferences.getString(KEY_RECOMMEND, RECOMMEND_DEFAULT);
		return RecommendValue;
	}

	public void saveRecommend(String method) {
	    mPreferences.edit().putString(KEY_RECOMMEND, method).commit();
	}

	public int getAlertMode() {
		int alertModeValue = ALERT_MODE_VIBRATE;
		// When the key is absent the stored default "" keeps ALERT_MODE_VIBRATE. A stored
		// non-numeric string makes parseInt throw NumberFormatException.
		String alertModeStr = mPreferences.getString(KEY_ALERT_MODE, "");
		if (alertModeStr != "") {
			alertModeValue = Integer.parseInt(alertModeStr);
		}
		return alertModeValue;
	}

	public void saveAlertMode(String mode) {
	    mPreferences.edit().putString(KEY_ALERT_MODE, mode).commit();
	}

	public int getAlertSetting() {
		int alertSettingValue = ALERT_SETTING_DEFAULT;
		// Same scheme as getAlertMode, with ALERT_SETTING_DEFAULT (0) when nothing is stored.
		String alertSettingStr = mPreferences.getString(KEY_ALERT_SETTING, "");
		if (alertSettingStr != "") {
			alertSettingValue = Integer.parseInt(alertSettingStr);
		}
		return alertSettingValue;
	}

	public void saveAlertSetting(String value) {
	    mPreferences.edit().putString(KEY_ALERT_SETTING, value).commit();
	}

	public int getUpdateInterval() {
		int upgradeTimeValue = CHECK_FOR_UPGRADE_UNCHECK;
		// Same scheme as getAlertMode, with CHECK_FOR_UPGRADE_UNCHECK when nothing is stored.
		String upgradeTimeStr = mPreferences.getString(KEY_CHECK_FOR_UPGRADE, "");
		if (upgradeTimeStr != "") {
			upgradeTimeValue = Integer.parseInt(upgradeTimeStr);
		}
		return upgradeTimeValue;
	}

	public void saveUpdateInterval(String value) {
	    mPreferences.edit().putString(KEY_CHECK_FOR_UPGRADE, value).commit();
	}

    public boolean getAutoStart() {
        // Same rule as isAutoConnect, but the config fallback comes from "IsAutoStart".
        String autoStartup = ACNConfigDb.getInstance().getValueForKey("IsAutoStart");
        boolean defaultStartup = "true".equalsIgnoreCase(autoStartup) ? true : false;
        return mPreferences.getBoolean(KEY_AUTO_STARTUP, defaultStartup);
    }

    /**
     * A null flag throws NullPointerException when it is unboxed for putBoolean.
     */
    public void saveAutoStart(Boolean flag) {
        mPreferences.edit().putBoolean(KEY_AUTO_STARTUP, flag).commit();
    }

	/**
	 * Holds the monthly data allowance as text; getMobilePackage converts it to bytes.
	 */
	public String getMonthlySettings() {
		String monthlySettingsValue = mPreferences.getString(KEY_DATAUSAGE_MONTHLY_SETTINGS, "");
		return monthlySettingsValue;
	}

	public void saveMonthlySettings(String value) {
		mPreferences.edit().putString(KEY_DATAUSAGE_MONTHLY_SETTINGS, value).commit();
	}

	public long getMobilePackage() {
		long data = 0;
		String monthlySettings = getMonthlySettings();
		if (!TextUtils.isEmpty(monthlySettings)) {
		    // The stored number is treated as mebibytes. For example, "500" becomes 500 * 1024 *
		    // 1024 = 524,288,000 bytes. Empty text gives 0, and non-numeric text throws
		    // NumberFormatException.
		    data = Long.parseLong(monthlySettings) * 1024L * 1024L;
		}
		return data;
	}

	public int getMonthlyBillDate() {
		// Defaults to "1". Non-numeric text is logged and day 1 is returned. There is no range
		// check, so "0" or "45" comes back as stored.
		String monthlyBillDateValue = mPreferences.getString(KEY_DATAUSAGE_MONTHLY_BILL_DATE, "1");
        int billingDate = 1;
        try {
            billingDate = Integer.parseInt(monthlyBillDateValue);
        } catch (NumberFormatException e) {
            ACNLog.e(TAG, e);
        }
        return billingDate;
	}

	public void saveMonthlyBillDate(String value) {
		mPreferences.edit().putString(KEY_DATAUSAGE_MONTHLY_BILL_DATE, value).commit();
	}

	public boolean saveDataUsageMonitor(boolean value) {
		return mPreferences.edit().putBoolean(KEY_DATAUSAGE_MONITOR, value).commit();
	}

	public boolean getDataUsageMonitor() {
		boolean monitorValue = mPreferences.getBoolean(KEY_DATAUSAGE_MONITOR, false);
		return monitorValue;
	}

	public boolean saveDataUsageWarn(boolean value) {
		return mPreferences.edit().putBoolean(KEY_DATAUSAGE_WARN, value).commit();
	}

	public boolean getDataUsageWarn() {
		boolean warnValue = mPreferences.getBoolean(KEY_DATAUSAGE_WARN, false);
		return warnValue;
	}

	public void saveLastCheckTime(String lastCheckTime) {
		mPreferences.edit().putString(KEY_LAST_CHECK_TIME, lastCheckTime).commit();
	}

	public String getLastCheckTime() {
		// Returned exactly as saved; an empty string means no check time has been recorded.
		String autoLoginValue = mPreferences.getString(KEY_LAST_CHECK_TIME, "");
		return autoLoginValue;
	}

	public void setChargeConfirmedOneTime(boolean confirmed) {
		mPreferences.edit().putBoolean(KEY_CHARGE_CONFIRMED_ONE_TIME, confirmed).commit();
	}

	public boolean isChargeConfirmedOneTime() {
		return mPreferences.getBoolean(KEY_CHARGE_CONFIRMED_ONE_TIME, false);
	}

	public void setDownloadHotspotOneTime(boolean flag) {
		mPreferences.edit().putBoolean(KEY_ALERT_DOWNLOAD_HOTSPOT_ONE_TIME, flag).commit();
	}

	public boolean isDownloadHotspotOneTime() {
		// Defaults to true, unlike the other one-time flags, which default to false.
		return mPreferences.getBoolean(KEY_ALERT_DOWNLOAD_HOTSPOT_ONE_TIME, true);
	}

	public void saveRemember3GOnMap(boolean flag) {
		mPreferences.edit().putBoolean(KEY_USE_3G, flag).commit();
	}

	public boolean getRemember3GOnMap() {
		return mPreferences.getBoolean(KEY_USE_3G, false);
	}

	public void setNewVersionAlertedToday() {
		// The timestamp string from ACNUtility.getCurrentTime() is read back through
		// ACNUtility.toDate in getNewVersionAlertDate, so the two formats must agree.
		mPreferences.edit().putString(KEY_ALERT_NEW_VERSION_DATE, ACNUtility.getCurrentTime()).commit();
	}

	/**
	 * A missing date gives false. Otherwise DateUtils.isToday compares the saved instant with the
	 * current day in the device's default time zone.
	 */
	public boolean isNewVersionAlertedToday() {
		Date lastAlertDate = getNewVersionAlertDate();
		if (lastAlertDate != null) {
			return DateUtils.isToday(lastAlertDate.getTime());
		} else {
			return false;
		}
	}

	public Date getNewVersionAlertDate() {
		String lastAlertDate = mPreferences.getString(KEY_ALERT_NEW_VERSION_DATE, "");
		return (TextUtils.isEmpty(lastAlertDate) ? null : ACNUtility.toDate(lastAlertDate));
	}

	public void saveApplyDate(Date date) {
		// A null date stores "", which getApplyDate reads as no date.
		if (null != date) {
			mPreferences.edit().putString(KEY_APPLY_DATE, DATE_FORMAT.format(date)).commit();
		} else {
			mPreferences.edit().putString(KEY_APPLY_DATE, "").commit();
		}
	}

	public Date getApplyDate() {
		String applyDateValue = mPreferences.getString(KEY_APPLY_DATE, "");
		Date date = null;
		// A parse failure is printed and null is returned, so isApplyedByDate then answers false.
		try {
			if (!TextUtils.isEmpty(applyDateValue)) {
				date = DATE_FORMAT.parse(applyDateValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

	public String getPhoneNo() {
		return mPreferences.getString(KEY_PHONE_NO, "");
	}

	public void savePhoneNo(String phoneNo) {
	    mPreferences.edit().putString(KEY_PHONE_NO, phoneNo.trim()).commit();
	}

	public String getIMSI() {
		return mPreferences.getString(KEY_IMSI, "");
	}

	public void saveIMSI(String imsi) {
		mPreferences.edit().putString(KEY_IMSI, imsi).commit();
	}

	/**
	 * This method checks for two dates are the same day to the specified time
	 * zone.
	 * 
	 * @param date1
	 *            the first date, must not be <code>null</code>
	 * @param date2
	 *            the second date, must not be <code>null</code>
	 * @param timeZone
	 *            time zone
	 * @return true if they represent the same day in the given time zone
	 * @throws IllegalArgumentException
	 *             if either date is <code>null</code>
	 */
	public static boolean isSameDay(Date date1, Date date2, TimeZone timeZone) {
		if (date1 == null || date2 == null) {
			throw new IllegalArgumentException("The date must not be null");
		}
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date1);
		// setTime comes first and setTimeZone keeps that instant while recomputing the calendar
		// fields in the given zone. The day compared is therefore the day in timeZone, not the
		// device zone. For example, 23:30 UTC falls on the next day in UTC+8.
		cal1.setTimeZone(timeZone);

		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(date2);
		cal2.setTimeZone(timeZone);

		return isSameDay(cal1, cal2);
	}

	/**
	 * <p>
	 * Checks if two calendars represent the same day ignoring time.
	 * </p>
	 * 
	 * @param cal1
	 *            the first calendar, not altered, must not be null
	 * @param cal2
	 *            the second calendar, not altered, must not be null
	 * @return true if they represent the same day
	 * @throws IllegalArgumentException
	 *             if either calendar is <code>null</code>
	 */
	public static boolean isSameDay(Calendar cal1, Calendar cal2) {
		if (cal1 == null || cal2 == null) {
			throw new IllegalArgumentException("The date must not be null");
		}
		// Era, year and day-of-year must all match. For example, 31 December and 1 January differ
		// in year, and day 100 of two different years also differs.
		return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1
				.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
	}

	/**
	 * Returns false when no apply date is saved or the argument is null. Otherwise it checks
	 * whether both fall on the same calendar day in timeZone.
	 */
	public boolean isApplyedByDate(Date date, TimeZone timeZone) {
		Date savedDate = getApplyDate();
		if (savedDate == null || date == null) {
			return false;
		} else {
			return isSameDay(savedDate, date, timeZone);
		}
	}

	public String getAppUpgradeUrl() {
		return mPreferences.getString(KEY_APP_UPGTADE_URL, "");
	}

	public boolean setAppUpgradeUrl(String upgradeUrl) {
		return mPreferences.edit().putString(KEY_APP_UPGTADE_URL, upgradeUrl).commit();
	}

	public boolean isEulaAccepted() {
		return mPreferences.getBoolean(KEY_EULA_ACCEPTED, false);
	}

	public boolean setEulaAccepted(boolean acceptd) {
		return mPreferences.edit().putBoolean(KEY_EULA_ACCEPTED, acceptd).commit();
	}

	/**
	 * The generic accessors below reach any key in the same store and return commit's success
	 * flag. Writing to a key used by a typed method overwrites that setting. Reading a key with a
	 * different type than it was written with throws ClassCastException.
	 */
	public boolean commitString(String key, String value) {
		return mPreferences.edit().putString(key, value).commit();
	}

	public String getString(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	public boolean commitLong(String key, long value) {
		return mPreferences.edit().putLong(key, value).commit();
	}

	public long getLong(String key, long defValue) {
		return mPreferences.getLong(key, defValue);
	}

	public boolean commitInt(String key, int value) {
		return mPreferences.edit().putInt(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return mPreferences.getInt(key, defValue);
	}

	public void setLanguageMode(String mode) {
		// Kept under a separate key from the locale, though both default to DEFAULT_LOCALE.
		mPreferences.edit().putString(LANGUAGE_MODE, mode).commit();
	}

	public String getLanguageMode() {
		return mPreferences.getString(LANGUAGE_MODE, DEFAULT_LOCALE);
	}

	public void setNewsHasUpdate(boolean flag) {
		mPreferences.edit().putBoolean(KEY_NEWS_HAVE_UPDATE, flag).commit();
	}

	public boolean isNewsHasUpdate() {
		return mPreferences.getBoolean(KEY_NEWS_HAVE_UPDATE, false);
	}

	public boolean savePreloadFlag(boolean preloadFlag) {
		return mPreferences.edit().putBoolean(KEY_PRELOAD, preloadFlag).commit();
	}

	public boolean getPreloadFlag() {
		boolean checkPreloadValue = mPreferences.getBoolean(KEY_PRELOAD, false);
		return checkPreloadValue;
	}

    public boolean saveFirstEnterMap(boolean flag) {
        return mPreferences.edit().putBoolean(KEY_FIRST_ENTER_MAP, flag).commit();
    }

    public boolean getFirstEnterMap() {
        boolean checkPreloadValue = mPreferences.getBoolean(KEY_FIRST_ENTER_MAP, true);
        return checkPreloadValue;
    }

	public void setBatchId(int id) {
		mPreferences.edit().putInt(KEY_BANNER_BATCH_ID, id).commit();
	}

	public int getBatchId() {
		// -1 is returned until a batch id has been stored.
		return mPreferences.getInt(KEY_BANNER_BATCH_ID, -1);
	}

	public void setRedownloadNewsFlag(boolean flag) {
	    mPreferences.edit().putBoolean(KEY_IS_NEED_TO_REDOWNLOAD_ERROR_NEWS, flag).commit();
	}

	public boolean isNeedToRedownloadErrorNews() {
		return mPreferences.getBoolean(KEY_IS_NEED_TO_REDOWNLOAD_ERROR_NEWS, false);
	}

	public long getLastUploadHotspotsIndex() {
	    return mPreferences.getLong(KEY_HOTSPOTS_LAST_UPLOAD_INDEX, -1);
	}
	
	public void setLastUploadHotspotsIndex(long lastUplaodIndex) {
	    // Read back by getLastUploadHotspotsIndex, which returns -1 until this has been called.
	    mPreferences.edit().putLong(KEY_HOTSPOTS_LAST_UPLOAD_INDEX, lastUplaodIndex).commit();
	}
	
	/**
	 * Whether to show the auto login prompt.
	 * @return always true
	 */
	public boolean isShowAutoLoginPrompt() {
		return true;
	}
}
