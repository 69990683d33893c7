package com.ixtetor.wifi.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.ixtetor.wifi.config.Version;
import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.FileHelper;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helper for a database shipped as a raw resource and copied into the app's database directory on
 * first use. Subclasses supply version handling.
 */
public abstract class ACNBuiltinDb {
    private static final String TAG = ACNBuiltinDb.class.getSimpleName();

    protected final Context mContext;
    protected final String mName;

    protected final SQLiteDatabase.CursorFactory mFactory;

    private SQLiteDatabase mDatabase = null;

    private boolean mIsInitializing = false;

    public abstract Version getVersion();
    public abstract void setVersion(Version version);

    /**
     * Creates a helper for a database that ships as a raw resource in the APK.
     *
     * @param context to use to open or create the database
     * @param name of the database file
     * @param factory to use for creating cursor objects, or null for the default
     */
    public ACNBuiltinDb(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        mContext = context;
        mName = name;
        mFactory = factory;
    }

    /**
     * Called after the builtin database has been copied from the APK into the file system.
     */
    public void onInstalled() {
    }

    /**
     * Called after the database has been opened.
     *
     * @param db the builtin database.
     */
    public void onOpen(SQLiteDatabase db) {
    }

    private void copyDbFromAPK() {
        ACNLog.d(TAG, "copyDbFromAPK:" + mName);

        // delete old file
        File targetFile = mContext.getDatabasePath(mName);
        // The result of delete is ignored; the copy below writes the target file afresh either
        // way.
        targetFile.delete();

        final File databaseDir = targetFile.getParentFile();
        if (!databaseDir.exists()) {
            databaseDir.mkdirs();
        }

        String resApk = mContext.getPackageName();
        // The raw resource is looked up by the file name without its extension, e.g. "data.db"
        // looks for raw/data.
        int sourceDbID = mContext.getResources().getIdentifier(FilenameUtils.getBaseName(mName), "raw", resApk);

        InputStream isSourceDb = mContext.getResources().openRawResource(sourceDbID);
        try {
            // A failed copy is logged and any partial file is deleted, so the next call copies
            // again.
            FileHelper.copy(isSourceDb, targetFile);
        } catch (IOException e) {
            ACNLog.e(TAG, "copy error:" + e);
            targetFile.delete();
        }

        // The stream is closed on both the success and the failure path.
        IOUtils.closeQuietly(isSourceDb);
    }

    /**
     * Create and/or open a database that will be used for reading and writing.
     * The first time this is called, the builtin database is copied from the APK
     * and onInstalled() is called; onOpen() is called after every open.
     *
     * @throws android.database.sqlite.SQLiteException if the database cannot be opened
     * @return a read/write database object valid until {@link #close} is called
     */
    public synchronized SQLiteDatabase getCachedWritableDatabase() {
        // The cached handle is reused only if it is open and writable. A read-only cached handle
        // is replaced by a new open.
        if (mDatabase != null && mDatabase.isOpen() && !mDatabase.isReadOnly()) {
            return mDatabase;  // The database is already open for business
        }

        // Guards against onInstalled() or onOpen() calling back into this method while the
        // database is being opened.
        if (mIsInitializing) {
            throw new IllegalStateException("getWritableDatabase called recursively");
        }

        boolean success = false;
        SQLiteDatabase db = null;
        try {
            mIsInitializing = true;
            //1.
            File file = this.mContext.getDatabasePath(this.mName);
            // The copy and onInstalled() happen only when the file is missing, so an existing file
            // is never replaced here.
            if (!file.exists()) {
                copyDbFromAPK();
                onInstalled();
            }
            //2.
            db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), mFactory,
                    SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            //3.
            onOpen(db);
            success = true;
        } finally {
            mIsInitializing = false;
            // The old handle is closed only after the new one has opened and onOpen() succeeded.
            // On failure, the cached handle stays as it was.
            if (success) {
                if (mDatabase != null) {
                    try { mDatabase.close(); } catch (Exception e) { }
                }
                mDatabase = db;
            } else {
                if (db != null) db.close();
            }
        }
        return mDatabase;
    }

    /**
     * Create and/or open a database.  This will be the same object returned by
     * {@link #getWritableDatabase} unless some problem, such as a full disk,
     * requires the database to be opened read-only.  In that case, a read-only
     * database object will be returned.
     *
     * @throws SQLiteException if the database cannot be opened
     * @return a database object valid until {@link #close} is called.
     */
    public synchronized SQLiteDatabase getCachedReadableDatabase() {
        if (mDatabase != null && mDatabase.isOpen()) {
            return mDatabase;  // The database is already open for business
        }

        if (mIsInitializing) {
            throw new IllegalStateException("getReadableDatabase called recursively");
        }

        try {
            // The method called here throws when opening fails and caches the handle it returns.
            return getCachedWritableDatabase();
        } catch (SQLiteException e) {
            if (mName == null) throw e;  // Can't open a temp database read-only!
            Log.e(TAG, "Couldn't open " + mName + " for writing (will try read-only):", e);
        }

        SQLiteDatabase db = null;
        try {
            mIsInitializing = true;
            String path = mContext.getDatabasePath(mName).getPath();
            db = SQLiteDatabase.openDatabase(path, mFactory,
                    SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            onOpen(db);
            Log.w(TAG, "Opened " + mName + " in read-only mode");
            mDatabase = db;
            return mDatabase;
        } finally {
            mIsInitializing = false;
            // Closes the handle only if it was not adopted as mDatabase, i.e. when onOpen() threw.
            if (db != null && db != mDatabase) db.close();
        }
    }

    /**
     * Create and/or open a database that will be used for reading and writing.
     * The first time this is called, the builtin database is copied from the APK
     * and onInstalled() is called.
     *
     * @return a read/write database object, or null if it cannot be opened
     */
    public synchronized SQLiteDatabase getWritableDatabase() {
        // Each call opens a new handle that is not stored in mDatabase. The caller owns it and
        // must close it; close() does not affect it.
        SQLiteDatabase db = null;

        final File databasePath = mContext.getDatabasePath(mName);
        if (!databasePath.exists()) {
            copyDbFromAPK();
            onInstalled();
        }

        String databasePathName = databasePath.getAbsolutePath();
        try {
            db = SQLiteDatabase.openDatabase(databasePathName, null,
                    SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
        catch (Exception e) {
            ACNLog.e(TAG, "Unable to open db with error:" + e);
        }

        return db;
    }

    /**
     * Create and/or open a database that will be used for readonly.
     * The first time this is called, the builtin database is copied from the APK
     * and onInstalled() is called.
     *
     * @return a read only database object, or null if it cannot be opened
     */
    public synchronized SQLiteDatabase getReadableDatabase() {
        // Like getWritableDatabase(), this returns a new uncached handle, or null on failure, and
        // the caller must close it.
        SQLiteDatabase db = null;

        final File databasePath = mContext.getDatabasePath(mName);
        if (!databasePath.exists()) {
            copyDbFromAPK();
            onInstalled();
        }

        String databasePathName = databasePath.getAbsolutePath();
        try {
            db = SQLiteDatabase.openDatabase(databasePathName, null,
                    SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
        catch(Exception e) {
            ACNLog.e(TAG, "Unable to open db with error:" + e);
        }

        return db;
    }

    /**
     * Close any open database object.
     */
    public synchronized void close() {
        // Closing while an open is in progress is rejected so the handle being set up is not left
        // half-initialized.
        if (mIsInitializing) throw new IllegalStateException("Closed during initialization");

        // Only the handle cached by getCachedWritableDatabase() or getCachedReadableDatabase() is closed
        // here.
        if (mDatabase != null && mDatabase.isOpen()) {
            mDatabase.close();
            mDatabase = null;
        }
    }

}
