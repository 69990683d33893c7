/*
 * Runs the app's Wi-Fi connection state machine and broadcasts every change to registered
 * observers. Wi-Fi, scan and SSID events become ACNState objects through setCurrentState, which
 * notifies observers and refreshes the ongoing notification. startCheckingInternet runs
 * checkInternetState on a worker thread; its result goes to handleInternetStatus, which sets
 * mConnectedState, starts uploads and an update check, and may start auto-login through
 * startToConnect. Subclasses implement login, logout, their result handlers and the access-point
 * and supplicant handlers; login runs with the state locked, so other transitions are dropped
 * until it returns. mCurrentState, mConnectedState, mBestPartner and the two volatile flags are
 * read and written from several threads.
 */
package com.ixtetor.wifi.android.model;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.controller.ACNEvent;
import com.ixtetor.wifi.android.data.ACNHistoryInfo;
import com.ixtetor.wifi.android.history.ACNHistoryDBManager;
import com.ixtetor.wifi.android.hotspot.ACNHotspotsInfoManager;
import com.ixtetor.wifi.android.news.BannerModel;
import com.ixtetor.wifi.android.news.NewsController;
import com.ixtetor.wifi.android.news.NewsModel;
import com.ixtetor.wifi.android.news.NewsUpdateManager;
import com.ixtetor.wifi.android.qos.ACNQoSRecordManager;
import com.ixtetor.wifi.android.service.ACNAlarm;
import com.ixtetor.wifi.android.service.ACNNotificationManager;
import com.ixtetor.wifi.android.settings.ACNConfigUpdateWrapper;
import com.ixtetor.wifi.android.settings.ACNSharedPreferences;
import com.ixtetor.wifi.android.state.ACNState;
import com.ixtetor.wifi.android.state.CheckingInternetState;
import com.ixtetor.wifi.android.state.ConnectedState;
import com.ixtetor.wifi.android.state.ConnectingState;
import com.ixtetor.wifi.android.state.DisconnectedState;
import com.ixtetor.wifi.android.state.ScanningState;
import com.ixtetor.wifi.android.state.UnAssociatedState;
import com.ixtetor.wifi.android.state.WifiState;
import com.ixtetor.wifi.common.ACNWifiManager;
import com.ixtetor.wifi.cookie.ACNCookieManager;
import com.ixtetor.wifi.cookie.ACNSessionCookie;
import com.ixtetor.wifi.database.ACNConfigDb;
import com.ixtetor.wifi.database.ACNPhoneBookDb;
import com.ixtetor.wifi.database.ACNPhoneBookDbRecord;
import com.ixtetor.wifi.lib.R;
import com.ixtetor.wifi.roaming.IxtetorHotspotInfo;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import com.ixtetor.wifi.update.ACNAppUpdateWrapper;
import com.ixtetor.wifi.update.ACNModuleUpdateInfo;
import com.ixtetor.wifi.update.ACNOperationException;
import com.ixtetor.wifi.update.ACNRoamingDbUpdateWrapper;
import com.ixtetor.wifi.update.ACNUpdateManager;
import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.ACNUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;

/**
 * The constructor runs init, so the observer list, Wi-Fi manager and initial state exist before a
 * subclass constructor body runs.
 */
public abstract class ACNModel implements ACNObservable {
    
    private static final String TAG = ACNModel.class.getSimpleName();
    
    /**
     * Intent actions handed to ACNAlarm; the schedule methods below use the connection and
     * end-of-day ones.
     */
    public static final String ACTION_CONNECTION_ALARM = "com.ixtetor.android.apis.action.CONNECTION_ALARM";
    public static final String ACTION_END_OF_DAY = "com.ixtetor.android.apis.action.END_OF_DAY";
    public static final String ACTION_END_OF_DAY_ALERT = "com.ixtetor.android.apis.action.END_OF_DAY_ALERT";
    public static final String ACTION_POWER_OFF = "com.ixtetor.android.apis.action.POWER_OFF";

    /**
     * Guarded by synchronizing on the list itself; notifyObservers copies it first, so an observer
     * may add or remove observers during a callback.
     */
    private ArrayList<ACNObserver> mObservers;
    private Context mContext;
    /**
     * Starts as UnAssociatedState; it is replaced only by a transition that setCurrentState
     * actually applies.
     */
    private ACNState mCurrentState;
    /**
     * Holds the state that the last applied transition replaced; it is never null, because init
     * sets it to the initial state.
     */
    private ACNState mPreviousState;
    /**
     * Each alarm field stays null until it is scheduled, and its cancel method stops it and sets
     * it back to null.
     */
    private ACNAlarm mEndOfDayAlarm;
    private ACNAlarm mEndOfDayAlertAlarm;
    private ACNAlarm mConnectionAlarm;
    /**
     * Non-null only after handleInternetStatus reports online; it is cleared when a connect
     * attempt starts, on Wi-Fi state changes and when offline. isConnected and
     * isConnectedByIxtetor read only this field.
     */
    protected ConnectedState mConnectedState;
    protected ACNWifiManager mWifiManager;
    /**
     * Last partner chosen from a scan by findBestPartner; null when no partner qualified.
     */
    private IxtetorHotspotInfo mBestPartner;
    private SSID_MODE mSSID_MODE;
    /**
     * These two flags record an update found while no observer was registered; they change only
     * through the setters and notifyUpdateModules.
     */
    private boolean mNewAppFound;
    private boolean mNewDataFound;
    /**
     * Keeps startCheckingInternet from launching a second check thread while one runs; the worker
     * clears it when checkInternetState returns.
     */
    private volatile boolean mCheckingInternet;
    /**
     * While true, setCurrentState drops requests, except that disabled or disabling Wi-Fi forces
     * the lock off.
     */
    private volatile boolean mStateLocked;

    /**
     * Returns the stored remember-me preference, read through a fresh ACNSharedPreferences each
     * call.
     */
    public boolean isChargeConfirmedAlways(){
      //get what user select from system
      ACNSharedPreferences prefs = new ACNSharedPreferences();
      return prefs.getRememberMe();
    }
    
    /**
     * The one-time charge confirmation lives in preferences, not in this object, so it outlives
     * the model.
     */
    public boolean isChargeConfirmedOneTime(){
        ACNSharedPreferences prefs = new ACNSharedPreferences();
        return prefs.isChargeConfirmedOneTime();
    }
    
    public void setChargeConfirmedOneTime(boolean b) {
        ACNSharedPreferences prefs = new ACNSharedPreferences();
        prefs.setChargeConfirmedOneTime(b);
    }
  
    public boolean isNewAppFound() {
        return this.mNewAppFound;
    }
    
    public void setNewAppFound(boolean newAppFound) {
        this.mNewAppFound = newAppFound;
    }
    
    public boolean isNewDataFound() {
        return this.mNewDataFound;
    }
    
    public void setNewDataFound(boolean newDataFound) {
        this.mNewDataFound = newDataFound;
    }
    
    public IxtetorHotspotInfo getBestPartner() {
        return this.mBestPartner;
    }
    
    /**
     * The first test covers identical references, including both being null, and the equals test
     * covers equal objects; either way nothing happens. Example: old A, new null leads to an
     * update, an observer notification with the current state, and removal of the auto-cancel
     * notification. A new non-null partner is announced only when the device is not already on a
     * partner SSID.
     */
    protected void setBestPartner(IxtetorHotspotInfo info) {
        if (this.mBestPartner != info && (this.mBestPartner == null || !this.mBestPartner.equals(info))) {
            this.mBestPartner = info;
            this.notifyObservers(mCurrentState);
            if (this.mBestPartner != null) {
                // The message text is formatted with the new partner's SSID.
                String notifyText = this.getContext().getString(R.string.notification_found_partner, info.getSSID());
                String ssid = this.mWifiManager.getSSID();
                if (!isPartner(ssid)) {
                    ACNNotificationManager.getInstance().showAutoCancel(this.getString(R.string.main_app_name),
                            notifyText,
                            0);
                }
            } else {
                ACNNotificationManager.getInstance().removeAutoCancelNotification();
            }
        }
    }
    
    /**
     * End-of-day alarms are computed in this fixed zone, not in the device's default zone.
     */
    public TimeZone getTimeZone() {
        return SimpleTimeZone.getTimeZone("PRC");
    }
    
    /**
     * Adds nothing beyond the superclass finalizer.
     */
    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }
    
    public ACNModel(Context context) {
        this.mContext = context;
        this.init();
    }
    
    /**
     * Replaces the observer list, so calling it again drops every registered observer and resets
     * the state to unassociated and the SSID mode to unknown.
     */
    public void init() {
        this.mObservers = new ArrayList<ACNObserver>();
        this.mWifiManager = ACNWifiManager.getInstance();
        
        this.mCurrentState = this.mPreviousState = new UnAssociatedState(this);
        this.mSSID_MODE = SSID_MODE.SSID_MODE_UNKNOWN;
    }
    
    public Context getContext() {
        return this.mContext;
    }
    
    public SSID_MODE getCurrentSsidMode() {
        return this.mSSID_MODE;
    }
    
    /**
     * Posts under a fixed notification ID, so each call replaces the previous ongoing
     * notification; tapping it opens the application's main activity class.
     */
    private void updateStateNotification(String state) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext()).setSmallIcon(
                                                                                                R.drawable.ic_notification_ongoing)
                .setContentTitle(getString(R.string.main_app_name)).setContentText(state);
        
        Intent notificationIntent = new Intent(getContext(), IxtetorWifiApplication.getApplication()
                .getMainActivityClass());
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras instead of creating a new one.
        PendingIntent contentIntent = PendingIntent.getActivity(getContext(),
                                                                0,
                                                                notificationIntent,
                                                                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        
        NotificationManager mNotificationManager =
                (NotificationManager) this.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        
        mNotificationManager.notify(ACNNotificationManager.IXTETOR_PERSISTENT_NOTIFICATION_ID, builder.getNotification());
        
    }
    
    /**
     * Decides the new state in three steps: disabled or disabling Wi-Fi overrides the request, a
     * locked state drops it, and a state equal to the current one by ACNState.equals is a no-op.
     * Only an applied change notifies observers and updates the notification, on the caller's
     * thread, which may be a worker started by startToConnect or startCheckingInternet.
     */
    public void setCurrentState(ACNState newState) {
        int wifiState = this.mWifiManager.getWifiState();
        // while wifi is disabled or disabling, the wifi state replaces the requested state
        if (wifiState == WifiManager.WIFI_STATE_DISABLED || wifiState == WifiManager.WIFI_STATE_DISABLING) {
            // Unlocking here lets the WifiState below through even while a login holds the lock.
            this.setStateLocked(false);
            newState = new WifiState(this, wifiState);
        }
        
        // Records whether a transition was applied; observers and the notification are updated
        // only after the decision is made.
        boolean b = false;
        if (!this.isStateLocked()) {
            if (!this.mCurrentState.equals(newState)) {
                ACNLog.i(TAG, "change state from " + this.mCurrentState + " to " + newState);
                this.mPreviousState = this.mCurrentState;
                this.mCurrentState = newState;
                b = true;
            }
        }
        
        if (b) {
            this.notifyObservers(this.mCurrentState);
            this.updateStateNotification(this.mCurrentState.getNotificationText());
        }
        
    }
    
    public boolean isStateLocked() {
        return this.mStateLocked;
    }
    
    /**
     * True only while the current state object is a ConnectingState, set at the start of
     * startToConnect's worker.
     */
    protected boolean isConnecting() {
        return this.mCurrentState instanceof ConnectingState;
    }
    
    /**
     * Only this setter is synchronized; the flag is volatile, so isStateLocked sees the latest
     * value without locking.
     */
    public synchronized void setStateLocked(boolean locked) {
        ACNLog.i(TAG, "LockState:" + locked);
        
        this.mStateLocked = locked;
    }
    
    public ACNState getCurrentState() {
        return this.mCurrentState;
    }
    
    /**
     * A partner remembered from an earlier scan does not count while Wi-Fi is off.
     */
    public boolean hasPartnerNearby() {
        if (this.mWifiManager.isWifiEnabled()) {
            if (this.mBestPartner != null)
                return true;
            
        }
        
        return false;
    }
    
    /**
     * Reads the time straight from the session cookie, or returns 0 when there is no cookie.
     */
    public long getConnectedTime() {
        ACNCookieManager cookieMgr = ACNCookieManager.getInstance();
        ACNSessionCookie cookie = cookieMgr.getCookie();
        long connectedTime = 0;
        if (cookie != null) {
            
            connectedTime = cookie.getConnectedTime();
        }
        return connectedTime;
    }
    
    /**
     * Returns 0 without a cookie, or when the stored value is later than the current
     * elapsedRealtime. Example: a cookie holding 5,000,000 while elapsedRealtime is 60,000, as
     * after a reboot, gives 0. Callers treat 0 as no known start.
     */
    public long getConnectedTimeSinceBoot() {
        ACNCookieManager cookieMgr = ACNCookieManager.getInstance();
        ACNSessionCookie cookie = cookieMgr.getCookie();
        long connectedTime = 0;
        if (cookie != null) {
            
            connectedTime = cookie.getConnectedTimeSinceBoot();
        }
        
        if (connectedTime == 0 || connectedTime > SystemClock.elapsedRealtime()) {
            connectedTime = 0;
        }
        return connectedTime;
    }
    
    /**
     * Bails out when Wi-Fi is off or the current state reports busy. With no SSID it skips the
     * check and may auto-connect to a nearby partner instead. Otherwise it starts a worker unless
     * a check is already running.
     */
    public void startCheckingInternet() {
        
        ACNLog.i(TAG, "try to checkInternetState");
        if (!this.mWifiManager.isWifiEnabled() || this.isBusy()) {
            ACNLog.i(TAG, "abort checking for:" + this.getCurrentState());
            return;
        }
        
        String curretSSID = this.mWifiManager.getSSID();
        ACNLog.i(TAG, "CurrentSSID:" + curretSSID);
        if (TextUtils.isEmpty(curretSSID)) {
            if (this.hasPartnerNearby() && this.isAutoLogin()) {
                ACNLog.i(TAG, "Auto connecting");
                this.startToConnect();
            }
            return;
        }
        
        // The worker clears the flag after checkInternetState returns; that method catches its own
        // exceptions.
        if (!this.mCheckingInternet) {
            this.mCheckingInternet = true;
            new Thread(new Runnable() {
                public void run() {
                    checkInternetState();
                    mCheckingInternet = false;
                }
            }).start();
        }
    }
    
    public boolean isBusy() {
        return this.getCurrentState().isBusy();
    }
    
    /**
     * Prefers the SSID the device is on if it is a partner, otherwise the best partner from the
     * last scan. With neither, the SSID stays null and the overload does nothing.
     */
    public void startToConnect() {
        
        String ssid = null;
        if (this.isPartner(this.getCurrentSsid())) {
            ssid = this.getCurrentSsid();
        } else {
            if (this.mBestPartner != null)
                ssid = this.mBestPartner.getSSID();
            
        }
        this.startToConnect(ssid);
    }
    
    /**
     * Null or empty SSIDs are ignored. On a worker thread it enters ConnectingState, clears the
     * connected state, locks, runs the subclass login, unlocks and hands the product ID to
     * handleLoginResult.
     */
    public void startToConnect(final String ssid) {
        if (!TextUtils.isEmpty(ssid)) {
            new Thread(new Runnable() {
                public void run() {
                    // This must come before setStateLocked(true), or the locked check in
                    // setCurrentState would drop it.
                    setCurrentState(new ConnectingState(ACNModel.this));
                    // Until login succeeds the model no longer counts as connected, so isConnected
                    // and isConnectedByIxtetor return false.
                    mConnectedState = null;
                    setStateLocked(true);
                    int productId = login(ssid);
                    // The lock is released before handleLoginResult so that the transitions it
                    // requests are applied.
                    setStateLocked(false);
                    handleLoginResult(productId);
                }
            }).start();
        }
    }
    
    /**
     * Turns each scan result into hotspot info with quotes stripped from the SSID, the RSSI, and
     * the capabilities string stored as the WEP key. Only results at level 2 or above on
     * calculateSignalLevel's 0 to 4 scale are kept. A null scan list returns null.
     */
    public IxtetorHotspotInfo findBestPartner(List<ScanResult> scanres) {
        List<IxtetorHotspotInfo> mhotspots = new ArrayList<IxtetorHotspotInfo>();
        
        if (scanres != null && mhotspots != null) {
            ACNLog.d(TAG, "Selecting best ssid from " + scanres.size());
            for (ScanResult sr : scanres) {
                IxtetorHotspotInfo info = new IxtetorHotspotInfo();
                info.setSSID(ACNWifiManager.getInstance().removeSsidQuotations(sr.SSID));
                info.setRSSI(sr.level);
                info.setWEPKey(sr.capabilities);
                if (android.net.wifi.WifiManager.calculateSignalLevel(sr.level, 5) >= 2) {
                    mhotspots.add(info);
                }
            }
            // The roaming library makes the choice; it receives an empty list when every result
            // was too weak.
            IxtetorHotspotInfo bestHotspot = IxtetorWifiRoaming.sharedInstance().selectHotspotInfo(mhotspots);
            if (bestHotspot != null) {
                ACNLog.d(TAG, "Selected best ssid:" + bestHotspot.getSSID());
                return bestHotspot;
            }
            ACNLog.d(TAG, "No Ixtetor parters.");
            return null;
        }
        return null;
    }
    
    public abstract void handleApStateChange(NetworkInfo info);
    
    /**
     * Answers from the phone book database alone, whatever the current scan contains.
     */
    public boolean isPartner(String ssid) {
        ACNPhoneBookDb db = ACNPhoneBookDb.getInstance();
        return db.isPartner(ssid);
    }
    
    /**
     * login's return value is passed unchanged to handleLoginResult, and logout's to
     * handleLogoffResult, by the worker threads in startToConnect and startDisconnect.
     */
    protected abstract int login(String ssid);
    
    protected abstract int logout();
    
    protected abstract void handleLoginResult(int productId);
    
    protected abstract void handleLogoffResult(int productId);
    
    public abstract boolean isAutoLogin();
    
    /**
     * Started from checkUpdate, off the main thread. It always asks for banner updates newer than
     * the current batch ID, and asks for news updates only when the configuration says news is not
     * hidden.
     */
    class QueryBannerTask extends AsyncTask<Void, Void, Void> {
        
        @Override
        protected Void doInBackground(Void... params) {
            ACNLog.d("BANNER_UPDATE", "start to query banner update");
            NewsUpdateManager manager = new NewsUpdateManager();
            String currentBatchId = getCurrentBatchId();
            manager.queryUpdate("banner", currentBatchId);
            
            if (isLoadNews()) {
                String currentNewsTime = getCurrentNewsTime();
                manager.queryUpdate("news", currentNewsTime);
            }
            
            return null;
        }
        
        /**
         * Returns "0" when no banner has been downloaded, otherwise the batch ID of the first
         * banner in the list.
         */
        private String getCurrentBatchId() {
            
            NewsController newsController = new NewsController();
            List<BannerModel> bannerList = newsController.getDownloadedBanner();
            String batchId = "0".intern();
            
            if (null != bannerList && !bannerList.isEmpty()) {
                batchId = String.valueOf(bannerList.get(0).getBatchId());
            }
            return batchId;
        }
        
        /**
         * Falls back to a fixed default timestamp string when no news is stored, otherwise uses
         * the server time of the first news item.
         */
        private String getCurrentNewsTime() {
            
            String newsTime = "1970-01-01 00:00:00 +0800".intern();
            NewsController newsController = new NewsController();
            List<NewsModel> newsList = newsController.getDownloadedNews();
            
            if (null != newsList && !newsList.isEmpty()) {
                newsTime = newsList.get(0).getServerTime();
            }
            return newsTime;
        }
        
        /**
         * Only an IsHideNews value of "false", in any case, loads news; a missing key or any other
         * value skips it.
         */
        private boolean isLoadNews() {
            
            ACNConfigDb configdb = ACNConfigDb.getInstance();
            String isShowNews = configdb.getValueForKey("IsHideNews");
            
            if ("false".equalsIgnoreCase(isShowNews)) {
                return true;
            }
            
            return false;
        }
    }
    
    /**
     * The state is set first and the connected state cleared afterwards, so observers notified by
     * the transition may still see isConnected as true.
     */
    public void handleWifiStateChanged(int wifiState) {
        this.setCurrentState(new WifiState(this, wifiState));
        this.mConnectedState = null;
    }
    
    /**
     * Ignored while busy. While associated, an empty or null result list is ignored, so the
     * current best partner is kept. While unassociated it is still processed, and the best partner
     * is recomputed from whatever arrived.
     */
    public void handleScanResults(List<ScanResult> results) {
        if (this.isBusy()) {
            return;
        } else {
            String currentSSID = this.mWifiManager.getSSID();
            if (!TextUtils.isEmpty(currentSSID)) { // associated with a network
                if (results == null || results.size() == 0) {
                    ACNLog.d(TAG, "ignore empty scanResults");
                    return;
                }	
            }
            this.refreshHotspotList(results);
            this.setBestPartner(this.findBestPartner(results));
            
            // Leaving scanning picks UnAssociatedState without an SSID and DisconnectedState with
            // one; any other current state is left as it is.
            if (this.mCurrentState instanceof ScanningState) { //transit the state out of SCANNING state
                if (TextUtils.isEmpty(currentSSID)) {
                    this.setCurrentState(new UnAssociatedState(this));
                } else {
                    this.setCurrentState(new DisconnectedState(this));
                }
            }
        }
    }
    
    public void handleSsidChange(String wifiSsid) {
        ACNLog.d(TAG, "ssid changed:" + wifiSsid);
        this.setSsidMode(this.selectSsidMode(wifiSsid));
    }
    
    /**
     * Notifies observers even when the mode has not changed, then republishes the manager's
     * current scan results.
     */
    private void setSsidMode(SSID_MODE mode) {
        this.mSSID_MODE = mode;
        this.notifyObservers(mCurrentState);
        this.refreshHotspotList(mWifiManager.getScanResults());
    }
    
    /**
     * Empty SSID gives UNKNOWN, and a non-partner gives 3RDPARTY. A partner whose record's CCB
     * SSID number equals the CustomerID setting gives HOME, and any other partner gives ROAMING.
     * Example: CustomerID "7" with getCcbSSID() 7 gives HOME, with 5 gives ROAMING. A non-numeric
     * CustomerID makes parseInt throw.
     */
    public SSID_MODE selectSsidMode(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return SSID_MODE.SSID_MODE_UNKNOWN;
        } else {
            SSID_MODE currentSSIDMode = SSID_MODE.SSID_MODE_UNKNOWN;
            if (ACNPhoneBookDb.getInstance().isPartner(ssid)) {
                ACNPhoneBookDbRecord record = ACNPhoneBookDb.getInstance().getRecord("SSID", ssid);
                ACNConfigDb configDb = ACNConfigDb.getInstance();
                String customerId = configDb.getValueForKey("CustomerID");
                if (!TextUtils.isEmpty(customerId) && Integer.parseInt(customerId) == record.getCcbSSID()) {
                    currentSSIDMode = SSID_MODE.SSID_MODE_HOME;
                } else {
                    currentSSIDMode = SSID_MODE.SSID_MODE_ROAMING;
                }
            } else {
                currentSSIDMode = SSID_MODE.SSID_MODE_3RDPARTY;
            }
            return currentSSIDMode;
        }
    }
    
    /**
     * Returns an empty string rather than failing when there is no context.
     */
    public String getString(int resId) {
        String str = "";
        if (this.mContext != null)
            str = this.mContext.getString(resId);
        
        return str;
    }
    
    /**
     * Stores the attempt with the current time and error code -1 through the history database
     * manager.
     */
    protected void saveAttemptRecord(String ssid, String userName) {
        ACNHistoryInfo info = new ACNHistoryInfo();
        info.setSSID(ssid);
        info.setUserName(userName);
        info.setAttemptTime(ACNUtility.getCurrentTime());
        info.setErrorCode(-1);
        ACNHistoryDBManager.getInstance().addUsage(info);
    }
    
    public void release() {
        
    }
    
    /**
     * Online with a valid cookie for the SSID counts as an Ixtetor session and updates its history
     * record. Any online result starts the QoS and hotspot uploads and an update check. Offline
     * clears the connected state.
     */
    public void handleInternetStatus(boolean online, boolean isIxtetor) {
        // Each branch sets mConnectedState before setCurrentState, so observers notified by the
        // transition see isConnected and isConnectedByIxtetor matching the new state.
        if (online) {
            if (isIxtetor) {
                this.mConnectedState = new ConnectedState(this, OnlineType.ONLINE_TYPE_IXTETOR);
                this.setCurrentState(this.mConnectedState);
                
                ACNHistoryInfo info = new ACNHistoryInfo();
                // The history record is located by the current SSID and stamped with time since
                // boot, not wall-clock time.
                info.setSSID(this.getCurrentSsid());
                info.setLastUpdate(SystemClock.elapsedRealtime());
                ACNHistoryDBManager.getInstance().updateUsage(info);
            } else {
                this.mConnectedState = new ConnectedState(this, OnlineType.ONLINE_TYPE_OTHERS);
                this.setCurrentState(this.mConnectedState);
            }
            
            // upload Qos at connected state
            ACNQoSRecordManager.getInstance().startUploadQos();
            ACNHotspotsInfoManager.getInstance().startUploadHotspots();
            // Runs only when the update interval preference allows it; see startCheckUpdate.
            this.startCheckUpdate();
            
        } else {
            this.mConnectedState = null;
            this.setCurrentState(new DisconnectedState(this));
        }
    }
    
    /**
     * Returns the first module whose name equals the application's package name, or null when none
     * matches.
     */
    private ACNModuleUpdateInfo findAppModule(ACNModuleUpdateInfo[] moduleUpdateInfo) {
        final String appPackage = IxtetorWifiApplication.getApplication().getPackageName();
        for (ACNModuleUpdateInfo module : moduleUpdateInfo) {
            if (module.getModuleName().equals(appPackage)) {
                return module;
            }
        }
        return null;
    }
    
    /**
     * Does nothing for a null or empty array. If the app module is among the updates, a REDIRECT
     * update way, in any case, stores its download URL. Then observers get EVENT_NEW_APP_FOUND,
     * or, with no observers, the flag is set and a notification shown. Other modules alone produce
     * the data-found event or notification the same way.
     */
    private void notifyUpdateModules(ACNModuleUpdateInfo[] moduleUpdateInfo) {
        
        if (null != moduleUpdateInfo && moduleUpdateInfo.length > 0) {
            ACNModuleUpdateInfo ixtetorApk = findAppModule(moduleUpdateInfo);
            if (ixtetorApk != null) {
                if ("REDIRECT".equalsIgnoreCase(ixtetorApk.getUpdateWay())) {
                    ACNSharedPreferences prefs = new ACNSharedPreferences();
                    prefs.setAppUpgradeUrl(ixtetorApk.getDownloadURL());
                }
                if (this.mObservers.size() > 0) {
                    this.notifyObservers(ACNEvent.EVENT_NEW_APP_FOUND);
                } else {
                    this.mNewAppFound = true;
                    ACNNotificationManager.getInstance().showAutoCancel(R.string.main_app_name,
                            R.string.settings_upgrade_new_version_at_market);
                }
            } else {
                if (this.mObservers.size() > 0) {
                    this.notifyObservers(ACNEvent.EVENT_NEW_DATA_FOUND);
                } else {
                    this.mNewDataFound = true;
                    ACNNotificationManager.getInstance().showAutoCancel(R.string.main_app_name,
                            R.string.settings_upgrade_found);
                }
            }
        }
    }
    
    /**
     * Converts the interval from days to hours for isAllowedUpgrade: 3 days gives 72. A value of 0
     * or below skips the check, and a permitted check runs on a new thread.
     */
    private void startCheckUpdate() {
        ACNUpdateManager upgradeManager = ACNUpdateManager.getInstance();
        // the "Check for updates" setting: never (0), else at most once per that many days
        int days = new ACNSharedPreferences().getUpdateInterval();
        if (days > 0 && upgradeManager.isAllowedUpgrade(days * 24, 0)) {
            new Thread(new Runnable() {
                
                public void run() {
                    checkUpdate();
                }
            }).start();
        }
    }
    
    /**
     * Clears the registered modules first so that repeated checks do not register the same
     * wrappers twice. Every exception is logged and swallowed, so a failed check sends no event or
     * notification.
     */
    protected void checkModuleUpdate() {
        ACNUpdateManager upgradeManager = ACNUpdateManager.getInstance();
        upgradeManager.clearModules();
        upgradeManager.registerDefaultModules();
        upgradeManager.registerUpdateModule(new ACNAppUpdateWrapper());
        upgradeManager.registerUpdateModule(new ACNRoamingDbUpdateWrapper());
        upgradeManager.registerUpdateModule(new ACNConfigUpdateWrapper());
        try {
            ACNModuleUpdateInfo[] moduleUpdateInfo = upgradeManager.checkAvailableUpdateModules();
            this.notifyUpdateModules(moduleUpdateInfo);
            
        } catch (ACNOperationException e) {
            
            ACNLog.i(TAG, "startCheckUpdate" + e);
        } catch (IOException e) {
            ACNLog.i(TAG, "startCheckUpdate" + e);
            
        } catch (ParserConfigurationException e) {
            ACNLog.i(TAG, "startCheckUpdate" + e);
            
        } catch (Exception e) {
            ACNLog.i(TAG, "startCheckUpdate" + e);
            
        }
    }
    
    /**
     * Only the exact, case-sensitive value "true" for DisableBannerNews skips the banner task. The
     * module check then runs on the calling thread, which is the worker from startCheckUpdate.
     */
    protected void checkUpdate() {
        ACNConfigDb configdb = ACNConfigDb.getInstance();
        String disableBannerNews = configdb.getValueForKey("DisableBannerNews");
        
        if (!"true".equals(disableBannerNews)) {
            new QueryBannerTask().execute();
        } else {
            ACNLog.d(TAG, "DisableBannerNews");
        }
        
        this.checkModuleUpdate();
    }
    
    public boolean isConnected() {
        return this.mConnectedState != null;
    }
    
    public boolean isConnectedByIxtetor() {
        return (this.mConnectedState != null && this.mConnectedState.getOnlineType() == OnlineType.ONLINE_TYPE_IXTETOR);
    }
    
    /**
     * Unlike login, logout runs without locking the state, and its result goes straight to
     * handleLogoffResult on the worker.
     */
    public void startDisconnect() {
        new Thread(new Runnable() {
            
            public void run() {
                int result = logout();
                
                handleLogoffResult(result);
            }
        }).start();
    }
    
    /**
     * Because the result is handled in finally, every exit, including the early return when there
     * is no SSID and any caught exception, reports the result through handleInternetStatus and may
     * start auto-login. Example: no SSID gives false, then DisconnectedState.
     */
    private boolean checkInternetState() {
        boolean connectedToInternet = false;
        try {
            String ssid = this.getCurrentSsid();
            if (TextUtils.isEmpty(ssid)) { // not associated with any network
                return false;
            }
            
            // If a login holds the state lock, this transition is dropped but the check still
            // runs.
            this.setCurrentState(new CheckingInternetState(this));
            ACNLog.i(TAG, "Start checking internet");
            
            ACNPhoneBookDb partnerDB = ACNPhoneBookDb.getInstance();
            ACNPhoneBookDbRecord partnerRecord = partnerDB.getRecord("SSID", getCurrentSsid());
            
            ACNConfigDb configDB = ACNConfigDb.getInstance();
            
            String checkingPage = null;
            String checkingPageContent = null;
            String checkingUserAgent = null;
            
            if (partnerRecord != null) {
                checkingPage = partnerRecord.getCheckingPage();
                
                checkingPageContent = partnerRecord.getCheckingPageContent();
                
                checkingUserAgent = partnerRecord.getUserAgent();
            }
            
            if (TextUtils.isEmpty(checkingPage)) {   
                configDB.getValueForKey("DefaultCheckingPage");
            }
            
            if (TextUtils.isEmpty(checkingPageContent)) {  
                configDB.getValueForKey("DefaultCheckingPageContent");
            }
            
            if (TextUtils.isEmpty(checkingUserAgent)) {
            }
            
            // The setting is in seconds: "10" gives 10,000 ms. A missing or non-numeric value
            // makes parseInt throw; the exception is caught and the result stays false.
            String timeoutString = configDB.getValueForKey("CheckInternetTimeout");
            int timeout = Integer.parseInt(timeoutString) * 1000; // milliseconds
            
            connectedToInternet = IxtetorWifiRoaming.sharedInstance().isInternetConnected(getCurrentSsid(), timeout);
            
        } catch (Exception e) {
            ACNLog.e(TAG, e);
        } finally {
            ACNLog.i(TAG, "Checking internet result:" + connectedToInternet);
            // The Ixtetor flag is whether the cookie manager holds a valid cookie for the current
            // SSID, checked only after the probe.
            this.handleInternetStatus(connectedToInternet,
                    ACNCookieManager.getInstance().isCookieValid(this.getCurrentSsid()));
            // After any result that is not an Ixtetor session, auto-login is attempted, either on
            // the current partner SSID or on the best partner.
            if (!this.isConnectedByIxtetor() && this.isAutoLogin()) {
                this.startToConnect();
            }
        }
        
        return connectedToInternet;
    }
    
    public String getCurrentSsid() {
        return this.mWifiManager.getSSID();
    }
    
    
    /**
     * Only acts for an Ixtetor session. Duration is in whole minutes, truncated: 125,000 ms gives
     * 2. Without a cookie the start is taken as now, so the duration is 0.
     */
    public void showDuraionNotification() {
        if (this.isConnectedByIxtetor()) {
            // caculate duration
            long connectedTime = 0;


            ACNSessionCookie sessionCookie = ACNCookieManager.getInstance().getCookie();
            if (sessionCookie != null) {
                connectedTime = sessionCookie.getConnectedTimeSinceBoot();
            } else {
                connectedTime = SystemClock.elapsedRealtime();
            }
            long currentTime = SystemClock.elapsedRealtime();
            long duration = ((currentTime - connectedTime) / 1000) / 60;
            
            // Alert mode 1 adds vibration, 2 adds sound and 3 uses every default; any other mode
            // leaves flag 0, giving a silent notification.
            int flag = 0;
            String text = null;

            // The same duration text is used for both the toast and the auto-cancel notification.
            text = mContext.getString(R.string.f_main_status_connection_duration, duration);
            Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();

            ACNSharedPreferences settings = new ACNSharedPreferences();
            int alertMode = settings.getAlertMode();
            ACNLog.d(TAG, "alertMode=" + alertMode);
            if (alertMode == 2) {
                flag |= Notification.DEFAULT_SOUND;
            } else if (alertMode == 1) {
                flag |= Notification.DEFAULT_VIBRATE;
            } else if (alertMode == 3) {
                flag = Notification.DEFAULT_ALL;
            }
            
            ACNNotificationManager.getInstance().showAutoCancel(this.getString(R.string.main_app_name), 
                    text, flag);
        }
    }
    
    public void showEndOfDayNotification() {
        
    }
    
    public void showNotification() {
        
    }
    
    /**
     * Schedules two daily repeating wall-clock alarms in the fixed time zone: one at today's
     * 23:59:59 and an alert at 23:50:00. Calendar.getInstance keeps the current milliseconds, so
     * both times keep that sub-second part.
     */
    public void scheduleEndOfDayAlarm() {
        ACNLog.d(TAG, "scheduleEndOfDayAlarm");
        // caculate end of day
        this.mEndOfDayAlarm = new ACNAlarm(this.mContext, ACTION_END_OF_DAY);
        Calendar calendar = Calendar.getInstance(this.getTimeZone());
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        long endTimestamp = calendar.getTime().getTime();
        this.mEndOfDayAlarm.start(AlarmManager.RTC_WAKEUP, endTimestamp, AlarmManager.INTERVAL_DAY);

        this.mEndOfDayAlertAlarm = new ACNAlarm(this.mContext, ACTION_END_OF_DAY_ALERT);
        // The same calendar is reused, so the hour stays 23 and only the minute and second change.
        calendar.set(Calendar.MINUTE, 50);
        calendar.set(Calendar.SECOND, 0);
        endTimestamp = calendar.getTime().getTime();
        this.mEndOfDayAlertAlarm.start(AlarmManager.RTC_WAKEUP, endTimestamp, AlarmManager.INTERVAL_DAY);
    }
    
    public void cancelEndOfDayAlarm() {
        if (this.mEndOfDayAlarm != null) {
            this.mEndOfDayAlarm.stop();
            this.mEndOfDayAlarm = null;
        }
        
        if (this.mEndOfDayAlertAlarm != null) {
            this.mEndOfDayAlertAlarm.stop();
            this.mEndOfDayAlertAlarm = null;
        }
    }
    
    /**
     * Only schedules while connected through Ixtetor with a positive alert interval in minutes. A
     * previous alarm object is replaced, not stopped.
     */
    public void scheduleConnectionAlarm() {
        ACNLog.d(TAG, "scheduleConnectionAlarm");
        if (!this.isConnectedByIxtetor()) {
            ACNLog.d(TAG, "not connected, do not need an alarm");
            return;
        }
        
        // caculate when connection alarm trigger
        ACNSharedPreferences settings = new ACNSharedPreferences();
        long minutes = settings.getAlertSetting();
        if (minutes <= 0) {
            ACNLog.d(TAG, "do not need an alarm from config");
            return;
        }
        ACNLog.i(TAG, "Connection alarm interval:" + minutes);
        this.mConnectionAlarm = new ACNAlarm(this.mContext, ACTION_CONNECTION_ALARM);
        long millis = minutes * 60 * 1000;
        long elapsedRealTime = SystemClock.elapsedRealtime();
        long connectedTime = this.getConnectedTimeSinceBoot();
        long triggerTime;
        // Aligns the alarm to whole intervals since the connection started. Example: 30 minutes is
        // 1,800,000 ms; connected 70 minutes ago, 70 mod 30 is 10, so 20 minutes remain and the
        // alarm fires at the 90-minute mark, then every 30 minutes.
        if (connectedTime > 0) {
            long duration = elapsedRealTime - connectedTime;
            long remains = millis - (duration % millis);
            triggerTime = elapsedRealTime + remains;
        } else {
            // With no known start time, the first alarm fires one full interval from now.
            triggerTime = elapsedRealTime + millis;
        }
        ACNLog.i(TAG, String.format("Connection alarm trigger after %d MS", triggerTime - elapsedRealTime));
        
        // The elapsed-realtime clock keeps the schedule unaffected by wall-clock changes, matching
        // the times derived above.
        this.mConnectionAlarm.start(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, millis);
    }
    
    public void cancelConnectionAlarm() {
        if (this.mConnectionAlarm != null) {
            this.mConnectionAlarm.stop();
            this.mConnectionAlarm = null;
        }
    }
    
    public boolean setWifiEnabled(boolean enable) {
        return this.mWifiManager.setWifiEnabled(enable);
    }
    
    public abstract void handleSupplicantStateChange(SupplicantState state);
    
    /**
     * A null observer is ignored, and so is one that is not registered.
     */
    @Override
    public void removeObserver(ACNObserver observer) {
        if (observer != null) {
            synchronized (this.mObservers) {
                this.mObservers.remove(observer);
            }
        }
        
    }
    
    /**
     * A duplicate is not added again, but the observer still gets an immediate onUpdate with the
     * current state, outside the lock, on every call.
     */
    @Override
    public void addObserver(ACNObserver observer) {
        if (observer != null) {
            synchronized (this.mObservers) {
                int index = this.mObservers.indexOf(observer);
                if (index == -1) {
                    this.mObservers.add(observer);
                }
            }
            observer.onUpdate(this, this.mCurrentState);
        }
    }
    
    /**
     * Observers are called on a snapshot taken under the lock, outside it. The data may be an
     * ACNState, an ACNEvent or a list of scan results, so observers have to check its type.
     */
    @Override
    public void notifyObservers(Object data) {
        ArrayList<ACNObserver> observers;
        synchronized (this.mObservers) {
            observers = new ArrayList<ACNObserver>(this.mObservers);
        }
        for (ACNObserver observer : observers) {
            observer.onUpdate(this, data);
        }
        
    }
    
    /**
     * Recomputes the SSID mode, reprocesses the manager's scan results, and then notifies the
     * current state even if nothing changed.
     */
    public void onConfiguratonChanged() {
        this.handleSsidChange(this.mWifiManager.getSSID());
        this.handleScanResults(this.mWifiManager.getScanResults());
        this.notifyObservers(this.getCurrentState());
    }
    
    /**
     * Publishes the raw scan results to observers; the list can be null when it comes from the
     * Wi-Fi manager in setSsidMode.
     */
    private void refreshHotspotList(List<ScanResult> scanres) {
        this.notifyObservers(scanres);
        
    }
    
}
