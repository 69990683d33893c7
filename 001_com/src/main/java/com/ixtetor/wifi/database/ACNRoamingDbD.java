package com.ixtetor.wifi.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixtetor.wifi.config.Version;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;

/**
 * Built-in database backed by roamingdbd.dat. Its version is fixed rather than tracked.
 */
public class ACNRoamingDbD extends ACNBuiltinDb {

    private static final String TAG = ACNRoamingDbD.class.getSimpleName();

    private static ACNRoamingDbD instance;

    /**
     * Lazy and unsynchronized. The first call needs the IxtetorWifiRoaming shared context.
     */
    public static ACNRoamingDbD getInstance() {
        if (instance == null) {
            instance = new ACNRoamingDbD(IxtetorWifiRoaming.sharedInstance().getContext(), "roamingdbd.dat", null);
        }
        return instance;
    }

    public ACNRoamingDbD(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    /*
     * TODO: Not supported for now
     */
    @Override
    public Version getVersion() {
        return new Version(1, 0, 0);
    }

    /*
     * TODO: Not supported for now
     */
    @Override
    public void setVersion(Version version) {

    }
}
