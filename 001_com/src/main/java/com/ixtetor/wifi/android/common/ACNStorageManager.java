/*
 * Gives out app folders from a lazily created singleton that holds the context and a writable flag
 * for external storage. getDir resolves each folder against the external files folder while the
 * flag is set and against internal storage otherwise. Once startWatchingExternalStorage has
 * registered its receiver, media broadcasts recompute the flag, so later calls may resolve to a
 * different root; files written earlier stay where they were written.
 */
package com.ixtetor.wifi.android.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.ixtetor.wifi.utility.ACNLog;

import java.io.File;

/**
 * Where the app keeps its files: banners and news, downloaded hotspot databases and the log to
 * e-mail. They go to the app's folder on external storage while it is mounted writable (so a mail
 * app can read the log), else to the internal files folder. The state of the external storage is
 * followed by a receiver once startWatchingExternalStorage has run.
 */
public class ACNStorageManager {

    private static final String TAG = ACNStorageManager.class.getSimpleName();

    private static final String BANNERS_DIR = "banners";
    private static final String HOTSPOT_DIR = "hotspot";
    private static final String LOG_DIR = "log";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile ACNStorageManager instance;

    private Context mContext;
    /**
     * Written by the receiver on the main thread and read by getDir from any thread, hence
     * volatile.
     */
    private volatile boolean mExternalStorageWriteable;
    private BroadcastReceiver mExternalStorageReceiver;

    private ACNStorageManager(Context context) {
        this.mContext = context;
        // Read once here; without the watcher the flag keeps this value.
        this.updateExternalStorageState();
    }

    public static ACNStorageManager getInstance() {
        if (instance == null) {
            synchronized (ACNStorageManager.class) {
                if (instance == null) {
                    instance = new ACNStorageManager(IxtetorWifiApplication.getContext());
                }
            }
        }
        return instance;
    }

    private void updateExternalStorageState() {
        // Only MEDIA_MOUNTED counts; a read-only mount reports a different state and counts as not
        // writable.
        this.mExternalStorageWriteable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        ACNLog.d(TAG, "external storage writeable:" + this.mExternalStorageWriteable);
    }

    /**
     * Follows mounts and removals of the external storage; a second call does nothing.
     */
    public synchronized void startWatchingExternalStorage() {
        // A non-null receiver means it is already registered; the method is synchronized so two
        // threads cannot both register one.
        if (this.mExternalStorageReceiver != null) {
            return;
        }
        this.mExternalStorageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ACNLog.d(TAG, "storage: " + intent.getData());
                updateExternalStorageState();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        // Media broadcasts carry a file: URI for the volume, and a filter without a data scheme
        // would not match them.
        filter.addDataScheme("file");
        this.mContext.registerReceiver(this.mExternalStorageReceiver, filter);
        // Reads the state again to catch a change between construction and registration.
        this.updateExternalStorageState();
    }

    public File getBannersDir() {
        return this.getDir(BANNERS_DIR);
    }

    public File getHotspotDir() {
        return this.getDir(HOTSPOT_DIR);
    }

    /**
     * A hotspot database file named by its local path: an absolute path as it is, a relative one
     * (the preloaded files' rows of the shipped roamingdbd) under the hotspot folder.
     */
    public File getHotspotFile(String localPath) {
        File file = new File(localPath);
        // Example: "/data/x.db" is returned as it is, while "db/x.db" becomes db/x.db under the
        // hotspot folder.
        return file.isAbsolute() ? file : new File(this.getHotspotDir(), localPath);
    }

    public File getLogDir() {
        return this.getDir(LOG_DIR);
    }

    /**
     * The folder is created when missing.
     */
    private File getDir(String name) {
        File root = null;
        if (this.mExternalStorageWriteable) {
            // getExternalFilesDir can return null when the storage is not available, which falls
            // through to the internal folder.
            root = this.mContext.getExternalFilesDir(null);
        }
        if (root == null) {
            root = this.mContext.getFilesDir();
        }
        File dir = new File(root, name);
        // A failed mkdirs is only logged, and the File is returned anyway.
        if (!dir.exists() && !dir.mkdirs()) {
            ACNLog.e(TAG, "can not create " + dir);
        }
        return dir;
    }
}
