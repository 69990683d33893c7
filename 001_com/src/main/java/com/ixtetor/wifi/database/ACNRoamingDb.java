/*
 * Gives one shared ACNBuiltinDb over the file roamingdb.dat and keeps that database's version
 * outside the object, in ACNModules. getVersion and setVersion just forward to ACNModules, so the
 * stored version lives wherever ACNModules keeps it.
 */
package com.ixtetor.wifi.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixtetor.wifi.config.ACNModules;
import com.ixtetor.wifi.config.Version;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;

public class ACNRoamingDb extends ACNBuiltinDb {

    private static final String TAG = ACNRoamingDb.class.getSimpleName();

    private static ACNRoamingDb instance;

    /**
     * Lazy and unsynchronized, so two threads calling it together could each create an instance.
     * The first call needs the IxtetorWifiRoaming shared context.
     */
    public static ACNRoamingDb getInstance() {
        if (instance == null) {
            instance = new ACNRoamingDb(IxtetorWifiRoaming.sharedInstance().getContext(), "roamingdb.dat", null);
        }
        return instance;
    }

    /**
     * Public, so code can still build further instances over other file names beside the shared
     * one.
     */
    public ACNRoamingDb(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public Version getVersion() {
        return ACNModules.getInstance().getRoamingDbVersion();
    }

    @Override
    public void setVersion(Version version) {
        ACNModules.getInstance().setRoamingDbVersion(version);
    }
}
