/*
 * Mutable record handed back by getSDKInfo. IxtetorWifiRoaming returns it from its delegate only
 * after moduleInit has stored a context, and stores nothing into it itself.
 */
package com.ixtetor.wifi.roaming;

/**
 * Same shape as IxtetorPhoneBookInfo; fields are null or 0 until set.
 */
public class IxtetorSDKInfo
{
    private String version;

    private String fileName;

    /**
     * Stored as given; nothing checks that this path ends in fileName.
     */
    private String fullFilePath;

    private long lastUpdateTime;

    public void setVersion(String version)
    {
        this.version = version;
    }

    public String getVersion()
    {
        return this.version;
    }

    public void setFullFilePath(String fullFilePath)
    {
        this.fullFilePath = fullFilePath;
    }

    public String getFullFilePath()
    {
        return this.fullFilePath;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public String getFileName()
    {
        return this.fileName;
    }

    public void setLastUpdateTime(long lastUpdateTime)
    {
        this.lastUpdateTime = lastUpdateTime;
    }

    /**
     * Returns 0 when setLastUpdateTime was never called, so an unset time looks the same as one
     * set to 0.
     */
    public long getLastUpdateTime()
    {
        return this.lastUpdateTime;
    }
}
