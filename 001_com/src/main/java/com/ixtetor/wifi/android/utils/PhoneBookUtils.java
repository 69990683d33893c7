/*
 * Reads country and displayed-SSID lookup data from the phone-book SQLite database that
 * ACNPhoneBookDb provides, and orders country lists for display. Each query method opens a
 * readable database, runs one query, copies the rows, and closes the cursor and the database. When
 * the database is null, a query method returns an empty list or "". sortCountry wraps the codes in
 * ACNDownloadInfo entries kept in instance fields, then fills in English names, sorts with
 * DownloadComparator, and swaps in names in the current language. The current language comes from
 * getLanguageCodeForCurrentLanguage, reached through the application object. Static helpers check
 * sqlite_master to see whether a table exists.
 */
package com.ixtetor.wifi.android.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.map.data.ACNDownloadInfo;
import com.ixtetor.wifi.android.map.data.DownloadComparator;
import com.ixtetor.wifi.database.ACNPhoneBookDb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class PhoneBookUtils {
    /**
     * Lazily created shared instance. The second null check inside the class lock stops a thread
     * that waited on the lock from replacing an instance another thread created meanwhile.
     */
    static PhoneBookUtils instance;

    private static final String DISPLAYED_SSID_TABLE = "DisplayedSSID";
    /**
     * Public, and also used as the join column between Countries and Customer in
     * getCountryCodeList.
     */
    public static final String PB_FIELD_COUNTRY_NAME = "CountryName";
    private static final String PB_FIELD_COUNTRY_CODE = "CountryCode";
    private static final String PB_FIELD_DISPLAY_SSID = "DisplaySSID";
    private static final String COUNTRIES_TABLE = "Countries";
    private static final String PB_FIELD_GROUP_ID = "GroupID";
    private static final String PB_FIELD_LANGUAGE = "Language";

    /**
     * Values matched against the Countries.Language column to pick which translation of a name a
     * row holds; getLanguageCodeForCurrentLanguage returns one of these three.
     */
    public static final String LANGUAGE_EN = "en";
    public static final String LANGUAGE_ZH_CN = "zh-Hans";
    public static final String LANGUAGE_ZH_TW = "zh-Hant";

    /**
     * Working state rebuilt on every sortCountry call. code2enName and code2localName read
     * downloadInfoList, so they only see entries after sortCountry has filled it.
     */
    List<String> countryNameList;
    List<ACNDownloadInfo> downloadInfoList;

    public static PhoneBookUtils getInstance() {
        if (instance == null) {
            synchronized (PhoneBookUtils.class) {
                if (instance == null) {
                    instance = new PhoneBookUtils();
                }
            }
        }
        return instance;
    }

    /*
     * Query the country codes from the phonebook(Countries)
     */
    public List<String> getCountryCodeList() {
        List<String> resultCountryCodeList = new ArrayList<String>();
        ACNPhoneBookDb helper = ACNPhoneBookDb.getInstance();
        SQLiteDatabase db = null;
        db = helper.getReadableDatabase();
        if (db != null) {
            // The inner join keeps only countries whose name also appears in Customer, and only
            // English rows. Grouping by code collapses duplicate join rows so each code appears
            // once. Rows are ordered by lowercase English name, and only column 0, the code, is
            // read below.
            String sqlCommand = "select " + COUNTRIES_TABLE + "."
                    + PB_FIELD_COUNTRY_CODE + "," + COUNTRIES_TABLE + "."
                    + PB_FIELD_COUNTRY_NAME + " from "
                    + COUNTRIES_TABLE
                    + " inner join "
                    + "Customer"
                    + " on "
                    + COUNTRIES_TABLE
                    + "."
                    + PB_FIELD_COUNTRY_NAME
                    + "="
                    + "Customer"
                    + "."
                    + PB_FIELD_COUNTRY_NAME
                    + " where "
                    + COUNTRIES_TABLE + "." + PB_FIELD_LANGUAGE
                    + "='"
                    + PhoneBookUtils.LANGUAGE_EN
                    + "'"
                    + " group by "
                    + COUNTRIES_TABLE
                    + "."
                    + PB_FIELD_COUNTRY_CODE
                    + "  order by lower(" + COUNTRIES_TABLE + "." + PB_FIELD_COUNTRY_NAME
                    + ")";
            Cursor cursor = db.rawQuery(sqlCommand, null);
            while (cursor.moveToNext()) {
                String getCountryCode = cursor.getString(0);
                resultCountryCodeList.add(getCountryCode);
            }
            cursor.close();
            db.close();
            return resultCountryCodeList;
        } else {
            return resultCountryCodeList;
        }
    }

    /*
     * Get the country name from the countryCode and language(Countries)
     */
    public String getCountryName(String countryCode, String language) {
        String countryName = "";
        ACNPhoneBookDb helper = ACNPhoneBookDb.getInstance();
        SQLiteDatabase db = null;
        db = helper.getReadableDatabase();
        if (db != null) {
            String[] column = new String[] {PB_FIELD_COUNTRY_NAME};
            // Both selection values are bound through ? placeholders; when no row matches, the
            // result stays "".
            Cursor cursor = db.query(COUNTRIES_TABLE, column, PB_FIELD_COUNTRY_CODE
                    + "=? AND " + PB_FIELD_LANGUAGE + "=?", new String[] {countryCode,
                    language}, null, null, null, null);
            // Only get one record
            if (cursor.moveToNext()) {
                countryName = cursor.getString(0);
            }
            cursor.close();
            db.close();
        }
        return countryName;
    }

    /*
     * Get the country code from the countryName
     */
    public String getCountryCode(String countryName) {
        String countryCode = "";
        ACNPhoneBookDb helper = ACNPhoneBookDb.getInstance();
        SQLiteDatabase db = null;
        db = helper.getReadableDatabase();
        if (db != null) {
            String[] column = new String[] {PB_FIELD_COUNTRY_CODE};
            // No Language filter is applied, so a name in any stored language can resolve to its
            // code; the first matching row wins, and no match leaves "".
            Cursor cursor = db.query(COUNTRIES_TABLE, column, PB_FIELD_COUNTRY_NAME + "=?",
                    new String[] {countryName},
                    null, null, null, null);
            // get one country name record
            if (cursor.moveToNext()) {
                countryCode = cursor.getString(0);
            }
            cursor.close();
            db.close();
        }
        return countryCode;
    }

    /*
     * Get the displayed SSID list for a specified country(display hotspots table)
     */
    public List<String> getDisplayedSsidList(String countryCode) {
        List<String> displayedSsidList = new ArrayList<String>();
        ACNPhoneBookDb helper = ACNPhoneBookDb.getInstance();
        SQLiteDatabase db = null;
        db = helper.getReadableDatabase();
        if (db != null) {
            String[] column = new String[] {PB_FIELD_DISPLAY_SSID};
            // Rows sort by GroupID first, then by DisplaySSID within a group; COLLATE NOCASE
            // applies only to the DisplaySSID term.
            String orderBy = PB_FIELD_GROUP_ID + "," + PB_FIELD_DISPLAY_SSID + " COLLATE NOCASE";
            Cursor cursor = db.query(DISPLAYED_SSID_TABLE, column, PB_FIELD_COUNTRY_CODE + "=?",
                    new String[] {countryCode}, null, null, orderBy, null);
            // get the displayed SSID list of a specified country code
            while (cursor.moveToNext()) {
                String displayedSsid = cursor.getString(0);
                displayedSsidList.add(displayedSsid);
            }
            cursor.close();
            db.close();
        }
        return displayedSsidList;
    }

    /**
     * sort the country code by language of phone current
     * 
     * @param listCountryCode
     * @return listCountryName
     */
    public List<String> sortCountry(List<String> listCountryCode) {
        // Both lists are replaced on each call, so the result of an earlier call is not reused.
        downloadInfoList = new ArrayList<ACNDownloadInfo>();
        countryNameList = new ArrayList<String>();
        ACNDownloadInfo downloadInfo;
        for (String countryCode : listCountryCode) {
            downloadInfo = new ACNDownloadInfo();
            downloadInfo.setCountry(countryCode);
            downloadInfoList.add(downloadInfo);
        }
        DownloadComparator downloadComparator = new DownloadComparator();
        // downloadInfoList was just created, so only the size test matters: an empty input returns
        // an empty list without touching the database.
        if (downloadInfoList != null && downloadInfoList.size() > 0) {
            // English names are set before sorting, so the comparator sees entries holding English
            // names; the local names replace them only after the order is fixed.
            code2enName();
            Collections.sort(downloadInfoList, downloadComparator);
            code2localName();

            // The returned list holds names, not codes, in sorted order; a code with no row for
            // the current language yields "" at its position.
            for (ACNDownloadInfo downloadInfoItem : downloadInfoList) {
                countryNameList.add(downloadInfoItem.getCountryName());
            }
        }
        return countryNameList;

    }

    /**
     * 
     * @Title: code2enName
     * @Description: convert country code to country name of the english
     */
    private void code2enName() {
        // Each entry costs one separate database open, query and close through getCountryName.
        for (ACNDownloadInfo downloadItem : downloadInfoList) {
            String country = downloadItem.getCountry();
            String cn = getCountryName(country,
                    PhoneBookUtils.LANGUAGE_EN);
            downloadItem.setCountryName(cn);
        }
    }

    /**
     * 
     * @Title: code2localName
     * @Description: convert country code to country name of the local language
     */
    private void code2localName() {
        // The language code comes from the application's PhoneBookUtils instance rather than this
        // one, and is one of en, zh-Hans or zh-Hant.
        String languageName = IxtetorWifiApplication.getApplication().getPhoneBookUtilsClass()
                .getLanguageCodeForCurrentLanguage();
        for (ACNDownloadInfo downloadItem : downloadInfoList) {
            String country = downloadItem.getCountry();
            String cn = getCountryName(country, languageName);
            downloadItem.setCountryName(cn);
        }
    }

    /**
     * Returns false when no readable database is available; otherwise it closes the database after
     * the check.
     */
    public static boolean isCountriesTableExistsForPhonebook() {
        SQLiteDatabase db = ACNPhoneBookDb.getInstance().getReadableDatabase();
        boolean isCountriesExist = false;
        if (db != null) {
            isCountriesExist = isTableExists(db, COUNTRIES_TABLE);
            db.close();
        }
        return isCountriesExist;
    }

    public static boolean isDisplaySsidTableExistsForPhonebook() {
        SQLiteDatabase db = ACNPhoneBookDb.getInstance().getReadableDatabase();
        boolean isDisplaySsidTableExists = false;
        if (db != null) {
            isDisplaySsidTableExists = isTableExists(db, DISPLAYED_SSID_TABLE);
            db.close();
        }
        return isDisplaySsidTableExists;
    }

    /**
     * A null name, or a null or closed database, gives false without querying.
     */
    private static boolean isTableExists(SQLiteDatabase db, String tableName) {
        if (tableName == null || db == null || !db.isOpen()) {
            return false;
        }
        // Counts sqlite_master entries of type table with the given name, with both values bound
        // as parameters.
        Cursor cursor = db.rawQuery(
                "SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
                new String[] {
                        "table", tableName
                });
        if (!cursor.moveToFirst()) {
            return false;
        }
        // A count of 1 gives true and 0 gives false.
        int count = cursor.getInt(0);
        cursor.close();
        if (count > 0)
            return true;
        else
            return false;
    }

    /**
     * Trace of the choice: language mode "0" with system language zh gives zh-Hant when the
     * country is TW and zh-Hans otherwise, so zh_HK gives zh-Hans. Mode "3" always gives zh-Hans
     * and mode "4" always gives zh-Hant, whatever the locale. Every other case gives en, including
     * mode "0" with a non-Chinese locale and a null mode, since equalsIgnoreCase(null) is false.
     */
    public String getLanguageCodeForCurrentLanguage() {
        String languageCodeReturn = LANGUAGE_EN;
        Locale locale = Locale.getDefault();
        final String language = locale.getLanguage();
        final String country = locale.getCountry();
        String languageMode = LocaleUtils.mSharedPreference.getLanguageMode();
        if ("0".equalsIgnoreCase(languageMode) && ("zh").equals(language)) {
            if ("TW".equals(country)) {
                languageCodeReturn = LANGUAGE_ZH_TW;
            } else {
                languageCodeReturn = LANGUAGE_ZH_CN;
            }
        } else if ("3".equalsIgnoreCase(languageMode)) {
            languageCodeReturn = LANGUAGE_ZH_CN;
        } else if ("4".equalsIgnoreCase(languageMode)) {
            languageCodeReturn = LANGUAGE_ZH_TW;
        } else {
            languageCodeReturn = LANGUAGE_EN;
        }
        return languageCodeReturn;
    }
}
