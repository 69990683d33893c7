/*
 * A plain holder with no checks or parsing: each bound is stored as the text it was given, and a
 * field that is never set stays null. ACNHotspotInfoManager.getDatabaseScopeInfo gets one from the
 * database and then adds the file name.
 */
package com.ixtetor.wifi.android.map.data;

/**
 * The area a hotspot database file covers (its min/max latitude and longitude, as text) and the
 * file's name (country + "-" + city + ".dat"), as kept in the ScopeOfDatabase table.
 */
public class ACNDatabaseScopeInfo {
    private String mMaxLatitude;
    private String mMinLatitude;
    private String mMaxLongitude;
    private String mMinLongitude;
    /**
     * Only ACNHotspotInfoManager.getDatabaseScopeInfo sets this, after the bounds are read, so a
     * scope built any other way carries null here.
     */
    private String mDatabaseFileName;

    public String getMaxLatitude() {
        return mMaxLatitude;
    }

    public void setMaxLatitude(String value) {
        this.mMaxLatitude = value;
    }

    public String getMinLatitude() {
        return mMinLatitude;
    }

    public void setMinLatitude(String value) {
        this.mMinLatitude = value;
    }

    public String getMaxLongitude() {
        return mMaxLongitude;
    }

    public void setMaxLongitude(String value) {
        this.mMaxLongitude = value;
    }

    public String getMinLongitude() {
        return mMinLongitude;
    }

    public void setMinLongitude(String value) {
        this.mMinLongitude = value;
    }

    public String getDatabaseFileName() {
        return mDatabaseFileName;
    }

    public void setDatabaseFileName(String value) {
        this.mDatabaseFileName = value;
    }
}
