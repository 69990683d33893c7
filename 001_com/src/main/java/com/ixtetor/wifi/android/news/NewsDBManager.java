/*
 * Keeps the app's local news database, with a banner table and a news table, behind one lazily
 * created manager object. Callers read rows as lists of column-name-to-value maps, or insert,
 * delete and update rows by table name. Each synchronized operation opens the database from the
 * shared helper, does its work and closes it again in a finally block, so SQL errors are logged
 * and not rethrown. The nested helper creates both tables when the database file is first made.
 * The two column-name classes supply the names used by the schema, the queries and the row-to-map
 * converters.
 */
package com.ixtetor.wifi.android.news;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.utility.ACNLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Singleton that owns the one helper for the news database. All reads and writes of the banner and
 * news tables go through it, one at a time: each closes the shared database when done, which would
 * break another thread's operation (downloads finish on their own threads).
 */
public class NewsDBManager {

    /**
     * Built on the first call to getInstance and kept for the life of the process.
     */
    private static NewsDBManager instance;

    private static final String DATABASE_NAME = "news.db";
    /**
     * Version handed to SQLiteOpenHelper; a stored database with a lower version would trigger
     * onUpgrade, which is empty here.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Declared before newsDBHelper so it is assigned first, since field initializers run in the
     * order they are written.
     */
    Context mContext = IxtetorWifiApplication.getContext();
    private static final String TAG = NewsDBManager.class.getSimpleName();
    public static final String TABLE_NAME_BANNER = "banner";
    public static final String TABLE_NAME_NEWS = "news";

    /**
     * One helper for the whole process; every operation below opens its database from it.
     */
    private NewsDBHelper newsDBHelper = new NewsDBHelper(mContext);

    private NewsDBManager() {
    }

    /**
     * Double-checked locking: the outer null test skips the lock once the manager exists, and the
     * inner test keeps two threads that both saw null from building two managers.
     */
    public static NewsDBManager getInstance() {
        if (instance == null) {
            synchronized (NewsDBManager.class) {
                if (instance == null) {
                    instance = new NewsDBManager();
                }
            }
        }

        return instance;
    }

    /**
     * querying banners from database
     *
     * @return null if the query failed or there is nothing in database
     */
    public synchronized ArrayList<HashMap<String, Object>> queryBanner(String[] bannerIds) {
        ArrayList<HashMap<String, Object>> bannerDataList = null;
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = newsDBHelper.getReadableDatabase();
            // Banners come back sorted by position ascending, so stored positions 2, 0, 1 are
            // returned as 0, 1, 2.
            final String DEFAULT_ORDER_BY = TableBanner.COLUMN_POSITION + " ASC";
            // A null array selects every banner; otherwise the selection has a single placeholder,
            // filled from bannerIds.
            if (bannerIds == null) {
                cursor = database.query(TABLE_NAME_BANNER, null, null, null, null, null, DEFAULT_ORDER_BY);
            } else {
                String selection = TableBanner.COLUMN_BID + " = ? ";
                cursor = database.query(TABLE_NAME_BANNER, null, selection, bannerIds, null, null, DEFAULT_ORDER_BY);
            }

            if (cursor != null && cursor.getCount() != 0) {
                bannerDataList = new ArrayList<HashMap<String, Object>>();
                // The cursor starts before the first row, so the first moveToNext lands on row 0
                // and the loop ends after the last row.
                while (cursor.moveToNext()) {
                    HashMap<String, Object> bannerData = generateBannerMap(cursor);
                    bannerDataList.add(bannerData);
                }
            }
        } catch (SQLException e) {
            ACNLog.e(TAG, e);
        } catch (Exception e) {
            ACNLog.e(TAG, e);
        } finally {
            // Runs on success and on failure; the maps already hold Integer and String values
            // taken out of the cursor, so closing it leaves the returned list intact.
            closeDB(database, cursor);
        }
        return bannerDataList;
    }

    /**
     * querying news from database
     *
     * @return null if the query failed or there is nothing in database
     */
    public synchronized ArrayList<HashMap<String, Object>> queryNews(String[] newsIds) {
        ArrayList<HashMap<String, Object>> newsDataList = null;
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = newsDBHelper.getReadableDatabase();
            // Newest first; server_time is a TEXT column, so rows are ordered by string comparison
            // of its values.
            final String DEFAULT_ORDER_BY = TableNews.COLUMN_SERVER_TIME + " DESC";
            // A null array selects every news row; otherwise only rows whose news_id equals the
            // one bound id.
            if (newsIds == null) {
                cursor = database.query(TABLE_NAME_NEWS, null, null, null, null, null, DEFAULT_ORDER_BY);
            } else {
                String selection = TableNews.COLUMN_NEWS_ID + " = ? ";
                cursor = database.query(TABLE_NAME_NEWS, null, selection, newsIds, null, null, DEFAULT_ORDER_BY);
            }

            if (cursor != null && cursor.getCount() != 0) {
                newsDataList = new ArrayList<HashMap<String, Object>>();
                while (cursor.moveToNext()) {
                    HashMap<String, Object> newsData = generateNewsMap(cursor);
                    newsDataList.add(newsData);
                }
            }
        } catch (SQLException e) {
            ACNLog.e(TAG, e);
        } catch (Exception e) {
            ACNLog.e(TAG, e);
        } finally {
            closeDB(database, cursor);
        }
        return newsDataList;
    }

    /**
     * insert a banner/news data into database
     */
    public synchronized void insertRecord(String table, ContentValues value) {
        // The value keys are column names from the matching column class; SQLiteDatabase.insert
        // reports a failed insert by returning -1 instead of throwing, and that result is not
        // passed back to the caller.
        SQLiteDatabase db = null;
        try {
            db = newsDBHelper.getWritableDatabase();
            db.insert(table, null, value);
        } catch (SQLException e) {
            ACNLog.e(TAG, e);
        } catch (Exception e) {
            ACNLog.e(TAG, e);
        } finally {
            closeDB(db, null);
        }
    }

    /**
     * delete a banner/news data from database
     */
    public synchronized void deleteRecord(String table, String whereClause, String[] whereArgs) {
        // A null whereClause deletes every row of the table. Only SQLException is caught here, so
        // any other runtime exception reaches the caller after closeDB has run.
        SQLiteDatabase db = null;
        try {
            db = newsDBHelper.getWritableDatabase();
            db.delete(table, whereClause, whereArgs);
        } catch (SQLException e) {
            ACNLog.e(TAG, e);
        } finally {
            closeDB(db, null);
        }
    }

    /**
     * update a banner/news data in database
     */
    public synchronized void updateRecord(String table, ContentValues values, String whereClause, String[] whereArgs) {
        // Rows matching whereClause get the given values, and a null whereClause updates every
        // row; as in deleteRecord, only SQLException is caught.
        SQLiteDatabase db = null;
        try {
            db = newsDBHelper.getWritableDatabase();
            db.update(table, values, whereClause, whereArgs);
        } catch (SQLException e) {
            ACNLog.e(TAG, e);
        } finally {
            closeDB(db, null);
        }
    }

    /**
     * Neither synchronized nor closed here; the returned object comes from the same helper whose
     * database the other operations close when they finish.
     */
    public SQLiteDatabase getReadableDatabase() {
        return newsDBHelper.getReadableDatabase();
    }

    /**
     * close database and cursor
     */
    private void closeDB(SQLiteDatabase database, Cursor cursor) {

        // The cursor is closed before the database it reads from; either argument may be null, as
        // the insert, delete and update methods pass null for the cursor.
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            if (database != null && database.isOpen()) {
                database.close();
            }
        } catch (SQLException e) {
            ACNLog.e(TAG, e);
        } catch (Exception e) {
            ACNLog.e(TAG, e);
        }
    }

    /**
     * Copies the row the cursor points at into a map keyed by column name: batchId, bId and
     * position become Integer, all other columns String, and _id is not copied. getColumnIndex
     * gives -1 for a missing column, so every name read here must exist in the banner table.
     */
    private HashMap<String, Object> generateBannerMap(Cursor cursor) {

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(TableBanner.COLUMN_BATCH_ID, cursor.getInt(cursor.getColumnIndex(TableBanner.COLUMN_BATCH_ID)));
        map.put(TableBanner.COLUMN_BID, cursor.getInt(cursor.getColumnIndex(TableBanner.COLUMN_BID)));
        map.put(TableBanner.COLUMN_POSITION, cursor.getInt(cursor.getColumnIndex(TableBanner.COLUMN_POSITION)));
        map.put(TableBanner.COLUMN_CID, cursor.getString(cursor.getColumnIndex(TableBanner.COLUMN_CID)));
        map.put(TableBanner.COLUMN_CMD, cursor.getString(cursor.getColumnIndex(TableBanner.COLUMN_CMD)));
        map.put(TableBanner.COLUMN_IMG_URL, cursor.getString(cursor.getColumnIndex(TableBanner.COLUMN_IMG_URL)));
        map.put(TableBanner.COLUMN_FILE_URL, cursor.getString(cursor.getColumnIndex(TableBanner.COLUMN_FILE_URL)));
        map.put(TableBanner.COLUMN_LINK_URL, cursor.getString(cursor.getColumnIndex(TableBanner.COLUMN_LINK_URL)));
        map.put(TableBanner.COLUMN_IMG_CHECK_SUM, cursor.getString(cursor.getColumnIndex(TableBanner.COLUMN_IMG_CHECK_SUM)));
        map.put(TableBanner.COLUMN_FILE_CHECK_SUM, cursor.getString(cursor.getColumnIndex(TableBanner.COLUMN_FILE_CHECK_SUM)));
        map.put(TableBanner.COLUMN_SERVER_TIME, cursor.getString(cursor.getColumnIndex(TableBanner.COLUMN_SERVER_TIME)));
        map.put(TableBanner.COLUMN_IMG_DOWNLOAD_STATE, cursor.getString(cursor.getColumnIndex(TableBanner.COLUMN_IMG_DOWNLOAD_STATE)));
        map.put(TableBanner.COLUMN_FILE_DOWNLOAD_STATE, cursor.getString(cursor.getColumnIndex(TableBanner.COLUMN_FILE_DOWNLOAD_STATE)));
        return map;
    }

    /**
     * Same approach for the news table: news_id becomes Integer, the other columns String, and _id
     * is not copied.
     */
    private HashMap<String, Object> generateNewsMap(Cursor cursor) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(TableNews.COLUMN_NEWS_ID, cursor.getInt(cursor.getColumnIndex(TableNews.COLUMN_NEWS_ID)));
        map.put(TableNews.COLUMN_LAST_CHANGE_TIME, cursor.getString(cursor.getColumnIndex(TableNews.COLUMN_LAST_CHANGE_TIME)));
        map.put(TableNews.COLUMN_CID, cursor.getString(cursor.getColumnIndex(TableNews.COLUMN_CID)));
        map.put(TableNews.COLUMN_CMD, cursor.getString(cursor.getColumnIndex(TableNews.COLUMN_CMD)));
        map.put(TableNews.COLUMN_FILE_URL, cursor.getString(cursor.getColumnIndex(TableNews.COLUMN_FILE_URL)));
        map.put(TableNews.COLUMN_LINK_URL, cursor.getString(cursor.getColumnIndex(TableNews.COLUMN_LINK_URL)));
        map.put(TableNews.COLUMN_FILE_CHECK_SUM, cursor.getString(cursor.getColumnIndex(TableNews.COLUMN_FILE_CHECK_SUM)));
        map.put(TableNews.COLUMN_SERVER_TIME, cursor.getString(cursor.getColumnIndex(TableNews.COLUMN_SERVER_TIME)));
        map.put(TableNews.COLUMN_TITLE, cursor.getString(cursor.getColumnIndex(TableNews.COLUMN_TITLE)));
        map.put(TableNews.COLUMN_SUB_TITLE, cursor.getString(cursor.getColumnIndex(TableNews.COLUMN_SUB_TITLE)));
        map.put(TableNews.COLUMN_FILE_DOWNLOAD_STATE, cursor.getString(cursor.getColumnIndex(TableNews.COLUMN_FILE_DOWNLOAD_STATE)));
        return map;
    }

    /**
     * creates the banner and news tables of the news database
     */
    private static class NewsDBHelper extends SQLiteOpenHelper {

        /**
         * The null argument selects the default cursor factory; the database file itself is
         * created or opened on the first getReadableDatabase or getWritableDatabase call, not
         * here.
         */
        public NewsDBHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            // Called only when the database file is first created. If the first statement fails,
            // the error is logged and the second is not run.
            try {
                // create table
                db.execSQL(getSqlCreateBanner());
                db.execSQL(getSqlCreateNews());
            } catch (SQLException e) {
                ACNLog.e(TAG, e);
            }
        }

        /**
         * Called when DATABASE_VERSION is higher than the version stored in the file; both tables
         * were created at version 1.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /**
         * @return sql for creating banner table
         */
        private String getSqlCreateBanner() {
            // Builds, for example, "create table if not exists banner (_id integer primary key
            // autoincrement,batchId INTEGER, ... file_download_flag TEXT)"; only the last column
            // has no trailing separator.
            StringBuffer sb = new StringBuffer();
            sb.append("create table if not exists ");
            sb.append(TABLE_NAME_BANNER);
            sb.append(" (");
            sb.append(TableBanner.COLUMN_ID).append(" integer primary key autoincrement,");
            sb.append(TableBanner.COLUMN_BATCH_ID).append(" INTEGER, ");
            sb.append(TableBanner.COLUMN_BID).append(" INTEGER, ");
            sb.append(TableBanner.COLUMN_POSITION).append(" INTEGER, ");
            sb.append(TableBanner.COLUMN_CID).append(" TEXT, ");
            sb.append(TableBanner.COLUMN_IMG_URL).append(" TEXT, ");
            sb.append(TableBanner.COLUMN_CMD).append(" TEXT, ");
            sb.append(TableBanner.COLUMN_LINK_URL).append(" TEXT, ");
            sb.append(TableBanner.COLUMN_FILE_URL).append(" TEXT, ");
            sb.append(TableBanner.COLUMN_IMG_CHECK_SUM).append(" TEXT, ");
            sb.append(TableBanner.COLUMN_FILE_CHECK_SUM).append(" TEXT, ");
            sb.append(TableBanner.COLUMN_SERVER_TIME).append(" TEXT, ");
            sb.append(TableBanner.COLUMN_IMG_DOWNLOAD_STATE).append(" TEXT, ");
            sb.append(TableBanner.COLUMN_FILE_DOWNLOAD_STATE).append(" TEXT");
            sb.append(")");
            return sb.toString();
        }

        /**
         * @return sql for creating news table
         */
        private String getSqlCreateNews() {
            // Same layout as the banner table; news_id is the only INTEGER column besides _id.
            StringBuffer sb = new StringBuffer();
            sb.append("create table if not exists ");
            sb.append(TABLE_NAME_NEWS);
            sb.append(" (");
            sb.append(TableNews.COLUMN_ID).append(" integer primary key autoincrement,");
            sb.append(TableNews.COLUMN_NEWS_ID).append(" INTEGER, ");
            sb.append(TableNews.COLUMN_LAST_CHANGE_TIME).append(" TEXT, ");
            sb.append(TableNews.COLUMN_CID).append(" TEXT, ");
            sb.append(TableNews.COLUMN_CMD).append(" TEXT, ");
            sb.append(TableNews.COLUMN_LINK_URL).append(" TEXT, ");
            sb.append(TableNews.COLUMN_FILE_URL).append(" TEXT, ");
            sb.append(TableNews.COLUMN_FILE_CHECK_SUM).append(" TEXT, ");
            sb.append(TableNews.COLUMN_SERVER_TIME).append(" TEXT, ");
            sb.append(TableNews.COLUMN_TITLE).append(" TEXT, ");
            sb.append(TableNews.COLUMN_SUB_TITLE).append(" TEXT, ");
            sb.append(TableNews.COLUMN_FILE_DOWNLOAD_STATE).append(" TEXT");
            sb.append(")");
            return sb.toString();
        }
    }

    /**
     * Column names shared by the banner schema, the banner map keys and callers building
     * ContentValues; the two download-state columns are stored under names ending in _flag.
     */
    class TableBanner {
        public static final String COLUMN_ID = "_id";

        public static final String COLUMN_BATCH_ID = "batchId";

        public static final String COLUMN_BID = "bId";

        public static final String COLUMN_POSITION = "position";

        public static final String COLUMN_CID = "cid";

        public static final String COLUMN_IMG_URL = "img_url";

        public static final String COLUMN_CMD = "cmd";

        public static final String COLUMN_LINK_URL = "link_url";

        public static final String COLUMN_FILE_URL = "file_url";

        public static final String COLUMN_IMG_CHECK_SUM = "img_check_sum";

        public static final String COLUMN_FILE_CHECK_SUM = "file_check_sum";

        public static final String COLUMN_SERVER_TIME = "server_time";

        public static final String COLUMN_IMG_DOWNLOAD_STATE = "img_download_flag";

        public static final String COLUMN_FILE_DOWNLOAD_STATE = "file_download_flag";
    }

    /**
     * Column names for the news table; the columns it shares with the banner table use the same
     * names, so the same key strings appear in both kinds of map.
     */
    class TableNews {
        public static final String COLUMN_ID = "_id";

        public static final String COLUMN_NEWS_ID = "news_id";

        public static final String COLUMN_LAST_CHANGE_TIME = "last_change_time";

        public static final String COLUMN_POSITION = "position";

        public static final String COLUMN_CID = "cid";

        public static final String COLUMN_CMD = "cmd";

        public static final String COLUMN_LINK_URL = "link_url";

        public static final String COLUMN_FILE_URL = "file_url";

        public static final String COLUMN_FILE_CHECK_SUM = "file_check_sum";

        public static final String COLUMN_SERVER_TIME = "server_time";

        public static final String COLUMN_TITLE = "title";

        public static final String COLUMN_SUB_TITLE = "sub_title";

        public static final String COLUMN_FILE_DOWNLOAD_STATE = "file_download_flag";
    }

}
