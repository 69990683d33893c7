/*
 * A plain value for one hotspot. equals and hashCode use only the SSID, so two infos with the same
 * SSID but different RSSI, priority or key are equal, and a HashSet keeps only one of them.
 * IxtetorRoamingImpl fills these infos from phone book records and copies a scanned RSSI into
 * them.
 */
package com.ixtetor.wifi.roaming;

/**
 * A hotspot seen by the phone or listed in the phone book; two infos are the same hotspot when
 * their SSIDs are equal.
 */
public class IxtetorHotspotInfo
{
    private String SSID;
    /**
     * Not taken from the phone book; toHotspotInfo leaves it 0, and selectHotspotInfo copies it
     * from the scanned hotspot.
     */
    private int RSSI;
    private String WEPKey;
    /**
     * In selectHotspotInfo the higher value wins.
     */
    private int priority;
    private String countryName;
    private String operatorName;

    public String getSSID()
    {
        return SSID;
    }

    public void setSSID(String SSID)
    {
        this.SSID = SSID;
    }

    public int getRSSI()
    {
        return RSSI;
    }

    public void setRSSI(int RSSI)
    {
        this.RSSI = RSSI;
    }

    public String getWEPKey()
    {
        return WEPKey;
    }

    public void setWEPKey(String WEPKey)
    {
        this.WEPKey = WEPKey;
    }

    public int getPriority()
    {
        return priority;
    }

    public void setPriority(int priority)
    {
        this.priority = priority;
    }

    public String getCountryName()
    {
        return countryName;
    }

    public void setCountryName(String countryName)
    {
        this.countryName = countryName;
    }

    public String getOperatorName()
    {
        return operatorName;
    }

    public void setOperatorName(String operatorName)
    {
        this.operatorName = operatorName;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof IxtetorHotspotInfo))
        {
            return false;
        }
        String other = ((IxtetorHotspotInfo) o).SSID;
        // Two infos whose SSIDs are both null are equal.
        return SSID == null ? other == null : SSID.equals(other);
    }

    @Override
    public int hashCode()
    {
        // A null SSID hashes to 0, which matches equals treating two null SSIDs as equal.
        return SSID == null ? 0 : SSID.hashCode();
    }
}
