/*
 * Stores connection-attempt history in a SQLite table and caps how many rows it keeps. A single
 * lazily created instance reads the cap from the configuration store. Every public operation opens
 * its own helper and writable database and closes it before returning. addUsage inserts a new
 * attempt with only its SSID, user, attempt time and error code, then trims the table. updateUsage
 * later fills the remaining columns of the row whose id comes back last from an unordered query,
 * so the two are called in that order for the same attempt. getAllHistoryRecords reads everything
 * back, newest id first.
 */
package com.ixtetor.wifi.android.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.data.ACNHistoryInfo;
import com.ixtetor.wifi.database.ACNConfigDb;
import com.ixtetor.wifi.utility.ACNLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The manager class for the usage history database.
 * 
 */
public class ACNHistoryDBManager {

    private static final String                TAG               = ACNHistoryDBManager.class.getSimpleName();
    private final static String                COLUMN_ID         = "_id";
    private static final String                SSID              = "ssid";
    private static final String                TABLE_NAME        = "usage_history";
    private static final String                USERNAME          = "user_name";
    private static final String                ATIME             = "attempt_time";
    private static final String                CTIME             = "connected_time";
    private static final String                DTIME             = "disconnected_time";
    private static final String                USAGERESULT       = "error_code";
    private static final String                OPERATOR_NAME     = "operator_name";
    private static final String                LAST_UPDATE       = "last_update";
    /**
     * SQLiteOpenHelper calls onUpgrade whenever the file on the device has a lower version than
     * this, so raising it needs a matching step in onUpgrade.
     */
    private static final int                   DATABASE_VERSION  = 3;
    private static final String                DATABASE_NAME     = "usage_history";
    private static final String                ALTER_TABLE_FOR_V2 = "ALTER TABLE " + DATABASE_NAME
                                                                                + " ADD " + LAST_UPDATE
                                                                                + " TEXT" + " AFTER " + CTIME + ";";
    private static final String                ALTER_TABLE_FOR_V3 = "ALTER TABLE " + DATABASE_NAME
                                                                                + " ADD " + OPERATOR_NAME
                                                                                + " TEXT" + " AFTER " + CTIME + ";";
    /**
     * This is the version 3 schema with every column, including the two that the upgrade
     * statements add. The autoincrement _id gives later inserts larger ids, which
     * getAllHistoryRecords sorts on.
     */
    private static final String                CREATE_TABLE      = "create table if not exists "
                                                                         + TABLE_NAME + " (" + COLUMN_ID
                                                                         + " integer primary key autoincrement," + SSID
                                                                         + " text not null," + USERNAME + " text,"
                                                                         + ATIME + " text," + CTIME + " text,"
                                                                         + OPERATOR_NAME + " text," + LAST_UPDATE
                                                                         + " text," + DTIME + " text," + USAGERESULT
                                                                         + " integer" + ");";
    /**
     * Upper bound on stored rows, read once when the instance is built; addUsage deletes rows
     * until the count no longer exceeds it.
     */
    private int                                maxRecordNum;
    private static ACNHistoryDBManager         instance          = null;

    private static class HistoryDBHelper extends SQLiteOpenHelper {

        public HistoryDBHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                db.execSQL(CREATE_TABLE);
            } catch (SQLException e) {
                ACNLog.e(TAG, e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            ACNLog.i(TAG, "Upgrading db " + DATABASE_NAME + "from version " + oldVersion + " to " + newVersion);

            if (oldVersion == 1) {
                // upgrade from V1 to V3
                try {
                    db.execSQL(ALTER_TABLE_FOR_V2);
                    db.execSQL(ALTER_TABLE_FOR_V3);
                } catch (SQLException e) {
                    ACNLog.e(TAG, e);
                }
            }

            if (oldVersion == 2) {
                // upgrade from V2 to V3
                try {
                    db.execSQL(ALTER_TABLE_FOR_V3);
                } catch (SQLException e) {
                    ACNLog.e(TAG, e);
                }
            }
        }
    }

    /**
     * Get the singleton instance of this class.
     * 
     * @return the instance.
     */
    public static ACNHistoryDBManager getInstance() {
        if (instance == null) {
            synchronized (ACNHistoryDBManager.class) {
                if (instance == null) {
                    instance = new ACNHistoryDBManager();
                }
            }
        }
        return instance;
    }

    private ACNHistoryDBManager() {
        // MaxHistoryRecords comes from the configuration store, and an empty or missing value
        // falls back to 30. A non-numeric value makes parseInt throw, and that exception
        // propagates out of getInstance.
        String recordNumStr = ACNConfigDb.getInstance().getValueForKey("MaxHistoryRecords");
        if (!TextUtils.isEmpty(recordNumStr)) {
            maxRecordNum = Integer.parseInt(recordNumStr);
        } else {
            maxRecordNum = 30;
        }
    }

    /**
     * Returns the insert result, not the trim result: a failed delete is only logged. A null
     * argument writes nothing and returns true.
     */
    public boolean addUsage(ACNHistoryInfo usageInfoData) {
        if (usageInfoData == null) {
            return true;
        }
        HistoryDBHelper mHistroyDBHelper = new HistoryDBHelper(IxtetorWifiApplication.getContext());
        SQLiteDatabase mDb = mHistroyDBHelper.getWritableDatabase();

        if (null == mDb) {
            return false;
        }

        // Only these four columns are set at insert time; the connected, disconnected, last-update
        // and operator columns stay unset until updateUsage fills them.
        ContentValues initialValues = new ContentValues();
        initialValues.put(SSID, usageInfoData.getSSID());
        initialValues.put(USERNAME, usageInfoData.getUserName());
        initialValues.put(ATIME, usageInfoData.getAttemptTime());
        initialValues.put(USAGERESULT, usageInfoData.getErrorCode());

        boolean insertionSuccess = false;
        insertionSuccess = (mDb.insert(TABLE_NAME, null, initialValues) == -1 ? false : true);

        // The row count after the insert decides how many rows to remove. For example, with a cap
        // of 30 and 32 rows the loop below runs twice, each time deleting the row that getFirstId
        // returns.
        Cursor c = mDb.rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME, new String[] {});
        if (c != null) {
            c.moveToNext();
            int count = c.getInt(0);
            c.close();

            try {
                // get the first id and compare with the max record number
                // delete the record which exceed the max record number
                while ((count - maxRecordNum) > 0) {
                    int firstId = getFirstId(mDb);
                    // An empty table gives -1; stopping here keeps the loop from repeating when
                    // the counter and the table disagree.
                    if (firstId == -1) {
                        break;
                    }

                    mDb.execSQL("DELETE FROM " + TABLE_NAME + " WHERE " + COLUMN_ID + "=" + firstId);
                    count--;
                }
            } catch (SQLException e) {
                ACNLog.d(TAG, "Delete history record failed");
            }
        }
        mDb.close();
        return insertionSuccess;
    }

    public int deleteUsage() {

        return 0;
    }

    /**
     * Returns the _id of the last row of a query with no ORDER BY, or -1 when the table is empty;
     * updateUsage edits that row.
     */
    private int getLastId(SQLiteDatabase db) {
        Cursor c = db.query(TABLE_NAME, new String[] { COLUMN_ID }, null, null, null, null, null);

        int last_id = -1;
        if (c != null) {
            if (c.moveToLast()) {
                last_id = c.getInt(0);
            }
            c.close();
        }
        return last_id;
    }

    /**
     * Runs the same query as getLastId but takes the first row; addUsage deletes that row while
     * trimming.
     */
    private int getFirstId(SQLiteDatabase db) {
        Cursor c = db.query(TABLE_NAME, new String[] { COLUMN_ID }, null, null, null, null, null);

        int first_id = -1;
        if (c != null) {
            if (c.moveToNext()) {
                first_id = c.getInt(0);
            }
            c.close();
        }
        return first_id;
    }

    /**
     * Builds a partial update that skips null strings, zero times, an empty operator name and the
     * error code 9999998, so those columns keep what is already stored. Returns false when the
     * database cannot be opened, the table is empty, or no row changed.
     */
    public boolean updateUsage(ACNHistoryInfo usageInfoData) {
        boolean updateSuccess = false;
        HistoryDBHelper mHistroyDBHelper = new HistoryDBHelper(IxtetorWifiApplication.getContext());
        SQLiteDatabase mDb = mHistroyDBHelper.getWritableDatabase();

        if (null == mDb) {
            return false;
        }

        ContentValues cv = new ContentValues();
        if (usageInfoData.getSSID() != null) {
            cv.put(SSID, usageInfoData.getSSID());
        }

        if (usageInfoData.getUserName() != null) {
            cv.put(USERNAME, usageInfoData.getUserName());
        }

        if (usageInfoData.getAttemptTime() != null) {
            cv.put(ATIME, usageInfoData.getAttemptTime());
        }

        if (usageInfoData.getConnectedTime() != 0) {
            cv.put(CTIME, usageInfoData.getConnectedTime());
        }

        if (usageInfoData.getLastUpdate() != 0) {
            cv.put(LAST_UPDATE, usageInfoData.getLastUpdate());
        }

        if (usageInfoData.getDisConnectedTime() != 0) {
            cv.put(DTIME, usageInfoData.getDisConnectedTime());
        }

        if (usageInfoData.getErrorCode() != 9999998) {
            cv.put(USAGERESULT, usageInfoData.getErrorCode());
        }

        if (!TextUtils.isEmpty(usageInfoData.getOperatorName())) {
            cv.put(OPERATOR_NAME, usageInfoData.getOperatorName());
        }

        // The target row is chosen by getLastId, not by any field of the argument, so the values
        // land on that row whatever record the argument describes.
        int id = getLastId(mDb);
        if (id != -1) {

            if (mDb.update(TABLE_NAME, cv, COLUMN_ID + " = " + id, null) > 0) {
                updateSuccess = true;
            }
        }
        mDb.close();

        return updateSuccess;
    }

    /**
     * Returns an empty list, never null, when the database cannot be opened. user_name is not
     * read, so the returned records carry no user.
     */
    public List<ACNHistoryInfo> getAllHistoryRecords() {

        List<ACNHistoryInfo> historyRecordsList = new ArrayList<ACNHistoryInfo>();
        ACNHistoryInfo historyRecord;
        HistoryDBHelper mHistroyDBHelper = new HistoryDBHelper(IxtetorWifiApplication.getContext());
        SQLiteDatabase mDb = mHistroyDBHelper.getWritableDatabase();

        if (null == mDb) {
            return historyRecordsList;
        }

        // Sorting by _id descending puts the most recently inserted row first. The column indexes
        // 0 to 6 below follow this projection order, so the two must change together.
        Cursor c = mDb.query(TABLE_NAME, new String[] { SSID, ATIME, USAGERESULT, CTIME, OPERATOR_NAME, LAST_UPDATE,
                DTIME }, null, null, null, null, COLUMN_ID + " DESC");

        if (c != null) {
            while (c.moveToNext()) {

                // initialize history object
                historyRecord = new ACNHistoryInfo();
                historyRecord.setSSID(c.getString(0));
                historyRecord.setAttemptTime(c.getString(1));
                historyRecord.setErrorCode(c.getInt(2));
                historyRecord.setConnectedTime(c.getLong(3));
                historyRecord.setOperatorName(c.getString(4));
                historyRecord.setLastUpdate(c.getLong(5));
                historyRecord.setDisConnectedTime(c.getLong(6));
                historyRecordsList.add(historyRecord);
            }

            c.close();
        }
        mDb.close();
        // The newest record is dropped when its error code is -1, so it never reaches the list
        // screen; older records with -1 are kept.
        if (historyRecordsList != null && historyRecordsList.size() > 0
                && historyRecordsList.get(0).getErrorCode() == -1) {
            historyRecordsList.remove(0);
        }
        return historyRecordsList;
    }
}
