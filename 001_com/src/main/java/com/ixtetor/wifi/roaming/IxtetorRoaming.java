package com.ixtetor.wifi.roaming;

import android.content.Context;

import java.io.InputStream;
import java.util.List;

/**
 * Every method except moduleInit and setOption expects moduleInit to have run first, as the facade
 * enforces.
 */
public interface IxtetorRoaming 
{
    /** Module init
     * @param context    The application context
     *
     */
    public abstract int moduleInit(Context context);
    /**Module release
     */
    public abstract int moduleRelease();
    
    /**Get hot_spot information for the given SSID
     * @param SSID       SSID's value
     * @return HotspotInfo which contain an hotspots information and login information
     */
    public abstract IxtetorHotspotInfo getHotspotInfo(String SSID);
    
    /**Select a hotspot from the given list
     * @param hotspotList     hotspot information list
     * @return HotspotInfo which contain an hotspots information
     */
    public abstract IxtetorHotspotInfo selectHotspotInfo(List<IxtetorHotspotInfo> hotspotList);
    
    /**Get the phonebook information
     * @return phone book info which have phoneBook version, lastUpdateTime, filename and absolute path
     */
    public abstract IxtetorPhoneBookInfo getPhoneBookInfo();
    
    /**Get the SDK information
     * @return sdk information which have sdkInfo version, lastUpdateTime, filename and absolute path
     */
    public abstract IxtetorSDKInfo getSDKInfo();
    
    /**Get the Roaming SDK log info as the input stream
     * @return return Roaming sdk log as the input stream
     */
    public abstract InputStream getSDKLog();
    
    /**Get the Roaming SDK log file full name
     * @return return Roaming sdk log file full name
     */
    public abstract String getLogFile();
    
    /** login the network by the credential info
     * 
     * @param SSID   ssid of network need login
     * @param userName    user name
     * @param password    password
     * @return errorCode  0 means login successfully.
     */
    public abstract int login(String SSID, String userName, String password);

    /**logoff the network
     * 
     * @return 0 means logoff successfully.
     */
    public abstract int logoff();
    
    /**Abort current login attempt.
     * @return 0 if login attempt was aborted successfully
     */
    public abstract int loginAbort();
    
    /**Sets SDK options
     * @param option    the option to set
     * @param value     the option value
     */
    public abstract int setOption(IxtetorOption option, boolean value);
    /**
     * setOption has one overload per value kind; the option decides which overload is meaningful.
     */
    public abstract int setOption(IxtetorOption option, String value);
    public abstract int setOption(IxtetorOption option, IxtetorLogLevel value);
    /**
     * An int value fits options such as the login timeout, whose unit is decided by the
     * implementation.
     */
    public abstract int setOption(IxtetorOption option, int value);
    
    /**Notifies the SDK of a network state change
     * @param networkType 0 - wifi network, 1 - mobile network,  2 - WIMAX, 3 - ethernet, 4 - other 
     * @param networkAvailableType     0 - local network available , 1 - internet available, 2 - network unavailable
     * @param enableBroadcast   whether to broadcast the state change
     */
    public abstract void notifyNetworkState(int networkType, int networkAvailableType, boolean enableBroadcast);
    
    /**Test the internet connection status
     * @param SSID      SSID nee test internet status
     * @param timeout   timeout unit second
     * @return true if connected, else return false
     */
    public abstract boolean isInternetConnected(String SSID, int timeout);
    
    /**Upgrades SDK
     */
    public abstract int upgrade();
    
    /**Get region list, sorted
     * @return region list sorted 
     */
    public abstract List<String> getRegionList();
    
    /**Get operator list sorted
     * @return operator name list sorted
     */
    public abstract List<String> getOperatorList();
    /**Get the supported SSID list
     * @return the supported SSID list
     */
    public abstract List<String> getSupportedSSID();
    
    /**Get HotspotInfo list by operator name
     * @param operatorName      the operator name
     * @return the HotspotInfo list by operator name
     */
    public abstract List<IxtetorHotspotInfo> getHotspotInfoByOperatorName(String operatorName);
    
    /**Get HotspotInfo list by region name
     * @param regionName      the region name
     * @return the HotspotInfo list by region name
     */
    public abstract List<IxtetorHotspotInfo> getHotspotInfoByRegionName(String regionName);
    
    /**Config PEAP account to the system 
     */
    public abstract int configPEAP(String ssid, String userName, String password);
    
    /**Upload network QoS info to server
     */
    public abstract void uploadQoS();
    
}
