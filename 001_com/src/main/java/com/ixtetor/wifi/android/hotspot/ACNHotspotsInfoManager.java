/*
 * A process-wide singleton starts listening for scan-result broadcasts once registerReceiver gives
 * it a context. recordHotspots appends new partner access points to the file, and
 * startUploadHotspots later sends the tail of that file from a worker thread. Writing and reading
 * the file both lock on the instance, so an upload never reads a half-appended batch. The set of
 * BSSIDs already written lives only in memory, and the upload position lives in preferences. The
 * file keeps growing across runs, and only that index tells which lines were sent.
 */
package com.ixtetor.wifi.android.hotspot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.ixtetor.wifi.android.settings.ACNSharedPreferences;
import com.ixtetor.wifi.common.ACNLocationManager;
import com.ixtetor.wifi.common.ACNWifiManager;
import com.ixtetor.wifi.database.ACNConfigDb;
import com.ixtetor.wifi.database.ACNPhoneBookDb;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import com.ixtetor.wifi.utility.ACNLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Collects the partner hotspots seen in Wi-Fi scans (one line each: BSSID, SSID, signal level,
 * latitude, longitude, time) in the file "hotspots" of the app, and uploads the lines not sent yet
 * once the device is online. The last line sent is kept in the preferences (lastUploadIndex).
 * The upload goes to the config value URLUploadHotspots; without it the lines stay collected.
 */
public class ACNHotspotsInfoManager {

    private static final String TAG = ACNHotspotsInfoManager.class.getSimpleName();
    private static final String FILE_NAME = "hotspots";

    /**
     * volatile makes the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile ACNHotspotsInfoManager instance;

    /**
     * Null until registerReceiver runs; until then getFile falls back to the roaming singleton's
     * context.
     */
    private Context mContext;
    /**
     * Read and changed only inside the synchronized recordHotspots and never cleared, so it grows
     * with every distinct partner BSSID seen in this process.
     */
    private final Set<String> mRecorded = new HashSet<String>();
    /**
     * True from the start of an upload until its thread ends, including an end by exception,
     * through the finally block.
     */
    private volatile boolean mUploading;

    private final BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread for each scan broadcast, so the filtering and the file
            // append happen there.
            recordHotspots(ACNWifiManager.getInstance().getScanResults());
        }
    };

    public static ACNHotspotsInfoManager getInstance() {
        if (instance == null) {
            synchronized (ACNHotspotsInfoManager.class) {
                if (instance == null) {
                    instance = new ACNHotspotsInfoManager();
                }
            }
        }
        return instance;
    }

    public void registerReceiver(Context context) {
        // The application context is kept so the receiver and later file lookups do not depend on
        // the calling component's lifetime.
        this.mContext = context.getApplicationContext();
        this.mContext.registerReceiver(this.mScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    public void unregisterReceiver(Context context) {
        // Unregistering a receiver that is not registered throws IllegalArgumentException;
        // catching it lets callers call this without tracking state.
        try {
            context.getApplicationContext().unregisterReceiver(this.mScanReceiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
    }

    private File getFile() {
        Context context = this.mContext != null ? this.mContext : IxtetorWifiRoaming.sharedInstance().getContext();
        return new File(context.getFilesDir(), FILE_NAME);
    }

    /**
     * Each access point (BSSID) of a partner SSID is written once per process.
     */
    private synchronized void recordHotspots(List<ScanResult> results) {
        if (results == null || results.isEmpty()) {
            return;
        }
        // One location is read for the whole batch, so every line from one scan shares the same
        // coordinates, or none.
        Location location = ACNLocationManager.getInstance().getLastKnownLocation();
        StringBuilder lines = new StringBuilder();
        for (ScanResult sr : results) {
            String ssid = ACNWifiManager.getInstance().removeSsidQuotations(sr.SSID);
            // Skipped are results without a BSSID, BSSIDs already written in this process, and
            // SSIDs the phone book does not mark as partners.
            if (TextUtils.isEmpty(sr.BSSID) || this.mRecorded.contains(sr.BSSID) || !ACNPhoneBookDb.getInstance().isPartner(ssid)) {
                continue;
            }
            this.mRecorded.add(sr.BSSID);
            // Commas in the SSID become spaces so every line keeps exactly six comma-separated
            // fields; an SSID "Cafe,Free" is written as "Cafe Free".
            lines.append(sr.BSSID).append(',').append(ssid.replace(',', ' ')).append(',').append(sr.level).append(',');
            if (location != null) {
                lines.append(location.getLatitude()).append(',').append(location.getLongitude());
            } else {
                // Without a location both coordinate fields stay empty, so the line reads
                // BSSID,SSID,level,,,time.
                lines.append(',');
            }
            lines.append(',').append(System.currentTimeMillis()).append('\n');
        }
        // Nothing is written when no result passed the filter, so the file is created only once a
        // partner is seen.
        if (lines.length() == 0) {
            return;
        }
        try {
            // Opened in append mode, so earlier lines, uploaded or not, stay and keep their
            // indexes.
            FileWriter writer = new FileWriter(this.getFile(), true);
            writer.write(lines.toString());
            writer.close();
        } catch (IOException e) {
            ACNLog.e(TAG, e);
        }
    }

    /**
     * Sends the lines after the last one uploaded, on a new thread; one upload at a time.
     */
    public void startUploadHotspots() {
        if (this.mUploading) {
            return;
        }
        this.mUploading = true;
        new Thread(new Runnable() {
            public void run() {
                try {
                    uploadHotspots();
                } finally {
                    mUploading = false;
                }
            }
        }).start();
    }

    private void uploadHotspots() {
        // Read on every upload, so a config value that arrives later enables uploads without a
        // restart.
        String url = ACNConfigDb.getInstance().getValueForKey("URLUploadHotspots");
        if (TextUtils.isEmpty(url)) {
            ACNLog.d(TAG, "no URLUploadHotspots, hotspots kept");
            return;
        }
        ACNSharedPreferences prefs = new ACNSharedPreferences();
        // Index of the last line the server accepted, counting lines from 0; only lines after it
        // are sent.
        long lastIndex = prefs.getLastUploadHotspotsIndex();
        List<String> lines = new ArrayList<String>();
        // The file is read under the same lock as recordHotspots, and the network call runs only
        // after the lock is released.
        synchronized (this) {
            File file = this.getFile();
            if (!file.exists()) {
                return;
            }
            try {
                BufferedReader reader = new BufferedReader(new FileReader(file));
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
                reader.close();
            } catch (IOException e) {
                ACNLog.e(TAG, e);
                return;
            }
        }
        if (lines.size() - 1 <= lastIndex) {
            return;
        }
        StringBuilder body = new StringBuilder();
        for (int i = (int) (lastIndex + 1); i < lines.size(); i++) {
            body.append(lines.get(i)).append('\n');
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // 8 s to connect and 10 s to read, so a stalled network ends the worker thread instead
            // of keeping it forever.
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/plain;charset=UTF-8");
            OutputStream os = connection.getOutputStream();
            os.write(body.toString().getBytes("UTF-8"));
            os.close();
            int status = connection.getResponseCode();
            connection.disconnect();
            ACNLog.d(TAG, "upload hotspots " + (lastIndex + 1) + ".." + (lines.size() - 1) + ": " + status);
            if (status == HttpURLConnection.HTTP_OK) {
                // Only a 200 reply moves the index forward; any other status or an IOException
                // leaves it, so the same lines are sent again next time.
                prefs.setLastUploadHotspotsIndex(lines.size() - 1);
            }
        } catch (IOException e) {
            ACNLog.e(TAG, e);
        }
    }
}
