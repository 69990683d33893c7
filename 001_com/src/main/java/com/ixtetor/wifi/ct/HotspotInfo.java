/*
 * Mutable record keyed by the SSID given at construction, which cannot change afterwards. Priority
 * starts at 0 and the text fields start as null until something sets them.
 */
package com.ixtetor.wifi.ct;

/**
 * A scanned hotspot handed in by the operator integration, annotated by Roamings.getHotspotInfo
 * with what the roaming provider knows of it.
 */
public class HotspotInfo
{
    /**
     * This is the only field with no setter.
     */
    private final String SSID;
    private int priority;
    private String country;
    private String keys;
    private String operators;

    public HotspotInfo(String SSID)
    {
        this.SSID = SSID;
    }

    public String getSSID()
    {
        return SSID;
    }

    public int getPriority()
    {
        return priority;
    }

    public void setPriority(int priority)
    {
        this.priority = priority;
    }

    public String getCountry()
    {
        return country;
    }

    public void setCountry(String country)
    {
        this.country = country;
    }

    public String getKeys()
    {
        return keys;
    }

    public void setKeys(String keys)
    {
        this.keys = keys;
    }

    public String getOperators()
    {
        return operators;
    }

    public void setOperators(String operators)
    {
        this.operators = operators;
    }
}
