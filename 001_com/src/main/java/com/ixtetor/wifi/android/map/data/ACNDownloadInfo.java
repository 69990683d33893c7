/*
 * A plain holder with no logic of its own: every setter stores its value as given, and every
 * getter returns it unchanged. The catalogue values (server size, version, time, path, count and
 * checksum) and the local ones sit side by side, so a screen can compare the two, for example the
 * local version against the server version. Sizes, versions, times and counts are all kept as
 * text, and nothing here parses, orders or compares them. Any field that is never set stays null,
 * or 0 for the int fields.
 */
package com.ixtetor.wifi.android.map.data;

/**
 * One hotspot database file as the download manager shows it: its row in the server catalogue
 * (HotspotDBList) joined with its row in the local list (HotspotDBLocalList), if downloaded.
 */
public class ACNDownloadInfo {
    private int mId;  // catalogue row id
    private int mProgressRate;  // download progress, 0..100
    private String mCountry;  // country code
    private String mCity;  // city code: the city name, "All" or "Others"
    private String mCountryName;
    private String mCityName;
    /**
     * Text like every size, version and time here; whoever compares the server and local values
     * has to parse them first.
     */
    private String mServerSize;
    private String mServerVersion;
    private String mServerTime;
    private String mServerPath;  // the file's URL (RemotePath)
    private String mHotspotNum;
    private String mCheckSum;  // MD5 hex of the file
    private String mStatus;  // a DownloadType name
    /**
     * The local fields stay null until someone fills them from a local list row, so a file that
     * was never downloaded has null path, size, version and time.
     */
    private String mLocalPath;
    private String mLocalSize;
    private String mLocalVersion;
    private String mLocalTime;

    public int getId() {
        return mId;
    }

    public void setId(int value) {
        this.mId = value;
    }

    public int getProgressRate() {
        return mProgressRate;
    }

    /**
     * Stores any int as given; nothing here clamps it to the 0..100 range noted on the field.
     */
    public void setProgressRate(int value) {
        this.mProgressRate = value;
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String value) {
        this.mCountry = value;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String value) {
        this.mCity = value;
    }

    public String getCountryName() {
        return mCountryName;
    }

    public void setCountryName(String value) {
        this.mCountryName = value;
    }

    public String getCityName() {
        return mCityName;
    }

    public void setCityName(String value) {
        this.mCityName = value;
    }

    public String getServerSize() {
        return mServerSize;
    }

    public void setServerSize(String value) {
        this.mServerSize = value;
    }

    public String getServerVersion() {
        return mServerVersion;
    }

    public void setServerVersion(String value) {
        this.mServerVersion = value;
    }

    public String getServerTime() {
        return mServerTime;
    }

    public void setServerTime(String value) {
        this.mServerTime = value;
    }

    public String getServerPath() {
        return mServerPath;
    }

    public void setServerPath(String value) {
        this.mServerPath = value;
    }

    public String getHotspotNum() {
        return mHotspotNum;
    }

    public void setHotspotNum(String value) {
        this.mHotspotNum = value;
    }

    public String getCheckSum() {
        return mCheckSum;
    }

    public void setCheckSum(String value) {
        this.mCheckSum = value;
    }

    public String getStatus() {
        return mStatus;
    }

    /**
     * Any string is accepted; it is not checked against the DownloadType names.
     */
    public void setStatus(String value) {
        this.mStatus = value;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public void setLocalPath(String value) {
        this.mLocalPath = value;
    }

    public String getLocalSize() {
        return mLocalSize;
    }

    public void setLocalSize(String value) {
        this.mLocalSize = value;
    }

    public String getLocalVersion() {
        return mLocalVersion;
    }

    public void setLocalVersion(String value) {
        this.mLocalVersion = value;
    }

    public String getLocalTime() {
        return mLocalTime;
    }

    public void setLocalTime(String value) {
        this.mLocalTime = value;
    }
}
