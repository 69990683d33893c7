/*
 * Reads and maintains the hotspot download catalogue kept in the roaming SQLite database from
 * ACNRoamingDb. That database holds three tables: HotspotDBList, listing downloadable country and
 * city packages; HotspotDBQueryList, which may be absent; and RegionRelation, which maps country
 * codes to localized country and city names. Rows become ACNDownloadInfo objects whose status
 * (AVAILABLE, UPDATE or DOWNLOADED) depends on which query produced them. Each database method
 * opens its own handle through getWritableDatabase, closes the cursor and handle it opened in a
 * finally block, and logs exceptions raised in its try block instead of throwing them. Several
 * city helpers call getCity, so one call can open and close the database more than once.
 */
package com.ixtetor.wifi.android.map.download;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.map.data.ACNDownloadInfo;
import com.ixtetor.wifi.android.map.data.DownloadType;
import com.ixtetor.wifi.database.ACNRoamingDb;
import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.ACNUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * hotspot data download management module Management data download
 * 
 */
public class ACNServerDownloadManager {
    private static final String TAG = ACNServerDownloadManager.class.getSimpleName();
    private static final String DATABASE_NAME = "roamingdb.dat";
    /**
     * Catalogue table of packages on offer; every lookup, update check and delete in this class
     * works on it.
     */
    private static final String TABLE_EXIST_DB_SERVER = "HotspotDBList";
    /**
     * Second catalogue table that may not exist in the database; it is read only after
     * checkTableExists finds it among the table names.
     */
    private static final String TABLE_NO_EXIST_DB_SERVER = "HotspotDBQueryList";
    /**
     * Mapping table between country codes, localized country names and localized city names; this
     * class only reads it.
     */
    private static final String TABLE_REGION_RELATION = "RegionRelation";
    // field_name
    public static String FIELD_ID = "ID";
    public static String FIELD_COUNTRY_CODE = "CountryCode";
    public static String FIELD_CITY = "City";
    public static String FIELD_FILE_SIZE = "FileSize";
    public static String FIELD_HOTSPOT_NUMBER = "HotspotNumber";
    public static String FIELD_VERSION = "Version";
    public static String FIELD_UPDATE_TIME = "UpdateTime";
    public static String FIELD_CHECKSUM = "Checksum";
    public static String FIELD_REMOTE_PATH = "RemotePath";
    public static String FIELD_COUNTRY_NAME = "CountryName";
    public static String FIELD_COUNTRY_NAME_LOCAL = "CountryNameLocal";
    public static String FIELD_CITY_ENG = "CityEng";
    public static String FIELD_CITY_LOCALIZED = "CityLocalized";
    /**
     * Single shared instance, created lazily by getInstance.
     */
    static ACNServerDownloadManager instance;
    /**
     * Country and city name arrays searched by getCountrySelectedIndex and getCitySelectedIndex;
     * nothing in this class assigns them, so they must be set from elsewhere in the package before
     * those methods run.
     */
    String[] countrys;
    String[] citys;

    /**
     * Private so that instances come only from getInstance.
     */
    private ACNServerDownloadManager() {
    }

    /**
     * Returns the single instance, creating it on first use; the second null check inside the
     * class lock keeps two threads that both saw null from creating two instances.
     */
    public static ACNServerDownloadManager getInstance() {
        if (instance == null) {
            synchronized (ACNServerDownloadManager.class) {
                if (instance == null) {
                    instance = new ACNServerDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Lists HotspotDBList packages whose country code contains the given text, ignoring case.
     * Example: "us" binds "%us%", so codes such as "US" and "AUS" both match. Rows are ordered by
     * City descending and all marked AVAILABLE. A null country fails inside the try and yields the
     * empty list; null is returned only when no handle is obtained.
     */
    public List<ACNDownloadInfo> getDownloadListByCountry(String country) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        List<ACNDownloadInfo> list = new ArrayList<ACNDownloadInfo>();
        try {
            database = ACNRoamingDb.getInstance().getWritableDatabase();
            if (database != null) {
                String[] columns = new String[] {
                        FIELD_ID, FIELD_COUNTRY_CODE, FIELD_CITY, FIELD_FILE_SIZE, FIELD_HOTSPOT_NUMBER,
                        FIELD_VERSION, FIELD_UPDATE_TIME, FIELD_CHECKSUM, FIELD_REMOTE_PATH
                };
                String selection = "lower(" + FIELD_COUNTRY_CODE + ") like ?";
                String[] selectionArgs = new String[] { "%" + country.toLowerCase() + "%" };
                String order = FIELD_CITY + " desc";
                cursor = database.query(TABLE_EXIST_DB_SERVER, columns, selection, selectionArgs, null, null,
                        order);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ACNDownloadInfo serverInfo = new ACNDownloadInfo();
                        serverInfo.setId(cursor.getInt(cursor.getColumnIndex(FIELD_ID)));
                        serverInfo.setCountry(cursor.getString(cursor.getColumnIndex(FIELD_COUNTRY_CODE)));
                        serverInfo.setCity(cursor.getString(cursor.getColumnIndex(FIELD_CITY)));
                        serverInfo.setServerSize(cursor.getString(cursor.getColumnIndex(FIELD_FILE_SIZE)));
                        serverInfo.setServerVersion(cursor.getString(cursor.getColumnIndex(FIELD_VERSION)));
                        serverInfo.setServerTime(cursor.getString(cursor.getColumnIndex(FIELD_UPDATE_TIME)));
                        serverInfo.setHotspotNum(cursor.getString(cursor.getColumnIndex(FIELD_HOTSPOT_NUMBER)));
                        serverInfo.setServerPath(cursor.getString(cursor.getColumnIndex(FIELD_REMOTE_PATH)));
                        serverInfo.setCheckSum(cursor.getString(cursor.getColumnIndex(FIELD_CHECKSUM)));
                        serverInfo.setStatus(DownloadType.AVAILABLE.name());
                        list.add(serverInfo);
                    }
                }
                // The return value is fixed here; the finally block still closes the cursor and
                // the database before the caller receives it.
                return list;
            }
        } catch (SQLException e) {
            ACNLog.e(TAG, e);
            return list;
        } catch (Exception e) {
            ACNLog.e(TAG, e);
            return list;
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                if (database != null) {
                    database.close();
                }
            } catch (SQLException e) {
                ACNLog.e(TAG, e);
            } catch (Exception e) {
                ACNLog.e(TAG, e);
            }
        }
        // Reached only when getWritableDatabase returned null.
        return null;
    }

    /**
     * Concatenates both catalogue lists, HotspotDBList rows first, then HotspotDBQueryList rows;
     * both come from queryDownloadInfoList, so every entry carries status AVAILABLE and the source
     * table cannot be told from the status.
     */
    public List<ACNDownloadInfo> getServerDownloadList() {
        List<ACNDownloadInfo> list1 = getServerAvailableDownloadList();
        List<ACNDownloadInfo> list2 = getServerNoAvailableDownloadList();
        List<ACNDownloadInfo> list = new ArrayList<ACNDownloadInfo>();
        list.addAll(list1);
        list.addAll(list2);
        return list;
    }

    public List<ACNDownloadInfo> getServerAvailableDownloadList() {
        return queryDownloadInfoList(TABLE_EXIST_DB_SERVER);
    }

    /**
     * Returns an empty list without querying when HotspotDBQueryList is absent, so the query never
     * runs against a missing table; the existence check and the query each open and close their
     * own handle.
     */
    public List<ACNDownloadInfo> getServerNoAvailableDownloadList() {
        List<ACNDownloadInfo> list = new ArrayList<ACNDownloadInfo>();
        if (checkTableExists()) {
            list = queryDownloadInfoList(TABLE_NO_EXIST_DB_SERVER);
        }
        return list;
    }

    /**
     * Looks for a HotspotDBList row for the same country, and city when the city filter is
     * applied, whose Version is greater than info's local version. The first such row comes back
     * marked UPDATE. The result is null when none matches, no handle is obtained or a query error
     * is logged.
     */
    public ACNDownloadInfo isLocalUpdate(ACNDownloadInfo info) {
        ACNDownloadInfo result = null;
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = ACNRoamingDb.getInstance().getWritableDatabase();
            if (database != null) {
                String country = info.getCountry();
                String city = info.getCity();
                String version = info.getLocalVersion();

                // SQL text and bound arguments are built side by side so each ? receives its value
                // in order; String.valueOf turns a null country into the text "null" rather than
                // SQL NULL.
                List<String> args = new ArrayList<String>();
                StringBuffer sql = new StringBuffer();
                sql.append("select * from " + TABLE_EXIST_DB_SERVER);
                sql.append(" where ");
                sql.append(FIELD_COUNTRY_CODE + " = ?");
                args.add(String.valueOf(country));
                // When this condition holds, the City filter is appended, compared through upper()
                // on both sides so case does not matter.
                if (!ACNUtility.isStringEmptyOrNull(city) || !city.equals(ACNLocalDownloadManager.CITY_OTHERS)
                        || !city.equals(ACNLocalDownloadManager.CITY_ALL)) {
                    sql.append(" and upper(" + FIELD_CITY + ") = upper(?)");
                    args.add(String.valueOf(city));
                }

                // SQLite compares Version against the bound text using its rules for the column's
                // type affinity, so the column's declared type decides whether the comparison is
                // numeric or textual.
                sql.append(" and " + FIELD_VERSION + " > ?");
                args.add(String.valueOf(version));
                cursor = database.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
                // Only the first matching row is read; the query has no ORDER BY, so with several
                // matches SQLite decides which row comes first.
                if (cursor != null && cursor.moveToNext()) {
                    result = new ACNDownloadInfo();
                    result.setId(cursor.getInt(cursor.getColumnIndex(FIELD_ID)));
                    result.setCountry(cursor.getString(cursor.getColumnIndex(FIELD_COUNTRY_CODE)));
                    result.setCity(cursor.getString(cursor.getColumnIndex(FIELD_CITY)));
                    result.setServerSize(cursor.getString(cursor.getColumnIndex(FIELD_FILE_SIZE)));
                    result.setServerVersion(cursor.getString(cursor.getColumnIndex(FIELD_VERSION)));
                    result.setServerTime(cursor.getString(cursor.getColumnIndex(FIELD_UPDATE_TIME)));
                    result.setHotspotNum(cursor.getString(cursor.getColumnIndex(FIELD_HOTSPOT_NUMBER)));
                    result.setServerPath(cursor.getString(cursor.getColumnIndex(FIELD_REMOTE_PATH)));
                    result.setCheckSum(cursor.getString(cursor.getColumnIndex(FIELD_CHECKSUM)));
                    result.setStatus(DownloadType.UPDATE.name());

                }
                return result;
            }
        } catch (SQLException e) {
            ACNLog.e(TAG, e);
        } catch (Exception e) {
            ACNLog.e(TAG, e);
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                if (database != null) {
                    database.close();
                }
            } catch (SQLException e) {
                ACNLog.e(TAG, e);
            } catch (Exception e) {
                ACNLog.e(TAG, e);
            }
        }
        return result;
    }

    /**
     * Same lookup as isLocalUpdate without the version condition: returns the first HotspotDBList
     * row for the country, and city when filtered, marked DOWNLOADED, or null when none matches,
     * no handle is obtained or an error is logged.
     */
    public ACNDownloadInfo isLocalExist(ACNDownloadInfo info) {
        ACNDownloadInfo result = null;
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = ACNRoamingDb.getInstance().getWritableDatabase();
            if (database != null) {
                String country = info.getCountry();
                String city = info.getCity();

                List<String> args = new ArrayList<String>();
                StringBuffer sql = new StringBuffer();
                sql.append("select * from " + TABLE_EXIST_DB_SERVER);
                sql.append(" where ");
                sql.append(FIELD_COUNTRY_CODE + " = ?");
                args.add(String.valueOf(country));
                if (!ACNUtility.isStringEmptyOrNull(city) || !city.equals(ACNLocalDownloadManager.CITY_OTHERS)
                        || !city.equals(ACNLocalDownloadManager.CITY_ALL)) {
                    sql.append(" and upper(" + FIELD_CITY + ") = upper(?)");
                    args.add(String.valueOf(city));
                }

                cursor = database.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
                if (cursor != null && cursor.moveToNext()) {
                    result = new ACNDownloadInfo();
                    result.setId(cursor.getInt(cursor.getColumnIndex(FIELD_ID)));
                    result.setCountry(cursor.getString(cursor.getColumnIndex(FIELD_COUNTRY_CODE)));
                    result.setCity(cursor.getString(cursor.getColumnIndex(FIELD_CITY)));
                    result.setServerSize(cursor.getString(cursor.getColumnIndex(FIELD_FILE_SIZE)));
                    result.setServerVersion(cursor.getString(cursor.getColumnIndex(FIELD_VERSION)));
                    result.setServerTime(cursor.getString(cursor.getColumnIndex(FIELD_UPDATE_TIME)));
                    result.setHotspotNum(cursor.getString(cursor.getColumnIndex(FIELD_HOTSPOT_NUMBER)));
                    result.setServerPath(cursor.getString(cursor.getColumnIndex(FIELD_REMOTE_PATH)));
                    result.setCheckSum(cursor.getString(cursor.getColumnIndex(FIELD_CHECKSUM)));
                    result.setStatus(DownloadType.DOWNLOADED.name());

                }
                return result;
            }
        } catch (SQLException e) {
            ACNLog.e(TAG, e);
        } catch (Exception e) {
            ACNLog.e(TAG, e);
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                if (database != null) {
                    database.close();
                }
            } catch (SQLException e) {
                ACNLog.e(TAG, e);
            } catch (Exception e) {
                ACNLog.e(TAG, e);
            }
        }
        return result;
    }

    /**
     * Deletes the HotspotDBList row with the given ID; the int is concatenated into the SQL, which
     * needs no quoting. Returns true whenever execSQL completes, even if no row had that ID, and
     * false when no handle is obtained or an exception is logged.
     */
    public boolean deleteDownloadAvailableById(int id) {
        SQLiteDatabase database = null;
        boolean isSuccess = false;
        try {
            database = ACNRoamingDb.getInstance().getWritableDatabase();
            if (database != null) {

                StringBuffer sql = new StringBuffer();
                sql.append("delete from " + TABLE_EXIST_DB_SERVER);
                sql.append(" where ");
                sql.append(FIELD_ID + " = " + id);

                database.execSQL(sql.toString());
                isSuccess = true;
            }
        } catch (NullPointerException e) {
            ACNLog.e(TAG, e);
        } catch (Exception e) {
            ACNLog.e(TAG, e);
        } finally {
            try {
                if (database != null) {
                    database.close();
                }
            } catch (SQLException e) {
                ACNLog.e(TAG, e);
            } catch (Exception e) {
                ACNLog.e(TAG, e);
            }
        }
        return isSuccess;
    }

    /**
     * Deletes HotspotDBList rows for a country, narrowed to one city compared case-insensitively
     * when city is non-null. Example: ("FR", null) removes every FR row, while ("FR", "paris")
     * removes only rows whose City is Paris in any case. Returns true when execSQL completes,
     * whatever the number of rows removed.
     */
    public boolean deleteDownloadAvailableByCountryCity(String country, String city) {
        SQLiteDatabase database = null;
        boolean isSuccess = false;
        try {
            database = ACNRoamingDb.getInstance().getWritableDatabase();
            if (database != null) {

                List<Object> args = new ArrayList<Object>();
                StringBuffer sql = new StringBuffer();
                sql.append("delete from " + TABLE_EXIST_DB_SERVER);
                sql.append(" where ");
                sql.append(FIELD_COUNTRY_CODE + " = ?");
                args.add(String.valueOf(country));
                if (city != null) {
                    sql.append(" and upper(" + FIELD_CITY + ") = upper(?)");
                    args.add(city);
                }
                database.execSQL(sql.toString(), args.toArray());
                isSuccess = true;
            }
        } catch (NullPointerException e) {
            ACNLog.e(TAG, e);
        } catch (Exception e) {
            ACNLog.e(TAG, e);
        } finally {
            try {
                if (database != null) {
                    database.close();
                }
            } catch (SQLException e) {
                ACNLog.e(TAG, e);
            } catch (Exception e) {
                ACNLog.e(TAG, e);
            }
        }
        return isSuccess;
    }

    /**
     * Maps each country code to a localized country name, one query per code, keeping the first
     * distinct name found. A code without a match adds nothing, so the result can be shorter than
     * the input and positions need not line up: ["US", "XX", "FR"] with no XX row gives two names.
     * Null input returns null; an exception returns the names gathered so far.
     */
    public List<String> countryCode2CountryName(List<String> countryCodes) {
        if(countryCodes == null){
            return null;
        }
        SQLiteDatabase database = null;
        Cursor cursor = null;
        String countryName = null;
        List<String> list = new ArrayList<String>();
        try {
            database = ACNRoamingDb.getInstance().getWritableDatabase();
            if (database != null) {
                int length = countryCodes.size();
                for (int i = 0; i < length; i++) {
                    String countryCode = countryCodes.get(i);
                    StringBuffer sql = new StringBuffer();
                    sql.append("select distinct(" + FIELD_COUNTRY_NAME_LOCAL + ")");
                    sql.append(" from " + TABLE_REGION_RELATION);
                    sql.append(" where ");
                    sql.append(FIELD_COUNTRY_CODE + " = ?");

                    // The previous iteration's cursor is closed before being replaced; the last
                    // one is closed in the finally block.
                    if (cursor != null) {
                        cursor.close();
                    }
                    cursor = database.rawQuery(sql.toString(), new String[] { String.valueOf(countryCode) });
                    if (cursor != null && cursor.moveToNext()) {
                        countryName = cursor.getString(0);
                        list.add(countryName);
                    }
                }
                return list;
            }
        } catch (SQLException e) {
            ACNLog.e(TAG, e);
            return list;
        } catch (Exception e) {
            ACNLog.e(TAG, e);
            return list;
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                if (database != null) {
                    database.close();
                }
            } catch (SQLException e) {
                ACNLog.e(TAG, e);
            } catch (Exception e) {
                ACNLog.e(TAG, e);
            }
        }
        // Reached only when no database handle was obtained.
        return null;
    }

    /**
     * Returns the first localized country name for the code, or null when there is none, no handle
     * is obtained or an error is logged; a null code binds the text "null".
     */
    public String countryCode2CountryName(String countryCode) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        String countryName = null;
        try {
            database = ACNRoamingDb.getInstance().getWritableDatabase();
            if (database != null) {
                StringBuffer sql = new StringBuffer();
                sql.append("select distinct(" + FIELD_COUNTRY_NAME_LOCAL + ")");
                sql.append(" from " + TABLE_REGION_RELATION);
                sql.append(" where ");
                sql.append(FIELD_COUNTRY_CODE + " = ?");
                cursor = database.rawQuery(sql.toString(), new String[] { String.valueOf(countryCode) });
                if (cursor != null && cursor.moveToNext()) {
                    countryName = cursor.getString(0);
                }
                return countryName;
            }
        } catch (SQLException e) {
            ACNLog.e(TAG, e);
        } catch (Exception e) {
            ACNLog.e(TAG, e);
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                if (database != null) {
                    database.close();
                }
            } catch (SQLException e) {
                ACNLog.e(TAG, e);
            } catch (Exception e) {
                ACNLog.e(TAG, e);
            }
        }
        return null;
    }

    /**
     * Reverse of countryCode2CountryName. The name is matched to CountryNameLocal with plain =,
     * which SQLite treats as case-sensitive unless the column declares another collation. Returns
     * the first matching code, or null.
     */
    public String countryName2CountryCode(String countryName) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        String countryCode = null;
        try {
            database = ACNRoamingDb.getInstance().getWritableDatabase();
            if (database != null) {
                StringBuffer sql = new StringBuffer();
                sql.append("select distinct(" + FIELD_COUNTRY_CODE + ")");
                sql.append(" from " + TABLE_REGION_RELATION);
                sql.append(" where ");
                sql.append(FIELD_COUNTRY_NAME_LOCAL + " = ?");
                cursor = database.rawQuery(sql.toString(), new String[] { String.valueOf(countryName) });
                if (cursor != null && cursor.moveToNext()) {
                    countryCode = cursor.getString(0);
                }
                return countryCode;
            }
        } catch (SQLException e) {
            ACNLog.e(TAG, e);
        } catch (Exception e) {
            ACNLog.e(TAG, e);
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                if (database != null) {
                    database.close();
                }
            } catch (SQLException e) {
                ACNLog.e(TAG, e);
            } catch (Exception e) {
                ACNLog.e(TAG, e);
            }
        }
        return null;
    }

    // data server db list
    public List<String> getCity(String country){
        // Collects the distinct HotspotDBList City values for a country in ascending order; this
        // list decides which cities have their own package and is reused by cityCode2CityName and
        // getCityOthersList. Returns an empty list when nothing matches or on error, and null only
        // when no handle is obtained.
        SQLiteDatabase database = null;
        Cursor cursor = null;
        List<String> list = new ArrayList<String>();
        try {
            database = ACNRoamingDb.getInstance().getWritableDatabase();
            if (database != null) {
                String sql = "select distinct(" + FIELD_CITY + ") from " + TABLE_EXIST_DB_SERVER + " where "
                        + FIELD_COUNTRY_CODE + " = ? order by " + FIELD_CITY + " ";
                cursor = database.rawQuery(sql, new String[] { String.valueOf(country) });
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String city = cursor.getString(0);
                        list.add(city);
                    }
                } else {
                    // Logged for diagnosis only; the empty list is still returned.
                    ACNLog.d(TAG, sql + "------null");
                }
                return list;
            }
        } catch (SQLException e) {
            ACNLog.e(TAG, e);
            return list;
        } catch (Exception e) {
            ACNLog.e(TAG, e);
            return list;
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                if (database != null) {
                    database.close();
                }
            } catch (SQLException e) {
                ACNLog.e(TAG, e);
            } catch (Exception e) {
                ACNLog.e(TAG, e);
            }
        }

        return null;
    }
    /**
     * Expands requested city codes into a sorted, duplicate-free list of localized city names for
     * a country. The CITY_ALL marker adds every localized city of the country from RegionRelation.
     * The CITY_OTHERS marker adds those cities without their own HotspotDBList entry. Any other
     * code adds the plain non-marker codes. Returns null for an empty country code, a null code
     * list or no handle.
     */
    public List<String> cityCode2CityName(String countryCode, List<String> cityCodes) {
        if (TextUtils.isEmpty(countryCode) || cityCodes == null) {
            return null;
        }
        SQLiteDatabase database = null;
        Cursor cursor = null;
        // cityListAll and cityListOthers start as the same RegionRelation cities; cityListOthers
        // is reduced below, and cityListSingle holds the requested codes that are not markers.
        List<String> cityListAll = new ArrayList<String>();
        List<String> cityListOthers = new ArrayList<String>();
        List<String> cityListSingle = new ArrayList<String>();
        List<String> cityList = new ArrayList<String>();
        try {
            database = ACNRoamingDb.getInstance().getWritableDatabase();
            if (database != null) {
                StringBuffer sql = new StringBuffer();
                sql.append("select distinct(" + FIELD_CITY_LOCALIZED + ")");
                sql.append(" from " + TABLE_REGION_RELATION);
                sql.append(" where ");
                sql.append("upper(" + FIELD_COUNTRY_CODE + ") = upper(?)");
                cursor = database.rawQuery(sql.toString(), new String[] { countryCode });
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String cityCode = cursor.getString(0);
                        cityListAll.add(cityCode);
                        cityListOthers.add(cityCode);
                    }
                }
                // Removes from cityListOthers each city that HotspotDBList lists by name, skipping
                // the two markers. Removal uses equals, so it only takes effect where City holds
                // exactly the same string as CityLocalized. getCity opens and closes its own
                // handle before this method has closed the one it opened.
                List<String> list = getCity(countryCode);
                for (String city : list) {
                    if (ACNLocalDownloadManager.CITY_ALL.equals(city)
                            || ACNLocalDownloadManager.CITY_OTHERS.equals(city)) {
                        continue;
                    }
                    cityListOthers.remove(city);
                }

                for (String cityCodeSub : cityCodes) {
                    if (ACNLocalDownloadManager.CITY_OTHERS.equals(cityCodeSub)
                            || ACNLocalDownloadManager.CITY_ALL.equals(cityCodeSub)) {
                        continue;
                    }
                    cityListSingle.add(cityCodeSub);
                }

                if (!cityList.isEmpty()) {
                    cityList.clear();
                }
                // Worked example: RegionRelation gives Lyon, Nice, Paris; HotspotDBList lists
                // Paris and the CITY_OTHERS marker; the request is [CITY_OTHERS, "Paris"]. Others
                // becomes [Lyon, Nice] and single becomes [Paris], so the loop adds Lyon, Nice,
                // then Paris. Each non-marker code adds all of cityListSingle, so duplicates arise
                // and are removed below.
                for (String cityCodeSub : cityCodes) {
                    if (ACNLocalDownloadManager.CITY_ALL.equals(cityCodeSub)) {
                        cityList.addAll(cityListAll);
                        continue;
                    }
                    if (ACNLocalDownloadManager.CITY_OTHERS.equals(cityCodeSub)) {
                        cityList.addAll(cityListOthers);
                    }
                    if (!ACNLocalDownloadManager.CITY_OTHERS.equals(cityCodeSub)) {
                        cityList.addAll(cityListSingle);
                    }
                }
            } else {
                return null;
            }
        } catch (SQLException e) {
            ACNLog.e(TAG, e);
        } catch (Exception e) {
            ACNLog.e(TAG, e);
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                if (database != null) {
                    database.close();
                }
            } catch (SQLException e) {
                ACNLog.e(TAG, e);
            } catch (Exception e) {
                ACNLog.e(TAG, e);
            }
        }
        // remove duplicates and sort
        Set<String> letterSet = new HashSet<String>();
        // This step also runs after a logged exception, so whatever was gathered before the
        // failure is still deduplicated and sorted; the HashSet discards insertion order.
        letterSet.addAll(cityList);
        cityList.clear();
        cityList.addAll(letterSet);
        // Sorting uses String.compareTo, so uppercase letters order before lowercase and accented
        // names after plain ASCII ones.
        Collections.sort(cityList);
        return cityList;
    }

    /**
     * Computes the same CITY_OTHERS set as cityCode2CityName on its own: the country's localized
     * RegionRelation cities minus those HotspotDBList lists by name. It never returns null; with
     * no handle or after an error, it returns the list built so far, possibly empty.
     */
    public List<String> getCityOthersList(String countryCode) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        List<String> cityListOthers = new ArrayList<String>();
        try {
            database = ACNRoamingDb.getInstance().getWritableDatabase();
            if (database != null) {
                StringBuffer sql = new StringBuffer();
                sql.append("select distinct(" + FIELD_CITY_LOCALIZED + ")");
                sql.append(" from " + TABLE_REGION_RELATION);
                sql.append(" where ");
                sql.append("upper(" + FIELD_COUNTRY_CODE + ") = upper(?)");
                cursor = database.rawQuery(sql.toString(), new String[] { String.valueOf(countryCode) });
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String cityCode = cursor.getString(0);
                        cityListOthers.add(cityCode);
                    }
                }
                List<String> list = getCity(countryCode);
                for (String city : list) {
                    if (ACNLocalDownloadManager.CITY_ALL.equals(city)
                            || ACNLocalDownloadManager.CITY_OTHERS.equals(city)) {
                        continue;
                    }
                    cityListOthers.remove(city);
                }
                return cityListOthers;
            }
        } catch (SQLException e) {
            ACNLog.e(TAG, e);
        } catch (Exception e) {
            ACNLog.e(TAG, e);
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                if (database != null) {
                    database.close();
                }
            } catch (SQLException e) {
                ACNLog.e(TAG, e);
            } catch (Exception e) {
                ACNLog.e(TAG, e);
            }
        }
        return cityListOthers;
    }

    /**
     * Maps a city name to the code used in the catalogue. The city list comes from the local
     * download manager's getCity, not this database; the handle opened here only decides between a
     * result and null. The code starts as CITY_OTHERS; a CITY_ALL entry sets CITY_ALL and an entry
     * equal to cityName sets that name, the later entry winning. Example: [CITY_ALL, "Paris"] with
     * "Paris" gives "Paris", but ["Paris", CITY_ALL] gives CITY_ALL.
     */
    public String cityName2CityCode(String countryCode, String cityName) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        String cityCode = ACNLocalDownloadManager.CITY_OTHERS;
        try {
            database = ACNRoamingDb.getInstance().getWritableDatabase();
            if (database != null) {
                List<String> list = IxtetorWifiApplication.getApplication().getLocalDownloadManagerClass()
                        .getCity(countryCode);
                for (String city : list) {
                    if (ACNLocalDownloadManager.CITY_ALL.equals(city)) {
                        cityCode = ACNLocalDownloadManager.CITY_ALL;
                        continue;
                    }
                    if (cityName.equals(city)) {
                        cityCode = city;
                    }
                }
                return cityCode;
            } else {
                return null;
            }
        } catch (SQLException e) {
            ACNLog.e(TAG, e);
        } catch (Exception e) {
            ACNLog.e(TAG, e);
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                if (database != null) {
                    database.close();
                }
            } catch (SQLException e) {
                ACNLog.e(TAG, e);
            } catch (Exception e) {
                ACNLog.e(TAG, e);
            }
        }
        return cityCode;
    }

    /**
     * Returns the index of the last countrys entry equal to name, or -1 when
     * ACNUtility.isStringEmptyOrNull(name) holds or nothing matches.
     */
    public int getCountrySelectedIndex(String name) {
        int selectIndex = -1;
        for (int i = 0; i < countrys.length; i++) {
            if (!ACNUtility.isStringEmptyOrNull(name) && name.equals(countrys[i])) {
                selectIndex = i;
            }
        }
        return selectIndex;
    }

    /**
     * Like getCountrySelectedIndex but over citys, with a default of 0, so an unmatched or empty
     * city selects the first position instead of reporting no match.
     */
    public int getCitySelectedIndex(String city) {
        int selectIndex = 0;
        for (int i = 0; i < citys.length; i++) {
            if (!ACNUtility.isStringEmptyOrNull(city) && city.equals(citys[i])) {
                selectIndex = i;
            }
        }
        return selectIndex;
    }


    // get list for database
    private List<ACNDownloadInfo> queryDownloadInfoList(String table) {
        // Reads every row of the given table, ordered by country code then city, and maps each to
        // an ACNDownloadInfo marked AVAILABLE. The table name goes into the SQL unbound, and
        // callers here pass only the two catalogue table constants. Returns null only when no
        // handle is obtained; an error returns the rows read so far.
        SQLiteDatabase database = null;
        Cursor cursor = null;
        List<ACNDownloadInfo> list = new ArrayList<ACNDownloadInfo>();
        try {
            database = ACNRoamingDb.getInstance().getWritableDatabase();
            if (database != null) {
                String[] columns = new String[] {
                        FIELD_ID, FIELD_COUNTRY_CODE, FIELD_CITY, FIELD_FILE_SIZE, FIELD_HOTSPOT_NUMBER,
                        FIELD_VERSION, FIELD_UPDATE_TIME, FIELD_CHECKSUM, FIELD_REMOTE_PATH
                };
                cursor = database.query(table, columns, null, null, null, null, FIELD_COUNTRY_CODE + "," + FIELD_CITY);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ACNDownloadInfo serverInfo = new ACNDownloadInfo();
                        serverInfo.setId(cursor.getInt(cursor.getColumnIndex(FIELD_ID)));
                        serverInfo.setCountry(cursor.getString(cursor.getColumnIndex(FIELD_COUNTRY_CODE)));
                        serverInfo.setCity(cursor.getString(cursor.getColumnIndex(FIELD_CITY)));
                        serverInfo.setServerSize(cursor.getString(cursor.getColumnIndex(FIELD_FILE_SIZE)));
                        serverInfo.setServerVersion(cursor.getString(cursor.getColumnIndex(FIELD_VERSION)));
                        serverInfo.setServerTime(cursor.getString(cursor.getColumnIndex(FIELD_UPDATE_TIME)));
                        serverInfo.setHotspotNum(cursor.getString(cursor.getColumnIndex(FIELD_HOTSPOT_NUMBER)));
                        serverInfo.setServerPath(cursor.getString(cursor.getColumnIndex(FIELD_REMOTE_PATH)));
                        serverInfo.setCheckSum(cursor.getString(cursor.getColumnIndex(FIELD_CHECKSUM)));
                        serverInfo.setStatus(DownloadType.AVAILABLE.name());
                        list.add(serverInfo);
                    }
                }
                return list;
            }
        } catch (SQLException e) {
            ACNLog.e(TAG, e);
            return list;
        } catch (Exception e) {
            ACNLog.e(TAG, e);
            return list;
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                if (database != null) {
                    database.close();
                }
            } catch (SQLException e) {
                ACNLog.e(TAG, e);
            } catch (Exception e) {
                ACNLog.e(TAG, e);
            }
        }
        // Reached only when no database handle was obtained.
        return null;
    }

    // check TABLE_NO_EXIST_DB_SERVER exists
    private boolean checkTableExists() {
        // True when any table name equals HotspotDBQueryList exactly, case included.
        boolean result = false;
        List<String> list = getTableList();
        for (String table : list) {
            if (TABLE_NO_EXIST_DB_SERVER.equals(table)) {
                result = true;
            }
        }
        return result;
    }

    // get table list from server db
    private List<String> getTableList() {
        // Lists the names of all tables recorded in sqlite_master, SQLite's own catalogue, which
        // can include internal tables besides the ones used here.
        SQLiteDatabase database = null;
        Cursor cursor = null;
        List<String> list = new ArrayList<String>();
        try {
            database = ACNRoamingDb.getInstance().getWritableDatabase();
            if (database != null) {
                String sql = "SELECT name FROM sqlite_master WHERE type='table'";
                cursor = database.rawQuery(sql, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String name = cursor.getString(cursor.getColumnIndex("name"));
                        list.add(name);
                    }
                }
                return list;
            }
        } catch (SQLException e) {
            ACNLog.e(TAG, e);
            return list;
        } catch (Exception e) {
            ACNLog.e(TAG, e);
            return list;
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                if (database != null) {
                    database.close();
                }
            } catch (SQLException e) {
                ACNLog.e(TAG, e);
            } catch (Exception e) {
                ACNLog.e(TAG, e);
            }
        }
        // Reached only when no database handle was obtained.
        return null;
    }
}
