/*
 * Serves as the process-wide Android Application and publishes itself through a static instance.
 * At startup it wipes stored credentials and the local database when the installed version code
 * changes, then initializes the roaming library on a background thread. onCreate runs
 * checkReinstall before starting that thread, so cleanup finishes before init touches the library.
 * It applies the locale from LocaleUtils to resources both at startup and on every getApplication
 * call, and holds UI-wide values such as back-button size and the last user location. The
 * remaining methods return activity classes, manager singletons and preference-backed flags that
 * other code looks up through the application object.
 */
package com.ixtetor.wifi.android.common;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.util.Log;
import android.widget.ImageView;

import com.ixtetor.wifi.android.ACNMainActivity;
import com.ixtetor.wifi.android.history.ACNHistoryActivity;
import com.ixtetor.wifi.android.hotspot.ACNHotspotsInfoManager;
import com.ixtetor.wifi.android.map.ACNHotspotDetailActivity;
import com.ixtetor.wifi.android.map.ACNHotspotListActivity;
import com.ixtetor.wifi.android.map.ACNMapActivity;
import com.ixtetor.wifi.android.map.download.ACNLocalDownloadManager;
import com.ixtetor.wifi.android.map.download.ACNMapDownloadManager;
import com.ixtetor.wifi.android.map.download.ACNMapManagerActivity;
import com.ixtetor.wifi.android.map.download.ACNServerDownloadManager;
import com.ixtetor.wifi.android.map.favorite.ACNFavoriteListActivity;
import com.ixtetor.wifi.android.model.ACNModel;
import com.ixtetor.wifi.android.model.ACNWisprModel;
import com.ixtetor.wifi.android.settings.ACNAboutActivity;
import com.ixtetor.wifi.android.settings.ACNEmailManager;
import com.ixtetor.wifi.android.settings.ACNQuerySupportNetworksDetailActivity;
import com.ixtetor.wifi.android.settings.ACNQuerySupportNetworksListActivity;
import com.ixtetor.wifi.android.settings.ACNSettingsActivity;
import com.ixtetor.wifi.android.settings.ACNSharedPreferences;
import com.ixtetor.wifi.android.utils.DisplayUtils;
import com.ixtetor.wifi.android.utils.FlurryUtils;
import com.ixtetor.wifi.android.utils.LocaleUtils;
import com.ixtetor.wifi.android.utils.PhoneBookUtils;
import com.ixtetor.wifi.lib.R;
import com.ixtetor.wifi.roaming.IxtetorOption;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.ACNUtility;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.CookieHandler;
import java.net.CookieManager;

public class IxtetorWifiApplication extends Application {
    /**
     * Set in the constructor, so it is non-null as soon as the framework creates the application,
     * before onCreate runs; every static getter below reads it.
     */
    protected static IxtetorWifiApplication instance;
    private static final String TAG = IxtetorWifiApplication.class.getSimpleName();
    public static final String RESTART_APP_ACTION = "restart app";
    public static String KEY_START_MAIN_AFTER_ACCOUNT = "";
    private ApplicationData appData = new ApplicationData();
    /**
     * Records whether this app switched Wi-Fi on; it is only held in memory, so it is false again
     * after the process restarts.
     */
    private boolean mWifiOpenedByMe = false;

    // get/set the flag which indicate if the wifi is opened by Ixtetor
    public void setWifiOpenedByMe(boolean opened) {
        mWifiOpenedByMe = opened;
    }

    public boolean isWifiOpenedByMe() {

        return mWifiOpenedByMe;
    }

    /**
     * Back-button size in pixels, computed in onCreate from 40 by 32 dp; zero until onCreate has
     * run.
     */
    public int backButtonWidth;

    public int backButtonHeight;

    public ApplicationData getAppData() {
        return appData;
    }

    public void setAppData(ApplicationData appData) {
        this.appData = appData;
    }

    /**
     * Non-static inner holder of per-run map state: the last known user location and whether the
     * map has already auto-located. Nothing here is persisted; getAppData returns the current
     * holder and setAppData replaces it.
     */
    public class ApplicationData {
        private Location userLocation = null;
        private boolean hasMapAutoLocated = false;

        public Location getUserLocation() {
            return userLocation;
        }

        public void setUserLocation(Location userLocation) {
            this.userLocation = userLocation;
        }

        public boolean isMapLauchedBefore() {
            return hasMapAutoLocated;
        }

        public void setMapLauchedBefore(boolean b) {
            this.hasMapAutoLocated = b;
        }

    }

    public IxtetorWifiApplication() {
        Log.d(TAG, "contructor");
        // Assigned here rather than in onCreate, so getContext already works while the
        // application's own startup is still running.
        instance = this;
    }

    /**
     * Runs on the background thread started in onCreate. Console logging is switched on before
     * moduleInit, so in debug builds the initialization itself is logged. The uncaught-exception
     * handler is installed before the return code is checked, so the RuntimeException thrown on a
     * nonzero result reaches it: the stack trace is logged and the process exits with status -1.
     * The hotspot receiver is registered only after a successful init.
     */
    private void init() {
        if (this.isDebugBuild()) {
            IxtetorWifiRoaming.sharedInstance().setOption(IxtetorOption.IXTETOR_OPTION_ENABLE_CONSOLE_LOG, true);
        }
        int ret = IxtetorWifiRoaming.sharedInstance().moduleInit(this);
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                final Writer result = new StringWriter();
                final PrintWriter printWriter = new PrintWriter(result);
                e.printStackTrace(printWriter);
                String stacktrace = result.toString();
                ACNLog.d(TAG, stacktrace);
                System.exit(-1);
            }
        });
        if (ret != 0) {
            Log.e(TAG, "Failed to initialize roaming library");
            RuntimeException err = new RuntimeException("Failed to initialize roaming library");
            throw err;
        }
        ACNHotspotsInfoManager.getInstance().registerReceiver(this);
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate() {

        super.onCreate();
        Log.d(TAG, "Application onCreate");

        // Enable cookie manager.
        CookieManager cookieManager = new java.net.CookieManager();
        // Installs a process-wide java.net cookie store, which HttpURLConnection requests in this
        // process then share.
        CookieHandler.setDefault(cookieManager);

        // check if it need to erase data
        checkReinstall();

        // initialize the SDK in a separate thread
        new Thread(new Runnable() {

            @Override
            public void run() {
                init();
            }
        }).start();

        // watch storage status
        final ACNStorageManager acnStorageManager = ACNStorageManager.getInstance();
        acnStorageManager.startWatchingExternalStorage();
        // Forces the base context's resources to the locale chosen by LocaleUtils instead of the
        // device default.
        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = LocaleUtils.getLocale();
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics()); 
        this.backButtonWidth = DisplayUtils.dip2px(this, 40);
        this.backButtonHeight = DisplayUtils.dip2px(this, 32);
    }

    @Override
    public void onTerminate() {
        Log.d(TAG, "Application onTerminate");
        super.onTerminate();
    }

    public static Context getContext() {
        return instance;
    }

    public static IxtetorWifiApplication getApplication() {
        // Reapplies the LocaleUtils locale to the application resources on every call, so a locale
        // change is picked up the next time code fetches the application here; getRawApplication
        // skips this step.
        Configuration config = instance.getResources().getConfiguration();
        config.locale = LocaleUtils.getLocale();
        instance.getResources().updateConfiguration(config, instance.getResources().getDisplayMetrics()); 
        return instance;
    }
    
    /**
     * return the raw application object.
     * Notice, this method should only be used inside this lib,
     * applications should not call it.
     */
    public static IxtetorWifiApplication getRawApplication() {
        return instance;
    }

    /**
     * Reads the ReleaseDate string from this package's manifest meta-data; returns an empty string
     * if the package cannot be found.
     */
    public String getPackageReleaseDate() {
        String result = "";
        try {
            ApplicationInfo ai = this.getPackageManager()
                    .getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            result = ai.metaData.getString("ReleaseDate");
        } catch (PackageManager.NameNotFoundException e) {
            ACNLog.d(TAG, "getPackageReleaseDate" + e);
        }
        return result;
    }

    /**
     * Version code recorded at the last run; 0 means none has been stored yet.
     */
    private int getInstalledAppVersion() {
        return getSharedPreferencesClass().getInt("AppVersionCode", 0);

    }

    private boolean saveInstalledAppVersion(int version) {
        return getSharedPreferencesClass().commitInt("AppVersionCode", version);
    }

    /**
     * reset stored account data and remove the local database, called after reinstall
     */
    protected void cleanAfterReinstall() {
        // Clears EULA acceptance, the preload flag and the stored user name, password and domain,
        // then deletes the roamingdbd.dat database file. The method is protected, so a subclass
        // can override it.
        ACNLog.d(TAG, "Clean resource after reinstall");
        ACNSharedPreferences prefs = getSharedPreferencesClass();
        prefs.setEulaAccepted(false);
        prefs.savePreloadFlag(false);
        prefs.savePassword("");
        prefs.saveUserName("");
        prefs.saveDomain("");

        // remove local DB
        this.getDatabasePath("roamingdbd.dat").delete();

    }

    private void checkReinstall() {
        // Treats any change of version code as a reinstall, upgrades included. With stored 12 and
        // APK 13, the data is wiped and 13 is saved, so the next start with 13 finds a match and
        // skips cleanup. A stored 0 (first run) also triggers cleanup.
        int pref_app_version = getInstalledAppVersion();
        int apk_app_version = ACNUtility.getPackageVersionCode(this);
        if (pref_app_version == 0 || pref_app_version != apk_app_version) {
            this.cleanAfterReinstall();
            saveInstalledAppVersion(apk_app_version);
        }
    }

    public ACNModel createWisprModel() {
        return new ACNWisprModel(this);
    }

    /**
     * Each of these getters returns the Class used for one screen. They are public, non-final
     * instance methods, so a subclass of the application can override any of them to substitute
     * another class.
     */
    public Class<?> getMainActivityClass() {
        return ACNMainActivity.class;
    }

    public Class<?> getHistoryActivityClass() {
        return ACNHistoryActivity.class;
    }

    public Class<?> getSettingsActivityClass() {
        return ACNSettingsActivity.class;
    }

    public Class<?> getMapActivityClass() {
        return ACNMapActivity.class;
    }

    public Class<?> getHotspotListActivityClass() {
        return ACNHotspotListActivity.class;
    }

    public Class<?> getHotspotDetailActivityClass() {
        return ACNHotspotDetailActivity.class;
    }

    public Class<?> getMapFaviroteActivityClass() {
        return ACNFavoriteListActivity.class;
    }

    public Class<?> getMapManagerActivityClass() {
        return ACNMapManagerActivity.class;
    }

    public Class<?> getWebViewActivityClass() {
        return ACNWebviewActivity.class;
    }

    public Class<?> getQuerySupportNetworkActivityClass() {
        return ACNQuerySupportNetworksListActivity.class;
    }

    public Class<?> getQuerySupportNetworkDetailActivityClass() {
        return ACNQuerySupportNetworksDetailActivity.class;
    }

    public Class<?> getAboutActivityClass() {
        return ACNAboutActivity.class;
    }

    public Class<?> getAccountActivityClass() {
        return ACNAccountActivity.class;
    }

    public Class<?> getEulaActivityClass() {
        return ACNEulaActivity.class;
    }

    /**
     * These return the shared instance of each helper, except getSharedPreferencesClass, which
     * builds a new ACNSharedPreferences on each call.
     */
    public DisplayUtils getDisplayUtilsClass() {
        return DisplayUtils.getInstance();
    }

    public ACNSharedPreferences getSharedPreferencesClass() {
        return new ACNSharedPreferences();
    }

    public ACNEmailManager getEmailManagerClass() {
        return ACNEmailManager.getInstance();
    }

    public ACNMapDownloadManager getMapDownloadManagerClass() {
        return ACNMapDownloadManager.getInstance();
    }

    public ACNLocalDownloadManager getLocalDownloadManagerClass() {
        return ACNLocalDownloadManager.getInstance();
    }

    public ACNServerDownloadManager getServerDownloadManagerClass() {
        return ACNServerDownloadManager.getInstance();
    }

    public PhoneBookUtils getPhoneBookUtilsClass() {
        return PhoneBookUtils.getInstance();
    }

    public FlurryUtils getFlurryUtilsClass() {
        return FlurryUtils.getInstance();
    }

    public String getErrorString(Context context, int errorCode) {
        return ACNError.getErrorString(context, errorCode);
    }

    // judge whether current build is a debuggable build or not
    public boolean isDebugBuild() {
        // Checks the FLAG_DEBUGGABLE bit in this package's ApplicationInfo; any exception during
        // the lookup is logged and treated as a release build.
        try {
            PackageManager pm = this.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
            return (pi.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            ACNLog.d(TAG, e);
        }
        return false;
    }

    /**
     * Returns this package's name as reported by PackageManager, or an empty string if the lookup
     * fails.
     */
    public String obtainPackageName() {
        PackageManager pm = this.getPackageManager();
        String packageName = "";
        try {
            PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
            packageName = pi.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageName;
    }
    
    /**
     * Reads the stored RememberMeUse3G flag as is, while the map-transition variant inverts it: a
     * stored true gives true here and false from getMobileDataAlertForMapTransition.
     */
    public boolean getMobileDataAlert(){
    	return this.getSharedPreferencesClass().getRememberMeUse3G();
    }
    
    /* this method is used for transition layer of map */
    public boolean getMobileDataAlertForMapTransition(){
    	return !this.getSharedPreferencesClass().getRememberMeUse3G();
    }
    
    /**
     * Stores the inverse of the checkbox: a checked box saves false and an unchecked one saves
     * true, the same value saveMobileDataAlertForNegativeButton always writes.
     */
    public void saveMobileDataAlertForCheckBox(Boolean isCheck){
    	this.getSharedPreferencesClass().saveRememberMeUse3G(!isCheck);
    }
    
    public void saveMobileDataAlertForNegativeButton(){
    	this.getSharedPreferencesClass().saveRememberMeUse3G(true);
    }
    
    /**
     * Shows the off checkbox image when haveMobileData is true and the on image when it is false.
     */
    public void changeValueForPreference(Boolean haveMobileData,ImageView mImageView ) {
    	if (haveMobileData) { 
			mImageView.setBackgroundResource(R.drawable.cb_common_off); 
        } else { 
        	mImageView.setBackgroundResource(R.drawable.cb_common_on); 
        }
    }
    
    /**
     * Stored under a separate Remember3GOnMap preference, independent of RememberMeUse3G.
     */
    public void saveIfHasClickedOkButton(boolean isCheck){
    	this.getSharedPreferencesClass().saveRemember3GOnMap(isCheck);
    }

	/**
	 * Returns an empty font name; subclasses can override it to supply one.
	 */
	public String getArrayAdapterFont() {
		return "";
	}
}
