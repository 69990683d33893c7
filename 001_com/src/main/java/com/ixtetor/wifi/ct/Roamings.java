package com.ixtetor.wifi.ct;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.ixtetor.wifi.config.ACNModules;
import com.ixtetor.wifi.database.ACNConfigDb;
import com.ixtetor.wifi.roaming.IxtetorHotspotInfo;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;

import java.util.ArrayList;
import java.util.List;

/**
 * The class provides interface to perform WLAN AAA and other roaming operations.
 *
 * To use the roaming feature, application should create an instance of the class, then
 * call initialize() to initialize the roaming provider.
 *
 * The application can choose to call login() to perform login manually.
 * When done, call release() to release the roaming module.
 *
 * {@link RoamingStatus}
 *
 */
public class Roamings
{
    private Context mContext;

    /**
     * Constructor to create a Roamings instance.
     *
     * @param context Android's application context
     */
    public Roamings(Context context)
    {
        // Fail at construction rather than later, when getCurrentSSID() calls getSystemService on
        // this context.
        if(context == null) {
            throw new NullPointerException("Roamings.context");
        }

        mContext = context;
    }

    /**
     * Initialize and activate the roaming provider.
     *
     * @return {@link RoamingStatus#ROAMING_NO_ERROR} if successful
     *         {@link RoamingStatus#ROAMING_FAILURE} if failed
     */
    public RoamingStatus initialize()
    {
        // Both branches overwrite this start value, so the result depends only on whether
        // moduleInit returns 0.
        RoamingStatus status = RoamingStatus.ROAMING_NO_ERROR;

        int ret = IxtetorWifiRoaming.sharedInstance().moduleInit(mContext);
        if(ret == 0) {
            status = RoamingStatus.ROAMING_NO_ERROR;
        }
        else {
            status = RoamingStatus.ROAMING_FAILURE;
        }

        return status;
    }

    /**
     * Release and deactivate the roaming provider.
     *
     * @return {@link RoamingStatus#ROAMING_NO_ERROR} if successful
     *         {@link RoamingStatus#ROAMING_FAILURE} if failed
     */
    public RoamingStatus release()
    {
        RoamingStatus status = RoamingStatus.ROAMING_NO_ERROR;

        // Only a return of 0 counts as success; every other code becomes ROAMING_FAILURE.
        int ret = IxtetorWifiRoaming.sharedInstance().moduleRelease();
        if(ret == 0) {
            status = RoamingStatus.ROAMING_NO_ERROR;
        }
        else {
            status = RoamingStatus.ROAMING_FAILURE;
        }

        return status;
    }

    /**
     * Get the roaming provider name
     *
     * @return The provider name
     */
    public String getProviderName()
    {
        return "Ixtetor";
    }

    /**
     * Get the roaming provider package version
     *
     * @return The version string.
     */
    public String getPackageVersion()
    {
        return ACNModules.getInstance().getRoamingSdkVersion().toString();
    }

    /**
     * Annotate a list of scanned hotspots with the roaming provider's information.
     * Hotspots unknown to the provider get priority -1.
     *
     * @param scanResults      A list of scanned hotspots. The type of HotspotInfo should contain SSID.
     * @return                 A list of the same hotspots with roaming information filled in
     */
    public List<HotspotInfo> getHotspotInfo(List<HotspotInfo> scanResults)
    {
        // Always returns a non-null list. A null input gives an empty list. The entries are the
        // caller's own objects, changed in place and kept in input order.
        List<HotspotInfo> resultList = new ArrayList<HotspotInfo>();

        if (scanResults != null) {
            for (int i = 0; i < scanResults.size(); i++) {
                HotspotInfo curr_result = scanResults.get(i);
                // The lookup uses the SSID alone, so hotspots that share an SSID get the same
                // roaming data.
                IxtetorHotspotInfo hotspot = IxtetorWifiRoaming.sharedInstance().getHotspotInfo(curr_result.getSSID());
                if (hotspot == null) {
                    // -1 marks a hotspot the provider does not know. Its country, keys and
                    // operators are left as the caller set them.
                    curr_result.setPriority(-1);
                }
                else {
                    curr_result.setPriority(hotspot.getPriority());
                    curr_result.setCountry(hotspot.getCountryName());
                    curr_result.setKeys(hotspot.getWEPKey());
                    curr_result.setOperators(hotspot.getOperatorName());
                }

                resultList.add(curr_result);
            }
        }

        return resultList;
    }

    /**
     * Log into the provider server.
     *
     * @param ssid           The SSID of the hotspot to log into
     * @param username       The name for login
     * @param password       The password for login
     * @return               Possible return values are:
     *
     *  {@link RoamingStatus#ROAMING_NO_ERROR} - Login succeeded
     *  {@link RoamingStatus#ROAMING_LOGIN_ABORT} - Login aborted
     *  {@link RoamingStatus#ROAMING_LOGIN_RADIUS_ERROR} - Login failed
     *  {@link RoamingStatus#ROAMING_ACCESS_NETWORK_ERROR} - Access network has error
     *  {@link RoamingStatus#ROAMING_FAILURE} - Other errors
     *
     */
    public RoamingStatus login(String ssid, String username, String password)
    {
        RoamingStatus status = RoamingStatus.ROAMING_NO_ERROR;

        int ret = IxtetorWifiRoaming.sharedInstance().login(ssid, username, password);
        // Several native codes map to one status. Any code not listed here, including a new one,
        // falls through to ROAMING_FAILURE.
        switch(ret) {
            case 0:
                status = RoamingStatus.ROAMING_NO_ERROR;
                break;
            case 1040:
                status = RoamingStatus.ROAMING_LOGIN_ABORT;
                break;
            case 100:
            case 102:
            case 1021:
            case 1023:
                status = RoamingStatus.ROAMING_LOGIN_RADIUS_ERROR;
                break;
            case 255:
            case 1009:
            case 1050:
                status = RoamingStatus.ROAMING_ACCESS_NETWORK_ERROR;
                break;
            default:
                status = RoamingStatus.ROAMING_FAILURE;
                break;
        }

        return status;
    }

    /**
     * log off the provider server.
     *
     * @return               Possible return values are:
     *
     *  {@link RoamingStatus#ROAMING_NO_ERROR} - logoff succeeded
     *  {@link RoamingStatus#ROAMING_ACCESS_NETWORK_ERROR} - Access network has error
     *  {@link RoamingStatus#ROAMING_FAILURE} - Other errors
     *
     */
    public RoamingStatus logoff()
    {
        RoamingStatus status = RoamingStatus.ROAMING_NO_ERROR;

        int ret = IxtetorWifiRoaming.sharedInstance().logoff();
        // Only the access-network codes shared with login() are mapped here. Codes that login()
        // reports as abort or RADIUS errors become ROAMING_FAILURE here.
        switch(ret) {
            case 0:
                status = RoamingStatus.ROAMING_NO_ERROR;
                break;
            case 255:
            case 1009:
            case 1050:
                status = RoamingStatus.ROAMING_ACCESS_NETWORK_ERROR;
                break;
            default:
                status = RoamingStatus.ROAMING_FAILURE;
                break;
        }

        return status;
    }

    // inner usage
    private String getCurrentSSID()
    {
        String currentSSID = null;

        // Returns null when the Wi-Fi service or its connection info is unavailable; callers must
        // treat null as "no SSID".
        WifiManager mWM = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
        if (mWM != null) {
            WifiInfo winfo = mWM.getConnectionInfo();
            if (winfo != null) {
                currentSSID = winfo.getSSID();
            }
        }

        return currentSSID;
    }

    /**
     * Query if current user is already logged in.
     *
     * @return               The possible return values can be:
     *
     *  {@link RoamingStatus#ROAMING_NO_ERROR} - Current user is not logged in
     *  {@link RoamingStatus#ROAMING_LOGIN_ABORT} - Current user is already logged in
     *  {@link RoamingStatus#ROAMING_FAILURE} - No current SSID
     *
     */
    public RoamingStatus isLogin()
    {
    	RoamingStatus status = RoamingStatus.ROAMING_NO_ERROR;

        String currentSSID = getCurrentSSID();
        // A null or empty SSID returns ROAMING_FAILURE without any internet check.
        if (TextUtils.isEmpty(currentSSID)) {
        	status = RoamingStatus.ROAMING_FAILURE;
        }
        else {
        	boolean isConnected = false;

            try {
                // The config value is in seconds and is passed on in milliseconds, e.g. "5"
                // becomes 5000. A missing or non-numeric value, or any exception from the check,
                // is swallowed and leaves isConnected false.
                int CheckInternetTimeout = Integer.parseInt(ACNConfigDb.getInstance().getValueForKey("CheckInternetTimeout"));
                isConnected = IxtetorWifiRoaming.sharedInstance().isInternetConnected(currentSSID, CheckInternetTimeout * 1000);
            }
            catch(Exception e) {}

        	// The meaning is inverted from the names: being connected reports ROAMING_LOGIN_ABORT
        	// ("already logged in"), and not being connected reports ROAMING_NO_ERROR.
        	status = isConnected ? RoamingStatus.ROAMING_LOGIN_ABORT : RoamingStatus.ROAMING_NO_ERROR;
        }

        return status;
    }

    /**
     * Update AMS to the newest version.
     *
     * @return {@link RoamingStatus#ROAMING_NO_ERROR} if successful
     *         {@link RoamingStatus#ROAMING_FAILURE} if failed
     */
    public RoamingStatus update()
    {
        RoamingStatus status = RoamingStatus.ROAMING_NO_ERROR;

        // Only 0 is success; every other upgrade code maps to ROAMING_FAILURE.
        int ret = IxtetorWifiRoaming.sharedInstance().upgrade();
        switch(ret) {
            case 0:
                status = RoamingStatus.ROAMING_NO_ERROR;
                break;
            default:
                status = RoamingStatus.ROAMING_FAILURE;
                break;
        }

        return status;
    }
}
