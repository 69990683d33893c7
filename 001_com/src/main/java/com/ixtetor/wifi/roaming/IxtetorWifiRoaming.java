package com.ixtetor.wifi.roaming;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixtetor.wifi.roamingimpl.IxtetorRoamingImpl;
import com.ixtetor.wifi.utility.ACNUtility;
import com.ixtetor.wifi.utility.FileHelper;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * Facade that checks initialization and delegates to IxtetorRoamingImpl; obtain it through
 * sharedInstance, since ixtetorIntance is set only there.
 */
public class IxtetorWifiRoaming  implements IxtetorRoaming
{
    private static final String TAG = IxtetorWifiRoaming.class.getSimpleName();

    /**
     * Values match the networkType codes that notifyNetworkState accepts.
     */
    public static final int NETWORK_TYPE_WIFI = 0;
    public static final int NETWORK_TYPE_MOBILE = 1;
    public static final int NETWORK_TYPE_WIMAX = 2;
    public static final int NETWORK_TYPE_ETHERNET = 3;
    public static final int NETWORK_TYPE_UNKNOWN = 4;

    /**
     * Values match the networkAvailableType codes that notifyNetworkState accepts.
     */
    public static final int NETWORK_AVAILABLE_LOCAL = 0;
    public static final int NETWORK_AVAILABLE_ROAMING = 1;
    public static final int NETWORK_UNAVAILABLE = 2;

    //===============Full list of error code===============
    /**
     * Operation successfully.
     */
    public static final int IXTETOR_OK = 0;
    /**
     * Internet is available.
     */
    public static final int IXTETOR_INTERNET_AVAILABLE = 1040;

    /**
     * Login timed out.
     */
    public static final int ERR_LOGIN_TIMEOUT = 1035;

    /**
     * The Wi-Fi connection has not established.
     */
    public static final int ERR_SESSION_NOT_FOUND = 1032;

    /**
     * The login URL is not HTTPS.
     */
    public static final int ERR_LOGIN_URL_NOT_HTTPS = 1052;

    /**
     * Logoff timed out.
     */
    public static final int ERR_LOGOFF_TIMEOUT = 1037;

    /**
     * Aborting is not supported for the current connection.
     */
    public static final int ERR_ABORT_UNSUPPORTED = 1027;

    /**
     * An operation is still ongoing.
     */
    public static final int ERR_OPERATION_ONGOING = 1041;

    /**
     * The device library has not been initialized.
     */
    public static final int ERR_LIB_UNINITIALIZED = 1033;

    /**
     * Internet not connected.
     */
    public static final int ERR_INTERNET_ERROR = 1009;

    /**
     * Unknown partnership information, can't find partnership in phone book or
     * configureation file.
     */
    public static final int ERR_PARTNER_NOT_FOUND = 1029;

    /**
     * The phone book file is not found.
     */
    public static final int ERR_PB_NOT_FOUND = 1001;

    /**
     * A required file is not found.
     */
    public static final int ERR_FILE_NOT_FOUND = 1030;

    /**
     * The configuration file is not found.
     */
    public static final int ERR_CFG_NOT_FOUND = 1002;

    /**
     * The WISPr Internet Gateway may return error message.
     */
    public static final int ERR_INVALID_WISPR_RESPONSE = 1025;

    /**
     * The gateway returned an error.
     */
    public static final int ERR_GATEWAY_ERROR = 255;

    /**
     * Successfully queried the login URL from the gateway, but no URL is
     * associated to the login URL variable.
     */
    public static final int ERR_LOGIN_URL_NOT_FOUND = 1023;

    /**
     * Successfully queried the login URL from the gateway, but invalid URL is
     * associated to the login redirect URL variable.
     */
    public static final int ERR_INVALID_URL = 1022;

    /**
     * Successfully queried the logoff URL from the gateway, but no URL is
     * associated to the logoff URL variable.
     */
    public static final int ERR_LOGOFF_URL_NOT_FOUND = 1024;

    /**
     * The configure file is exist but the format is invalid.
     */
    public static final int ERR_READ_CFG_ERR = 1004;

    /**
     * The phone book file is exist but the format is invalid.
     */
    public static final int ERR_READ_PB_ERR = 1003;

    /**
     * The account format is invalid.
     */
    public static final int ERR_INVALID_ACCOUNT = 1021;

    /**
     * The EAP method FAILED.
     */
    public static final int ERR_EAP_FAILED = 1005;

    /**
     * Login succeeded.
     */
    public static final int ERR_LOGIN_SUCCEEDED = 50;

    /**
     * Authentication is still pending.
     */
    public static final int ERR_AUTH_PENDING = 201;

    /**
     * The login process for user is failed.
     */
    public static final int ERR_LOGIN_REJECT = 100;

    /**
     * Login failed due to a network error.
     */
    public static final int ERR_LOGIN_NETWORK_ERROR = 105;

    /**
     * Background request encountered an error.
     */
    public static final int ERR_PROXY_OPERATION = 200;

    /**
     * Login failed with a RADIUS error.
     */
    public static final int ERR_LOGIN_RADIUS_ERROR = 102;

    /**
     * The login was aborted.
     */
    public static final int ERR_LOGIN_ABORTED = 151;

    /**
     * The parameters is null or other invalid.
     */
    public static final int ERR_INVALID_PARAM = 1028;

    /**
     * Operation failed.
     */
    public static final int ERR_FAILED = 1000;

    /**
     * The WISPr login URL cannot be found.
     */
    public static final int ERR_WISPR_LOGIN_URL_NOT_FOUND = 1031;

    /**
     * The resource is invalid.
     */
    public static final int ERR_INVALID_RESOURCE = 1026;

    /**
     * The option is unknown.
     */
    public static final int ERR_INVALID_OPTION_FLAG = 1012;

    /**
     * The value of option is invalid.
     */
    public static final int ERR_INVALID_OPTION_VALUE = 1013;

    /**
     * The network is not detected.
     */
    public static final int ERR_NETWORK_NOT_DETECTED = 1006;

    /**
     * The IMSI is invalid.
     */
    public static final int ERR_INVALID_IMSI = 1036;

    /**
     * HTTP connection timeout
     */
    public static final int ERR_HTTP_TIMEOUT = 1050;

    /**
     * Issuer is not accepted
     */
    public static final int ERR_SSL_ISSUER_NOT_ACCEPT = 1051;

    /**
     * HTTP connection error domain does not match
     */
    public static final int ERR_LOGIN_URL_DOMAIN_NOT_MATCH = 1053;

    /**
     * HTTP connection error ip does not match
     */
    public static final int ERR_LOGIN_URL_IP_NOT_MATCH = 1054;

    /**
     * HTTP connection error certificate is expired
     */
    public static final int ERR_SSL_CERTIFICATE_EXPIRED = 1055;

    /**
     * HTTP connection error certificate is invalid
     */
    public static final int ERR_SSL_CERTIFICATE_INVALID = 1056;

    /**
     * Failed to check internet accessibility
     */
    public static final int ERR_ACTIVATE_CHECK_INET_FAILED = 1070;

    /**
     * Too many redirects for internet accessibility checking
     */
    public static final int ERR_ACTIVATE_TOO_MANY_REDIRECTS = 1071;

    /**
     * Failed to check internet accessibility, transport error
     */
    public static final int ERR_ACTIVATE_TRANSPORT_FAILURE = 1072;

    /**
     * Null means uninitialized; moduleInit sets it and moduleRelease clears it, and every guarded
     * method checks it.
     */
    private Context mContext;

    private String mFilesDir = null;

    private String mDatabaseDir = null;

    /**
     * @return the packageDataFolderPath
     */
    public String getDatabaseDir()
    {
        return mDatabaseDir;
    }

    /**
     * @return the packageFilesFolderPath
     */
    public String getFilesDir()
    {
        return mFilesDir;
    }

    public Context getContext()
    {
        return mContext;
    }

    /**
     * Runs only when the stored version code differs from the package's, so that data left by an
     * earlier install is not reused.
     */
    private void removeInstalledDatabases(String databaseFolder)
    {
        FileHelper.deleteFile(databaseFolder + File.separator
                + "roamingcfg.dat");
        FileHelper.deleteFile(databaseFolder + File.separator
                + "roamingpb.dat");
        FileHelper.deleteFile(databaseFolder + File.separator
                + "roamingdb.dat");
    }

    /**
     * Resolves the storage folders, handles version changes, then initializes the implementation;
     * it is not guarded and may be called again.
     */
    public int moduleInit(Context context)
    {
        Log.d(TAG, "Initialize module ...");

        mContext = context;

        // The database folder is taken as the parent of a database path; "tempdb" only serves to
        // build that path.
        mDatabaseDir = mContext.getDatabasePath("tempdb").getParent();
        File mFilesBaseDir = context.getFilesDir();

        // Falls back to dataDir/files if getFilesDir returns null, so mFilesDir never ends up
        // null.
        if (mFilesBaseDir == null)
        {
            mFilesBaseDir = new File(context.getApplicationInfo().dataDir,
                    "files");
        }
        // mkdirs failure is ignored; the path is recorded whether or not the folder exists.
        if (mFilesBaseDir != null && !mFilesBaseDir.exists())
        {
            mFilesBaseDir.mkdirs();
        }
        mFilesDir = mFilesBaseDir.getAbsolutePath();
        
        // Check whether upgrade the package
        int oldVersionCode = getInstalledVersionCode(mContext);
        int newVersionCode = ACNUtility.getPackageVersionCode(mContext);        
        // A stored 0 is the preferences default, meaning no version was recorded yet, so nothing
        // is deleted on first run.
        if (oldVersionCode == 0)
        {
            Log.i(TAG, "First run of App");
            saveInstalledVersionCode(mContext, newVersionCode);
        }
        else if (oldVersionCode != newVersionCode)
        {
            Log.i(TAG, "App had a replaced install");
            removeInstalledDatabases(mDatabaseDir);
            saveInstalledVersionCode(mContext, newVersionCode);
        }

        return ixtetorIntance.moduleInit(context);
    }

    /**
     * After release mContext is null, so guarded calls throw until moduleInit runs again.
     */
    public int moduleRelease()
    {
        if (mContext == null)
        {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }
        int ret = ixtetorIntance.moduleRelease();
        mContext = null;
        return ret;
    }

    private static volatile IxtetorWifiRoaming instance;

    /**
     * Double-checked lazy creation; the inner check keeps two racing threads from each building an
     * instance.
     */
    public static IxtetorWifiRoaming sharedInstance()
    {
        if (instance == null)
        {
            synchronized (IxtetorWifiRoaming.class)
            {
                if (instance == null)
                {
                    IxtetorWifiRoaming created = new IxtetorWifiRoaming();
                    // Assigned before the instance is published, so callers of this method always
                    // get a wired delegate.
                    created.ixtetorIntance = IxtetorRoamingImpl.sharedInstance();
                    instance = created;
                }
            }
        }
        return instance;
    }
    
    private IxtetorRoaming ixtetorIntance;

    public IxtetorPhoneBookInfo getPhoneBookInfo()
    {
        if (mContext == null)
        {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }
        return ixtetorIntance.getPhoneBookInfo();
    }

    public IxtetorSDKInfo getSDKInfo()
    {
        if (mContext == null)
        {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }
        return ixtetorIntance.getSDKInfo();
    }

    public InputStream getSDKLog()
    {
        if (mContext == null)
        {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }
        return ixtetorIntance.getSDKLog();
    }

    public String getLogFile()
    {
        if (mContext == null)
        {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }
        return ixtetorIntance.getLogFile();
    }

    public IxtetorHotspotInfo getHotspotInfo(String SSID)
    {
        if (mContext == null)
        {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }
        return ixtetorIntance.getHotspotInfo(SSID);
    }

    /**
     * Returns 0 when nothing is stored, which moduleInit treats as a first run.
     */
    public int getInstalledVersionCode(Context context)
    {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        return prefs.getInt("VersionCode", 0);
    }

    /**
     * commit writes synchronously and returns whether it succeeded; the result is ignored by
     * moduleInit.
     */
    public boolean saveInstalledVersionCode(Context context, int versionCode)
    {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        return prefs.edit()
                .putInt("VersionCode", versionCode)
                .commit();
    }

    /**
     * Choose hotspot from hotspot list, used when the hotspot list contain multi item
     * 
     * @param hotspotList  hotspot list
     * @return the selected HotspotInfo
     */
    public IxtetorHotspotInfo selectHotspotInfo(
            List<IxtetorHotspotInfo> hotspotList)
    {
        if (mContext == null)
        {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }
        return ixtetorIntance.selectHotspotInfo(hotspotList);
    }

    public int login(String SSID, String username, String password)
    {
        if (mContext == null)
        {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }
        return ixtetorIntance.login(SSID, username, password);
    }

    public int logoff()
    {
        if (mContext == null)
        {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }
        return ixtetorIntance.logoff();
    }

    public int loginAbort()
    {
        if (mContext == null)
        {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }
        return ixtetorIntance.loginAbort();
    }

    /**
     * The setOption overloads have no initialization check, so options can be set before
     * moduleInit.
     */
    public int setOption(IxtetorOption option, boolean value)
    {
        return ixtetorIntance.setOption(option, value);
    }

    public int setOption(IxtetorOption option, String value)
    {
        return ixtetorIntance.setOption(option, value);
    }

    public int setOption(IxtetorOption option, IxtetorLogLevel value)
    {
        return ixtetorIntance.setOption(option, value);
    }

    public int setOption(IxtetorOption option, int value)
    {
        return ixtetorIntance.setOption(option, value);
    }

    public void notifyNetworkState(int networkType,
            int networkAvailableType, boolean enableBroadcast)
    {
        if (mContext == null)
        {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }
        ixtetorIntance.notifyNetworkState(networkType,
                networkAvailableType, enableBroadcast);
    }

    /**
     * timeout is in seconds, as stated by the interface.
     */
    public boolean isInternetConnected(String ssid, int timeout)
    {
        if (mContext == null)
        {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }
        return ixtetorIntance.isInternetConnected(ssid, timeout);
    }

    public int upgrade()
    {
        if (mContext == null)
        {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }
        return ixtetorIntance.upgrade();
    }

    public List<String> getRegionList()
    {
        if (mContext == null)
        {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }
        return ixtetorIntance.getRegionList();
    }

    public List<String> getOperatorList()
    {
        if (mContext == null)
        {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }
        return ixtetorIntance.getOperatorList();
    }

    public List<String> getSupportedSSID()
    {
        if (mContext == null)
        {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }
        return ixtetorIntance.getSupportedSSID();
    }

    public List<IxtetorHotspotInfo> getHotspotInfoByOperatorName(
            String operatorName)
    {
        if (mContext == null)
        {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }
        return ixtetorIntance.getHotspotInfoByOperatorName(operatorName);
    }

    public List<IxtetorHotspotInfo> getHotspotInfoByRegionName(String regionName)
    {
        if (mContext == null)
        {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }
        return ixtetorIntance.getHotspotInfoByRegionName(regionName);
    }

    public int configPEAP(String ssid, String userName, String password)
    {
        if (mContext == null)
        {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }
        return ixtetorIntance.configPEAP(ssid, userName, password);
    }

    public void uploadQoS()
    {
        if (mContext == null)
        {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }
        ixtetorIntance.uploadQoS();
    }
}
