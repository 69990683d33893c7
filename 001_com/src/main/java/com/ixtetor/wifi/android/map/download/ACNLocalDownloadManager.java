/*
 * Keeps a local record of downloaded hotspot data sets and of the geographic bounding boxes of the
 * database files they came in, stored in two tables of the SQLite database returned by
 * ACNRoamingDbD. Download rows are found by country code plus an optional city: country is
 * compared exactly and city case-insensitively for updates, deletes and existence checks, while
 * the lookup queries use lower-cased substring matches. Scope rows are keyed by database file
 * name, and getDatabaseNameByLocation asks which stored boxes strictly contain a
 * latitude/longitude point. Each public method fetches a writable database, runs its statement,
 * and closes cursor and database in a finally block; errors are logged, not thrown. Callers reach
 * the single lazily created instance through getInstance.
 */
package com.ixtetor.wifi.android.map.download;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixtetor.wifi.android.map.data.ACNDatabaseScopeInfo;
import com.ixtetor.wifi.android.map.data.ACNDownloadInfo;
import com.ixtetor.wifi.android.map.data.DownloadType;
import com.ixtetor.wifi.database.ACNRoamingDbD;
import com.ixtetor.wifi.utility.ACNLog;

import java.util.ArrayList;
import java.util.List;

public class ACNLocalDownloadManager {
    /**
     * Log tag passed to every ACNLog call in this class.
     */
    private static String TAG = ACNLocalDownloadManager.class.getSimpleName();
    /**
     * Table holding one row per downloaded country or country/city data set; every download-list
     * query, update and delete in this class targets it.
     */
    private static final String TABLE_HOTSPOT_LOCAL = "HotspotDBLocalList";
    /**
     * Table holding one bounding box per database file name, read by getDatabaseNameByLocation to
     * pick the files covering a point.
     */
    private static final String TABLE_SCOPE_DATABASE = "ScopeOfDatabase";
    public static final String DATABASE_NAME = "roamingdbd.dat";
    /**
     * Column names shared by the queries below; the bound and file-name columns belong to
     * TABLE_SCOPE_DATABASE, the rest to TABLE_HOTSPOT_LOCAL.
     */
    public static String FIELD_ID = "ID";
    public static String FIELD_COUNTRY_CODE = "CountryCode";
    public static String FIELD_CITY = "City";
    public static String FIELD_FILE_SIZE = "FileSize";
    public static String FIELD_HOTSPOT_NUMBER = "HotspotNumber";
    public static String FIELD_VERSION = "Version";
    public static String FIELD_DOWNLOAD_TIME = "DownloadTime";
    public static String FIELD_CHECKSUM = "Checksum";
    public static String FIELD_STATE = "State";
    public static String FIELD_LOCAL_PATH = "LocalPath";
    public static String FIELD_MAXLATITUDE = "MaxLatitude";
    public static String FIELD_MAXLONGITUDE = "MaxLongitude";
    public static String FIELD_MINLATITUDE = "MinLatitude";
    public static String FIELD_MINLONGITUDE = "MinLongitude";
    public static String FIELD_DATABASE_FILE_NAME = "DatabaseFileName";

    public static String CITY_OTHERS = "Others";
    public static String CITY_ALL = "All";

    /**
     * Set once by getInstance; the class holds no other instance state, so every caller works
     * through this one object.
     */
    static ACNLocalDownloadManager instance;

    /**
     * Private so that instances come only from getInstance.
     */
    private ACNLocalDownloadManager() {

    }

    /**
     * Creates the instance on first use, re-checking under the class lock so that two threads
     * racing past the outer check still produce only one object.
     */
    public static ACNLocalDownloadManager getInstance() {
        if (null == instance) {
            synchronized (ACNLocalDownloadManager.class) {
                if (null == instance) {
                    instance = new ACNLocalDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns every distinct country code in the local download table, in the order SQLite yields
     * them. Returns null when no database is available and an empty list if the query throws.
     */
    public List<String> getCountry() {
        List<String> countryList = new ArrayList<String>();

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // Each method obtains its own database reference here and closes it in its finally
            // block, so no handle is kept between calls.
            db = ACNRoamingDbD.getInstance().getWritableDatabase();
            if (null != db) {
                // No bind arguments are needed because the statement is built only from class
                // constants.
                String sql = "select distinct(" + FIELD_COUNTRY_CODE + ")" + " from " + TABLE_HOTSPOT_LOCAL;
                cursor = db.rawQuery(sql, new String[] {});
                if (null != cursor) {
                    // The cursor is read to the end by addAndFilterCountry; closing it stays the
                    // job of the finally block below.
                    countryList = addAndFilterCountry(cursor);
                }
            } else {
                return null;
            }
        } catch (SQLException e) {
            // The list created at the start stays empty on failure, so callers get an empty list
            // rather than null for query errors.
            ACNLog.e(TAG, e);
        } catch (Exception e) {
            ACNLog.e(TAG, e);
        } finally {
            // Cursor is closed before the database; errors while closing are only logged and never
            // replace the value being returned.
            try {
                if (null != cursor) {
                    cursor.close();
                }
                if (null != db) {
                    db.close();
                }
            } catch (SQLException e) {
                ACNLog.e(TAG, e);
            } catch (Exception e) {
                ACNLog.e(TAG, e);
            }
        }

        return countryList;
    }

    /**
     * Adds column 0 of every row from the cursor's current position onward, keeping duplicates and
     * null values as read. The cursor is left open for the caller to close.
     */
    public List<String> addAndFilterCountry(Cursor cursor) {
        List<String> countryList = new ArrayList<String>();
        while (cursor.moveToNext()) {
            String country = cursor.getString(0);
            countryList.add(country);
        }
        return countryList;
    }

    /**
     * Lists the distinct cities stored for one exact country code, sorted by city. A null or empty
     * country returns null without touching the database.
     */
    public List<String> getCity(String country) {
        List<String> cityList = null;
        if (TextUtils.isEmpty(country)) {
            return cityList;
        }
        cityList = new ArrayList<String>();

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = ACNRoamingDbD.getInstance().getWritableDatabase();
            if (null != db) {
                // The country is bound as a parameter, so it must equal the stored code exactly,
                // case included; the trailing space in the order clause has no effect.
                String sql = "select distinct(" + FIELD_CITY + ")" + " from " + TABLE_HOTSPOT_LOCAL + " where " + FIELD_COUNTRY_CODE + " = ?"
                        + " order by " + FIELD_CITY + " ";
                cursor = db.rawQuery(sql, new String[] { country });
                if (null != cursor) {
                    while (cursor.moveToNext()) {
                        String city = cursor.getString(0);
                        cityList.add(city);
                    }
                }
            } else {
                // Null here, like the null for an empty country, tells the caller no lookup was
                // done, unlike the possibly empty list returned after a query.
                return null;
            }
        } catch (SQLException e) {
            // Cities are added straight into cityList, so if reading fails midway the rows already
            // added are still returned.
            ACNLog.e(TAG, e);
        } catch (Exception e) {
            ACNLog.e(TAG, e);
        } finally {
            try {
                if (null != cursor) {
                    cursor.close();
                }
                if (null != db) {
                    db.close();
                }
            } catch (SQLException e) {
                ACNLog.e(TAG, e);
            } catch (Exception e) {
                ACNLog.e(TAG, e);
            }
        }

        return cityList;
    }

    /**
     * Builds one ACNDownloadInfo per row of the local download table, sorted by country code and
     * then city. Returns null without a database and the rows read so far if an exception
     * interrupts the loop.
     */
    public List<ACNDownloadInfo> getLocalDownloadList() {
        List<ACNDownloadInfo> localDownloadList = new ArrayList<ACNDownloadInfo>();

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = ACNRoamingDbD.getInstance().getWritableDatabase();
            if (null != db) {
                String[] columns = { FIELD_ID, FIELD_COUNTRY_CODE, FIELD_CITY, FIELD_FILE_SIZE, FIELD_HOTSPOT_NUMBER, FIELD_VERSION, FIELD_DOWNLOAD_TIME,
                        FIELD_CHECKSUM, FIELD_STATE, FIELD_LOCAL_PATH };

                // No selection arguments, so every row is returned; the order string sorts by
                // country first, then city within each country.
                cursor = db.query(TABLE_HOTSPOT_LOCAL, columns, null,
                        null, null, null, FIELD_COUNTRY_CODE + "," + FIELD_CITY);

                if (null != cursor) {
                    while (cursor.moveToNext()) {
                        ACNDownloadInfo downloadInfo = new ACNDownloadInfo();
                        // Columns are looked up by name with getColumnIndex, so the order of the
                        // columns array does not matter.
                        downloadInfo.setId(cursor.getInt(cursor.getColumnIndex(FIELD_ID)));
                        downloadInfo.setCountry(cursor.getString(cursor.getColumnIndex(FIELD_COUNTRY_CODE)));
                        downloadInfo.setCity(cursor.getString(cursor.getColumnIndex(FIELD_CITY)));
                        downloadInfo.setLocalSize(cursor.getString(cursor.getColumnIndex(FIELD_FILE_SIZE)));
                        downloadInfo.setLocalVersion(cursor.getString(cursor.getColumnIndex(FIELD_VERSION)));
                        downloadInfo.setLocalTime(cursor.getString(cursor.getColumnIndex(FIELD_DOWNLOAD_TIME)));
                        downloadInfo.setHotspotNum(cursor.getString(cursor.getColumnIndex(FIELD_HOTSPOT_NUMBER)));
                        downloadInfo.setLocalPath(cursor.getString(cursor.getColumnIndex(FIELD_LOCAL_PATH)));
                        downloadInfo.setCheckSum(cursor.getString(cursor.getColumnIndex(FIELD_CHECKSUM)));
                        // The stored State column is not read here: every row listed by this
                        // method is reported as DOWNLOADED.
                        downloadInfo.setStatus(DownloadType.DOWNLOADED.name());
                        localDownloadList.add(downloadInfo);
                    }
                }

            } else {
                // Returning null here while returning a list in all other cases lets a caller tell
                // a missing database from an empty table.
                return null;
            }
        } catch (SQLException e) {
            ACNLog.e(TAG, e);
        } catch (Exception e) {
            ACNLog.e(TAG, e);
        } finally {
            try {
                if (null != cursor) {
                    cursor.close();
                }
                if (null != db) {
                    db.close();
                }
            } catch (SQLException e) {
                ACNLog.e(TAG, e);
            } catch (Exception e) {
                ACNLog.e(TAG, e);
            }
        }

        return localDownloadList;
    }

    /**
     * Returns rows whose country code contains the given text, ignoring case, sorted by city
     * descending; unlike getLocalDownloadList the status comes from the stored State column.
     */
    public List<ACNDownloadInfo> getDownloadListByCountry(String countryCode) {
        List<ACNDownloadInfo> localDownloadList = new ArrayList<ACNDownloadInfo>();

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = ACNRoamingDbD.getInstance().getWritableDatabase();
            if (null != db) {
                String[] columns = { FIELD_ID, FIELD_COUNTRY_CODE, FIELD_CITY, FIELD_FILE_SIZE, FIELD_HOTSPOT_NUMBER, FIELD_VERSION, FIELD_DOWNLOAD_TIME,
                        FIELD_CHECKSUM, FIELD_STATE, FIELD_LOCAL_PATH };

                // Both sides are lower-cased and wrapped in % wildcards, so a code of "us" becomes
                // the pattern "%us%" and matches "US" as well as any longer code containing those
                // letters.
                String whereClause = "lower(" + FIELD_COUNTRY_CODE + ")" + " like ?";
                String[] whereArgs = { "%" + countryCode.toLowerCase() + "%" };
                // City descending: a row for "Zurich" comes before one for "Basel".
                cursor = db.query(TABLE_HOTSPOT_LOCAL, columns, whereClause, whereArgs, null, null, FIELD_CITY + " desc");

                if (null != cursor) {
                    while (cursor.moveToNext()) {
                        ACNDownloadInfo downloadInfo = new ACNDownloadInfo();
                        downloadInfo.setId(cursor.getInt(cursor.getColumnIndex(FIELD_ID)));
                        downloadInfo.setCountry(cursor.getString(cursor.getColumnIndex(FIELD_COUNTRY_CODE)));
                        downloadInfo.setCity(cursor.getString(cursor.getColumnIndex(FIELD_CITY)));
                        downloadInfo.setLocalSize(cursor.getString(cursor.getColumnIndex(FIELD_FILE_SIZE)));
                        downloadInfo.setLocalVersion(cursor.getString(cursor.getColumnIndex(FIELD_VERSION)));
                        downloadInfo.setLocalTime(cursor.getString(cursor.getColumnIndex(FIELD_DOWNLOAD_TIME)));
                        downloadInfo.setHotspotNum(cursor.getString(cursor.getColumnIndex(FIELD_HOTSPOT_NUMBER)));
                        downloadInfo.setLocalPath(cursor.getString(cursor.getColumnIndex(FIELD_LOCAL_PATH)));
                        downloadInfo.setCheckSum(cursor.getString(cursor.getColumnIndex(FIELD_CHECKSUM)));
                        // Status is taken from the row itself, so it may differ from the
                        // DOWNLOADED label that getLocalDownloadList assigns.
                        downloadInfo.setStatus(cursor.getString(cursor.getColumnIndex(FIELD_STATE)));
                        localDownloadList.add(downloadInfo);
                    }
                }

            } else {
                return null;
            }
        } catch (NullPointerException e) {
            ACNLog.e(TAG, e);
        } catch (Exception e) {
            ACNLog.e(TAG, e);
        } finally {
            try {
                if (null != cursor) {
                    cursor.close();
                }
                if (null != db) {
                    db.close();
                }
            } catch (SQLException e) {
                ACNLog.e(TAG, e);
            } catch (Exception e) {
                ACNLog.e(TAG, e);
            }
        }

        return localDownloadList;
    }

    /**
     * True when getLocalDownloadList returns at least one row, that is, when the local download
     * table is not empty.
     */
    public boolean isDownloadRecord() {
        boolean flag = false;
        List<ACNDownloadInfo> localDownloadList = getLocalDownloadList();
        if (localDownloadList.size() > 0) {
            flag = true;
        }
        return flag;
    }

    /**
     * Removes the row whose ID equals the given number. Returns true once the statement runs
     * without an exception, whether or not a row matched, and false after any exception.
     */
    public boolean deleteDownloadedById(int id) {
        boolean deleteSuccessState = false;
        SQLiteDatabase db = null;
        try {
            db = ACNRoamingDbD.getInstance().getWritableDatabase();
            if (null != db) {
                StringBuffer sb = new StringBuffer();
                sb.append("delete from " + TABLE_HOTSPOT_LOCAL);
                sb.append(" where ");
                // The id is an int, so it is appended to the statement directly instead of being
                // bound.
                sb.append(FIELD_ID + " = " + id);

                db.execSQL(sb.toString());
                // execSQL reports no row count, so success here only means the statement ran.
                deleteSuccessState = true;
            }
        } catch (NullPointerException e) {
            ACNLog.e(TAG, e);
            // Returning from the catch still runs the finally block, so the database is closed
            // before false reaches the caller.
            return false;
        } catch (Exception e) {
            ACNLog.e(TAG, e);
            return false;
        } finally {
            try {
                if (null != db) {
                    db.close();
                }
            } catch (SQLException e) {
                ACNLog.e(TAG, e);
            } catch (Exception e) {
                ACNLog.e(TAG, e);
            }
        }

        return deleteSuccessState;
    }

    /**
     * Deletes the rows for one country, narrowed to one city when city is not null. A null city
     * removes every row of that country.
     */
    public boolean deleteDownloadedByCountryCity(String country, String city) {
        boolean deleteSuccessState = false;
        SQLiteDatabase db = null;
        try {
            db = ACNRoamingDbD.getInstance().getWritableDatabase();
            if (null != db) {
                List<Object> bindArgs = new ArrayList<Object>();
                StringBuffer sb = new StringBuffer();
                sb.append("delete from " + TABLE_HOTSPOT_LOCAL);
                sb.append(" where ");
                sb.append(FIELD_COUNTRY_CODE + " = ?");
                // String.valueOf turns a null country into the text "null", which is then bound
                // and compared like any other code.
                bindArgs.add(String.valueOf(country));
                // The city match wraps both sides in upper(), so "paris" removes a row stored as
                // "Paris".
                if (city != null) {
                    sb.append(" and upper(" + FIELD_CITY + ") = upper(?)");
                    bindArgs.add(city);
                }
                // Arguments are bound in the order the placeholders were appended: country first,
                // then city if present.
                db.execSQL(sb.toString(), bindArgs.toArray());
                deleteSuccessState = true;
            }
        } catch (NullPointerException e) {
            ACNLog.e(TAG, e);
            return false;
        } catch (Exception e) {
            ACNLog.e(TAG, e);
            return false;
        } finally {
            try {
                if (null != db) {
                    db.close();
                }
            } catch (SQLException e) {
                ACNLog.e(TAG, e);
            } catch (Exception e) {
                ACNLog.e(TAG, e);
            }
        }

        return deleteSuccessState;
    }

    /**
     * Empties the local download table in one statement; the scope table is left unchanged. Errors
     * are logged and the method simply returns.
     */
    public void deleteAllDownloadedDB() {
        SQLiteDatabase db = null;
        try {
            db = ACNRoamingDbD.getInstance().getWritableDatabase();
            if (null != db) {
                StringBuffer sb = new StringBuffer();
                sb.append("delete from " + TABLE_HOTSPOT_LOCAL);

                db.execSQL(sb.toString());
            }
        } catch (NullPointerException e) {
            ACNLog.e(TAG, e);
            return;
        } catch (Exception e) {
            ACNLog.e(TAG, e);
            return;
        } finally {
            try {
                if (null != db) {
                    db.close();
                }
            } catch (SQLException e) {
                ACNLog.e(TAG, e);
            } catch (Exception e) {
                ACNLog.e(TAG, e);
            }
        }
    }

    /**
     * Looks up one download by lower-cased substring match on both country and city, filling a
     * single ACNDownloadInfo. Returns null without a database and a freshly constructed, unfilled
     * object when no row matches or the query throws.
     */
    public ACNDownloadInfo getDownloadInfoByCountryCity(String country, String city) {
        ACNDownloadInfo downloadInfo = new ACNDownloadInfo();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = ACNRoamingDbD.getInstance().getWritableDatabase();
            if (null != db) {
                String[] columns = { FIELD_ID, FIELD_COUNTRY_CODE, FIELD_CITY, FIELD_FILE_SIZE, FIELD_HOTSPOT_NUMBER, FIELD_VERSION, FIELD_DOWNLOAD_TIME,
                        FIELD_CHECKSUM, FIELD_STATE, FIELD_LOCAL_PATH };

                String whereClause = "lower(" + FIELD_COUNTRY_CODE + ")" + " like ?" + " and lower(" + FIELD_CITY + ")"
                        + " like ?";
                // Both values are lower-cased and wrapped in %, so country "fr" with city "par"
                // matches a row for "FR"/"Paris"; a null country or city throws here and the
                // caught exception leaves the object unfilled.
                String[] whereArgs = { "%" + country.toLowerCase() + "%", "%" + city.toLowerCase() + "%" };
                cursor = db.query(TABLE_HOTSPOT_LOCAL, columns, whereClause, whereArgs, null, null, FIELD_CITY + " desc");

                if (null != cursor) {
                    // The same object is overwritten for every match, so the last row wins. With
                    // city "york" matching "York" and "New York", the city-descending order yields
                    // "York" then "New York", and the result describes "New York".
                    while (cursor.moveToNext()) {
                        downloadInfo.setId(cursor.getInt(cursor.getColumnIndex(FIELD_ID)));
                        downloadInfo.setCountry(cursor.getString(cursor.getColumnIndex(FIELD_COUNTRY_CODE)));
                        downloadInfo.setCity(cursor.getString(cursor.getColumnIndex(FIELD_CITY)));
                        downloadInfo.setLocalSize(cursor.getString(cursor.getColumnIndex(FIELD_FILE_SIZE)));
                        downloadInfo.setLocalVersion(cursor.getString(cursor.getColumnIndex(FIELD_VERSION)));
                        downloadInfo.setLocalTime(cursor.getString(cursor.getColumnIndex(FIELD_DOWNLOAD_TIME)));
                        downloadInfo.setHotspotNum(cursor.getString(cursor.getColumnIndex(FIELD_HOTSPOT_NUMBER)));
                        downloadInfo.setLocalPath(cursor.getString(cursor.getColumnIndex(FIELD_LOCAL_PATH)));
                        downloadInfo.setCheckSum(cursor.getString(cursor.getColumnIndex(FIELD_CHECKSUM)));
                        downloadInfo.setStatus(cursor.getString(cursor.getColumnIndex(FIELD_STATE)));
                    }
                }

            } else {
                return null;
            }
        } catch (NullPointerException e) {
            ACNLog.e(TAG, e);
        } catch (Exception e) {
            ACNLog.e(TAG, e);
        } finally {
            try {
                if (null != cursor) {
                    cursor.close();
                }
                if (null != db) {
                    db.close();
                }
            } catch (SQLException e) {
                ACNLog.e(TAG, e);
            } catch (Exception e) {
                ACNLog.e(TAG, e);
            }
        }

        // Callers cannot tell a miss from a hit by null; a miss gives an object whose fields were
        // never set.
        return downloadInfo;
    }

    /**
     * Copies the server size and server version of the given info into the FileSize and Version
     * columns of the matching local rows. Nothing happens for a null argument.
     */
    public void updateDownloaded(ACNDownloadInfo downloadInfo) {
        if (null == downloadInfo) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = ACNRoamingDbD.getInstance().getWritableDatabase();
            if (null != db) {
                List<Object> bindArgs = new ArrayList<Object>();
                StringBuffer sb = new StringBuffer();
                sb.append("update " + TABLE_HOTSPOT_LOCAL);
                sb.append(" set ");
                sb.append(FIELD_FILE_SIZE + " = ?");
                // Values come from the server getters, while addDownloadRecord stores the local
                // size and version; after this update the row holds the server's figures.
                bindArgs.add(downloadInfo.getServerSize());
                sb.append(", " + FIELD_VERSION + " = ?");
                bindArgs.add(downloadInfo.getServerVersion());
                sb.append(" where ");
                sb.append(FIELD_COUNTRY_CODE + " = ?");
                bindArgs.add(String.valueOf(downloadInfo.getCountry()));
                // With no city every row of the country is updated; with a city only the row whose
                // city matches ignoring case.
                if (null != downloadInfo.getCity()) {
                    sb.append(" and upper(" + FIELD_CITY + ") = upper(?)");
                    bindArgs.add(downloadInfo.getCity());
                }
                db.execSQL(sb.toString(), bindArgs.toArray());
            }
        } catch (NullPointerException e) {
            ACNLog.e(TAG, e);
        } catch (Exception e) {
            ACNLog.e(TAG, e);
        } finally {
            try {
                if (null != db) {
                    db.close();
                }
            } catch (SQLException e) {
                ACNLog.e(TAG, e);
            } catch (Exception e) {
                ACNLog.e(TAG, e);
            }
        }
    }

    /**
     * True when a row exists for the info's exact country code and, if its city is set, for that
     * city ignoring case. A null argument ends in the caught exception and a false result.
     */
    public boolean isExistDownloadRecord(ACNDownloadInfo downloadInfo) {
        boolean existFlag = false;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = ACNRoamingDbD.getInstance().getWritableDatabase();
            if (null != db) {
                List<String> selectionArgs = new ArrayList<String>();
                StringBuffer sb = new StringBuffer();
                sb.append("select * from " + TABLE_HOTSPOT_LOCAL);
                sb.append(" where ");
                sb.append(FIELD_COUNTRY_CODE + " = ?");
                // String.valueOf keeps a null country from becoming a null bind value; it is bound
                // as the text "null".
                selectionArgs.add(String.valueOf(downloadInfo.getCountry()));
                if (null != downloadInfo.getCity()) {
                    sb.append(" and upper(" + FIELD_CITY + ") = upper(?)");
                    selectionArgs.add(downloadInfo.getCity());
                }
                // rawQuery takes a String array, so the collected arguments are copied into one of
                // the needed length.
                cursor = db.rawQuery(sb.toString(), selectionArgs.toArray(new String[0]));
                if (null != cursor) {
                    // One row is enough: the cursor is only asked whether a first row exists.
                    existFlag = cursor.moveToNext() ? true : false;
                }
            } else {
                // without a database the record is treated as existing
                return true;
            }
        } catch (NullPointerException e) {
            ACNLog.e(TAG, e);
        } catch (Exception e) {
            ACNLog.e(TAG, e);
        } finally {
            try {
                if (null != cursor) {
                    cursor.close();
                }
                if (null != db) {
                    db.close();
                }
            } catch (SQLException e) {
                ACNLog.e(TAG, e);
            } catch (Exception e) {
                ACNLog.e(TAG, e);
            }
        }

        return existFlag;
    }

    /**
     * Inserts a local download row built from the info's local fields unless isExistDownloadRecord
     * finds one for the same country and city. A null argument is ignored.
     */
    public void addDownloadRecord(ACNDownloadInfo downloadInfo) {
        if (null == downloadInfo) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = ACNRoamingDbD.getInstance().getWritableDatabase();
            if (null != db) {
                // When isExistDownloadRecord has no database it reports true, so no insert is
                // attempted in that case either.
                if (!isExistDownloadRecord(downloadInfo)) {
                    ContentValues initialValues = new ContentValues();
                    // FIELD_ID is written from the info, so the row ID is whatever the caller set
                    // rather than one chosen by the database.
                    initialValues.put(FIELD_ID, downloadInfo.getId());
                    initialValues.put(FIELD_COUNTRY_CODE, downloadInfo.getCountry());
                    initialValues.put(FIELD_CITY, downloadInfo.getCity());
                    initialValues.put(FIELD_FILE_SIZE, downloadInfo.getLocalSize());
                    initialValues.put(FIELD_HOTSPOT_NUMBER, downloadInfo.getHotspotNum());
                    initialValues.put(FIELD_VERSION, downloadInfo.getLocalVersion());
                    initialValues.put(FIELD_DOWNLOAD_TIME, downloadInfo.getLocalTime());
                    initialValues.put(FIELD_CHECKSUM, downloadInfo.getCheckSum());
                    initialValues.put(FIELD_STATE, downloadInfo.getStatus());
                    initialValues.put(FIELD_LOCAL_PATH, downloadInfo.getLocalPath());
                    // The insert result is not checked, so the caller gets no sign of whether the
                    // row was added.
                    db.insert(TABLE_HOTSPOT_LOCAL, null, initialValues);
                }
            }
        } catch (NullPointerException e) {
            ACNLog.e(TAG, e);
        } catch (Exception e) {
            ACNLog.e(TAG, e);
        } finally {
            try {
                if (null != db) {
                    db.close();
                }
            } catch (SQLException e) {
                ACNLog.e(TAG, e);
            } catch (Exception e) {
                ACNLog.e(TAG, e);
            }
        }
    }

    /**
     * True when a scope row exists with exactly the given database file name. A null scope ends in
     * the caught exception and a false result.
     */
    public boolean isExistDatabaseScope(ACNDatabaseScopeInfo scope) {
        boolean existFlag = false;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = ACNRoamingDbD.getInstance().getWritableDatabase();
            if (null != db) {
                StringBuffer sb = new StringBuffer();
                sb.append("select * from " + TABLE_SCOPE_DATABASE);
                sb.append(" where ");
                sb.append(FIELD_DATABASE_FILE_NAME + " = ?");
                // String.valueOf binds the text "null" when the file name is null, so only a row
                // stored with that text would match.
                cursor = db.rawQuery(sb.toString(), new String[] { String.valueOf(scope.getDatabaseFileName()) });
                if (null != cursor) {
                    existFlag = cursor.moveToNext() ? true : false;
                }
            } else {
                // without a database the scope is treated as existing
                return true;
            }
        } catch (NullPointerException e) {
            ACNLog.e(TAG, e);
        } catch (Exception e) {
            ACNLog.e(TAG, e);
        } finally {
            try {
                if (null != cursor) {
                    cursor.close();
                }
                if (null != db) {
                    db.close();
                }
            } catch (SQLException e) {
                ACNLog.e(TAG, e);
            } catch (Exception e) {
                ACNLog.e(TAG, e);
            }
        }

        return existFlag;
    }

    /**
     * Stores a bounding box for a database file unless one with the same file name exists. Returns
     * true only when the insert returns a row id; an existing scope, a null scope, a missing
     * database or a bound that does not parse as a number all give false.
     */
    public boolean addDatabaseScope(ACNDatabaseScopeInfo scope) {
        boolean addSuccessState = false;
        if (null == scope) {
            return addSuccessState;
        }

        SQLiteDatabase db = null;
        try {
            db = ACNRoamingDbD.getInstance().getWritableDatabase();
            if (null != db) {
                // Existing scopes are left untouched here; updateDatabaseScope is the path that
                // changes their bounds.
                if (!isExistDatabaseScope(scope)) {
                    // expand the bounding box by half a degree on each side
                    String maxLatitude = String.valueOf(Double.parseDouble(scope.getMaxLatitude()) + 0.5);
                    String maxLongitude = String.valueOf(Double.parseDouble(scope.getMaxLongitude()) + 0.5);
                    // Minimum bounds move down by the same half degree the maximums move up: a
                    // latitude range of 47.1 to 48.2 is stored as 46.6 to 48.7.
                    String minLatitude = String.valueOf(Double.parseDouble(scope.getMinLatitude()) - 0.5);
                    String minLongitude = String.valueOf(Double.parseDouble(scope.getMinLongitude()) - 0.5);

                    ContentValues initialValues = new ContentValues();
                    initialValues.put(FIELD_MAXLATITUDE, maxLatitude);
                    initialValues.put(FIELD_MAXLONGITUDE, maxLongitude);
                    initialValues.put(FIELD_MINLATITUDE, minLatitude);
                    initialValues.put(FIELD_MINLONGITUDE, minLongitude);
                    initialValues.put(FIELD_DATABASE_FILE_NAME, scope.getDatabaseFileName());
                    // SQLiteDatabase.insert returns -1 on failure instead of throwing, so the row
                    // id is compared to -1 to decide success.
                    if (-1 != db.insert(TABLE_SCOPE_DATABASE, null, initialValues)) {
                        addSuccessState = true;
                    }
                }
            }
        } catch (NullPointerException e) {
            ACNLog.e(TAG, e);
        } catch (Exception e) {
            ACNLog.e(TAG, e);
        } finally {
            try {
                if (null != db) {
                    db.close();
                }
            } catch (SQLException e) {
                ACNLog.e(TAG, e);
            } catch (Exception e) {
                ACNLog.e(TAG, e);
            }
        }

        return addSuccessState;
    }

    /**
     * Removes the scope row for the given file name. Returns true once the statement runs without
     * an exception, regardless of how many rows matched.
     */
    public boolean deleteDatabaseScope(String databaseName) {
        boolean deleteSuccessState = false;
        SQLiteDatabase db = null;
        try {
            db = ACNRoamingDbD.getInstance().getWritableDatabase();
            if (null != db) {
                StringBuffer sb = new StringBuffer();
                sb.append("delete from " + TABLE_SCOPE_DATABASE);
                sb.append(" where ");
                sb.append(FIELD_DATABASE_FILE_NAME + " = ?");
                // A null name is bound as the text "null" through String.valueOf.
                db.execSQL(sb.toString(), new Object[] { String.valueOf(databaseName) });
                deleteSuccessState = true;
            }
        } catch (NullPointerException e) {
            ACNLog.e(TAG, e);
            return false;
        } catch (Exception e) {
            ACNLog.e(TAG, e);
            return false;
        } finally {
            try {
                if (null != db) {
                    db.close();
                }
            } catch (SQLException e) {
                ACNLog.e(TAG, e);
            } catch (Exception e) {
                ACNLog.e(TAG, e);
            }
        }

        return deleteSuccessState;
    }

    /**
     * Overwrites the four bounds of the scope row that has the given file name. Values are written
     * as given, without the half-degree widening that addDatabaseScope applies on insert.
     */
    public void updateDatabaseScope(ACNDatabaseScopeInfo scope) {
        if (null == scope) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = ACNRoamingDbD.getInstance().getWritableDatabase();
            if (null != db) {
                StringBuffer sb = new StringBuffer();
                sb.append("update " + TABLE_SCOPE_DATABASE);
                sb.append(" set ");
                sb.append(FIELD_MAXLATITUDE + " = ?");
                sb.append(", " + FIELD_MAXLONGITUDE + " = ?");
                sb.append(", " + FIELD_MINLATITUDE + " = ?");
                sb.append(", " + FIELD_MINLONGITUDE + " = ?");
                sb.append(" where ");
                sb.append(FIELD_DATABASE_FILE_NAME + " = ?");
                // Arguments follow the placeholder order: max latitude, max longitude, min
                // latitude, min longitude, then the file name in the where clause.
                db.execSQL(sb.toString(), new Object[] { String.valueOf(scope.getMaxLatitude()), String.valueOf(scope.getMaxLongitude()),
                        String.valueOf(scope.getMinLatitude()), String.valueOf(scope.getMinLongitude()),
                        String.valueOf(scope.getDatabaseFileName()) });
            }
        } catch (NullPointerException e) {
            ACNLog.e(TAG, e);
        } catch (Exception e) {
            ACNLog.e(TAG, e);
        } finally {
            try {
                if (null != db) {
                    db.close();
                }
            } catch (SQLException e) {
                ACNLog.e(TAG, e);
            } catch (Exception e) {
                ACNLog.e(TAG, e);
            }
        }
    }

    /**
     * Returns the file names of every stored scope whose box strictly contains the point, possibly
     * several when boxes overlap. The list is empty when none match, when no database is available
     * or when the query throws.
     */
    public List<String> getDatabaseNameByLocation(double latitude, double longitude) {
        SQLiteDatabase db = null;
        Cursor cursor = null;

        List<String> databaseArray = new ArrayList<String>();
        try {
            db = ACNRoamingDbD.getInstance().getWritableDatabase();
            if (null != db) {
                StringBuffer sb = new StringBuffer();
                sb.append("select " + FIELD_DATABASE_FILE_NAME);
                sb.append(" from " + TABLE_SCOPE_DATABASE);
                sb.append(" where ");
                // The coordinates are written into the statement as text; the comparisons are
                // strict, so with stored bounds 46.6 to 48.7 a latitude of 47.0 matches but
                // exactly 48.7 does not.
                sb.append(latitude + " > " + FIELD_MINLATITUDE);
                sb.append(" and " + latitude + " < " + FIELD_MAXLATITUDE);
                sb.append(" and " + longitude + " > " + FIELD_MINLONGITUDE);
                sb.append(" and " + longitude + " < " + FIELD_MAXLONGITUDE);
                cursor = db.rawQuery(sb.toString(), new String[] {});
                if (null != cursor) {
                    // Each row contributes the DatabaseFileName column read by addAndFilterDb.
                    databaseArray = addAndFilterDb(cursor);
                } else {
                    // Logs the statement that produced no cursor; the empty list is returned in
                    // that case.
                    ACNLog.d(TAG, sb.toString() + "------null");
                }
            }
        } catch (NullPointerException e) {
            ACNLog.e(TAG, e);
        } catch (Exception e) {
            ACNLog.e(TAG, e);
        } finally {
            try {
                if (null != cursor) {
                    cursor.close();
                }
                if (null != db) {
                    db.close();
                }
            } catch (SQLException e) {
                ACNLog.e(TAG, e);
            } catch (Exception e) {
                ACNLog.e(TAG, e);
            }
        }
        return databaseArray;
    }

    /**
     * Adds column 0 of every row from the cursor's current position onward, keeping duplicates and
     * nulls; the caller closes the cursor.
     */
    public List<String> addAndFilterDb(Cursor cursor) {
        List<String> databaseList = new ArrayList<String>();
        while (cursor.moveToNext()) {
            String databaseName = cursor.getString(0);
            databaseList.add(databaseName);
        }
        return databaseList;
    }

}
