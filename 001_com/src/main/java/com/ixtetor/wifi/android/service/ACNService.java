/*
 * Runs as a sticky foreground Android service that takes Wi-Fi broadcasts and in-process update
 * broadcasts and passes them to the model, while one Handler runs the timers for scan-and-internet
 * checks and data-usage counting. onCreate runs doInit, which creates the model, registers both
 * receivers and the preference listener, and seeds the model with the current SSID and scan
 * results or with an off state. doInit then starts data-usage counting unless the config turns it
 * off, after which onCreate restores a download list saved by an earlier stopService.
 * onStartCommand moves the service to the foreground and dispatches alarm and shutdown actions. A
 * bound UI calls onUiAttached and onUiDetached, which pick the interval of the internet check, and
 * stopService and onDestroy both tear down through doClean.
 */
package com.ixtetor.wifi.android.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.controller.ACNEvent;
import com.ixtetor.wifi.android.datausage.data.DataUsageManager;
import com.ixtetor.wifi.android.datausage.data.TrafficStatsSnapshot;
import com.ixtetor.wifi.android.model.ACNModel;
import com.ixtetor.wifi.android.news.NewsController;
import com.ixtetor.wifi.android.settings.ACNSharedPreferences;
import com.ixtetor.wifi.android.state.WifiState;
import com.ixtetor.wifi.auth.ACNAuthType;
import com.ixtetor.wifi.common.ACNAppProfile;
import com.ixtetor.wifi.common.ACNLocationManager;
import com.ixtetor.wifi.common.ACNWifiManager;
import com.ixtetor.wifi.database.ACNConfigDb;
import com.ixtetor.wifi.download.DownloadManager;
import com.ixtetor.wifi.lib.R;
import android.support.v4.content.LocalBroadcastManager;
import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.ACNUtility;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class ACNService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * handleCommand has no branch for this action, so a start with it only sets isRunning and puts
	 * the service in the foreground.
	 */
	public static final String ACTION_START = "com.ixtetor.android.apis.START";
	private final static String TAG = ACNService.class.getSimpleName();

	/**
	 * What codes for mServiceHandler; none of these messages carries arguments or objects.
	 */
	private static final int SCAN_RESULTS_AVAILABLE_MSG = 1;
	private static final int CHECKING_INTERNET_MSG = 2;
	private static final int COUNT_DATA_USAGE_MSG = 3;

	/**
	 * Delays in milliseconds: 60000 is one minute and 600000 is ten minutes, chosen by
	 * mUiAttached.
	 */
	private static final long CHECKING_INTERNET_INTERVAL_FOREGROUND = 60000;
	private static final long CHECKING_INTERNET_INTERVAL_BACKGROUND = 600000;
	/**
	 * Data-usage tick delays: 300000 ms (five minutes) normally, 60000 ms when the
	 * datausage_monitor preference is on.
	 */
	private static final long COUNT_DATA_USAGE_INTERVAL = 300000;
	private static final long COUNT_DATA_USAGE_INTERVAL_ACCURATE = 60000;

	/**
	 * Set true by every handleCommand and false by stopService; onDestroy does not clear it.
	 */
	public static boolean isRunning = false;
	
	// auth type selected from the current scan results
	private ACNAuthType mAuthType = ACNAuthType.AuthTypeUnknown;

	private ACNModel mACNModel;

	private ACNWifiManager mWifiManager;

	/**
	 * Set in onCreate after doInit; stopService writes the pending download list to this private
	 * file and the next onCreate reads it back.
	 */
	private File mDownloadManagerMirror;

	/**
	 * Decides the internet-check interval and whether an update found goes to model observers or
	 * to a notification.
	 */
	private boolean mUiAttached;

	/**
	 * Hands the service instance itself to a bound client, so the client must run in the same
	 * process to call onUiAttached and getModel.
	 */
	private final IBinder mBinder = new ACNServiceBinder();

	public class ACNServiceBinder extends Binder {
		public ACNService getService() {
			return ACNService.this;
		}
	}

	BroadcastReceiver mWifiReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			handleWifiEvent(intent);
		}
	};

	BroadcastReceiver mIxtetorReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			handleIxtetorEvent(intent);
		}
	};

	/**
	 * Built without a Looper, so it runs on the thread that creates the service; every timer and
	 * scan message is handled there.
	 */
	private Handler mServiceHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == SCAN_RESULTS_AVAILABLE_MSG) {
				// Dropping queued duplicates means several scan broadcasts that arrive before this
				// runs lead to a single handleScanResults with the latest results.
				mServiceHandler.removeMessages(SCAN_RESULTS_AVAILABLE_MSG);
				mACNModel.handleScanResults(mWifiManager.getScanResults());
			} else if (msg.what == CHECKING_INTERNET_MSG) {
				handleCheckingInternetMsg();
			} else if (msg.what == COUNT_DATA_USAGE_MSG) {
				handleCountDataUsageMsg();
			} else {
				super.handleMessage(msg);
			}
		}
	};
	
	public ACNService() {
		Log.i(TAG, "contructor");
	}

	private void handleWifiEvent(Intent intent) {
	    String action = intent.getAction();
		ACNLog.i(TAG,"Handle Action: " + action);

		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            // WIFI_STATE_UNKNOWN is passed on when the broadcast carries no state extra.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            mACNModel.handleWifiStateChanged(wifiState);
        } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
			// Scan results go through the handler instead of being handled here, so bursts can be
			// merged into one call.
			mServiceHandler.sendEmptyMessage(SCAN_RESULTS_AVAILABLE_MSG);
        } else if(WifiManager.NETWORK_IDS_CHANGED_ACTION.equals(action)) {
        	ACNLog.i(TAG, "new SSID:" + mWifiManager.getSSID());
        	// this may indicate the configured network's state changed, or user config a new one.
        	mACNModel.handleSsidChange(mWifiManager.getSSID());
        } else if(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
        	SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
        	ACNLog.d(TAG, "SupplicantStateChange->EXTRA_NEW_STATE: " + state);
            mACNModel.handleSupplicantStateChange(state);
        } else if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            mACNModel.handleApStateChange(info);
        }
	}

	/**
	 * Only four of the eight registered update actions are acted on; START_TO_CHECK_UPDATE,
	 * CHECK_UPDATE_FAILED, NO_UPDATE_FOUND and UPDATE_CANCELED are logged and otherwise ignored.
	 */
	private void handleIxtetorEvent(Intent intent) {
		String action = intent.getAction();
		ACNLog.i(TAG,"Handle Action: " + action);

		if("com.ixtetor.wifi.roaming.action.UPDATE_FOUND".equals(action)){
			@SuppressWarnings("unchecked")
			HashMap<String, String> modulesToUpdate = (HashMap<String, String>) intent.getSerializableExtra("com.ixtetor.wifi.roaming.extra.UPDATE_MODULES_INFO");
			// A newer app (the module named as this package) is told as the app upgrade, as
			// ACNModel.notifyUpdateModules does; any other module as new data. The map must be
			// present, since a missing extra would fail here.
			boolean newApp = modulesToUpdate.containsKey(getPackageName());
			if(mUiAttached){
				getModel().notifyObservers(newApp ? ACNEvent.EVENT_NEW_APP_FOUND : ACNEvent.EVENT_NEW_DATA_FOUND);
			} else {
				ACNNotificationManager.getInstance().showAutoCancel(R.string.main_app_name, newApp ? R.string.settings_upgrade_new_version_at_market : R.string.settings_upgrade_found);
			}

			// Every entry of the extra map is logged.
			for(String moduleName : modulesToUpdate.keySet()){
				String moduleVersion = modulesToUpdate.get(moduleName);
				ACNLog.i(TAG, "found update module: " + moduleName);
				ACNLog.i(TAG, "found update module version: " + moduleVersion);
			}
		} else if("com.ixtetor.wifi.roaming.action.UPDATE_FAILED".equals(action)){
			// The failure toast is shown whether or not a UI is attached.
			Toast.makeText(this, getString(R.string.settings_upgrade_failed), Toast.LENGTH_LONG).show();
			String moduleName = intent.getStringExtra("com.ixtetor.wifi.roaming.extra.MODULE_NAME");
			String moduleVersion = intent.getStringExtra("com.ixtetor.wifi.roaming.extra.MODULE_VERSION");
			ACNLog.i(TAG, "UPDATE_FAILED module: " + moduleName);
			ACNLog.i(TAG, "UPDATE_FAILED module version: " + moduleVersion);
		} else if("com.ixtetor.wifi.roaming.action.DOWNLOAD_UPDATE_FAILED".equals(action)){
			String moduleName = intent.getStringExtra("com.ixtetor.wifi.roaming.extra.MODULE_NAME");
			String moduleVersion = intent.getStringExtra("com.ixtetor.wifi.roaming.extra.MODULE_VERSION");
			ACNLog.i(TAG, "download failed module: " + moduleName);
			ACNLog.i(TAG, "download failed module version: " + moduleVersion);
		} else if("com.ixtetor.wifi.roaming.action.UPDATE_SUCCESS".equals(action)){
			// TODO should differentiate the different modules that were updated
			getModel().onConfiguratonChanged();
			Toast.makeText(this, getString(R.string.settings_upgrade_success), Toast.LENGTH_LONG).show();
		}
	}
	
    /**
     * The first snapshot is committed as the baseline before the first tick is scheduled; location
     * updates start and stop together with counting.
     */
    private void startCountingDataUsage() {
	    captureTrafficStatsSnapshot().commit();
	    scheduleCountDataUsage();
        ACNLocationManager.getInstance().requestLocationUpdates();
    }
    
    private void stopCountingDataUsage() {
        // A final snapshot is booked before the periodic message is removed so traffic since
        // the last tick is recorded.
        DataUsageManager.getInstance().updateTodayTraffic(captureTrafficStatsSnapshot());
        mServiceHandler.removeMessages(COUNT_DATA_USAGE_MSG);
        ACNLocationManager.getInstance().removeUpdates();
    }

    /**
     * Capture the current traffic usage snapshot.
     */
    private TrafficStatsSnapshot captureTrafficStatsSnapshot() {
        return TrafficStatsSnapshot.capture();
    }

	/**
	 * Each tick hands a fresh snapshot to updateTodayTraffic and then schedules itself again, so
	 * counting repeats until doClean removes the message.
	 */
	private void handleCountDataUsageMsg() {
        DataUsageManager.getInstance().updateTodayTraffic(captureTrafficStatsSnapshot());
        scheduleCountDataUsage();
    }
	
	/**
	 * Any queued tick is removed first, so at most one is pending. The preference is read on each
	 * call, so a change reported through onSharedPreferenceChanged takes effect at once: monitor
	 * on gives 60000 ms and off gives 300000 ms.
	 */
	private void scheduleCountDataUsage() {
		mServiceHandler.removeMessages(COUNT_DATA_USAGE_MSG);
		long nextTime = COUNT_DATA_USAGE_INTERVAL;
		boolean dataUsageAccurate = new ACNSharedPreferences().getDataUsageMonitor();
		if(dataUsageAccurate)
			nextTime = COUNT_DATA_USAGE_INTERVAL_ACCURATE;
		
		mServiceHandler.sendEmptyMessageDelayed(COUNT_DATA_USAGE_MSG, nextTime);
	}

	/**
	 * The message reschedules itself, so once onUiAttached sends the first one, the loop keeps
	 * running after detach at the ten-minute interval. Removing pending copies first keeps only
	 * one loop alive.
	 */
	private void handleCheckingInternetMsg() {
		mServiceHandler.removeMessages(CHECKING_INTERNET_MSG);
		
		// Both fields are null until doInit has run.
		if(mWifiManager!=null) {
			mWifiManager.startScan();
		}
		
		if(mACNModel!=null)
			mACNModel.startCheckingInternet();
		
		long nextTime;
		if(mUiAttached)
			nextTime = CHECKING_INTERNET_INTERVAL_FOREGROUND;
		else 
			nextTime = CHECKING_INTERNET_INTERVAL_BACKGROUND;
		
		// re-schedule the next time
		mServiceHandler.sendEmptyMessageDelayed(CHECKING_INTERNET_MSG, nextTime);
	}

	public ACNModel getModel() {
		return mACNModel;
	}

	/**
	 * These system Wi-Fi broadcasts need a regular context receiver; this method must be paired
	 * with unregisterWifiReceiver in doClean.
	 */
	public void registerWifiReceiver() {
		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		intentFilter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

		registerReceiver(mWifiReceiver, intentFilter);
	}
	
	/**
	 * doClean can run twice (stopService, then onDestroy), and a second unregister throws
	 * IllegalArgumentException, which is swallowed here.
	 */
	public void unregisterWifiReceiver() {
		if(mWifiReceiver!=null) {
			try {
				unregisterReceiver(mWifiReceiver);
			} catch (IllegalArgumentException e) {
				// already unregistered by an earlier clean-up
			}
		}
	}

	/**
	 * Registered only with LocalBroadcastManager, so these update actions are received only when
	 * sent from inside this app's process.
	 */
	public void registerIxtetorReceiver() {
		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction("com.ixtetor.wifi.roaming.action.START_TO_CHECK_UPDATE");
		intentFilter.addAction("com.ixtetor.wifi.roaming.action.CHECK_UPDATE_FAILED");
		intentFilter.addAction("com.ixtetor.wifi.roaming.action.UPDATE_FOUND");
		intentFilter.addAction("com.ixtetor.wifi.roaming.action.NO_UPDATE_FOUND");
		intentFilter.addAction("com.ixtetor.wifi.roaming.action.DOWNLOAD_UPDATE_FAILED");
		intentFilter.addAction("com.ixtetor.wifi.roaming.action.UPDATE_SUCCESS");
		intentFilter.addAction("com.ixtetor.wifi.roaming.action.UPDATE_CANCELED");
		intentFilter.addAction("com.ixtetor.wifi.roaming.action.UPDATE_FAILED");

		LocalBroadcastManager.getInstance(this).registerReceiver(mIxtetorReceiver, intentFilter);
	}
	
	public void unregisterIxtetorReceiver() {
		if(mIxtetorReceiver!=null)
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mIxtetorReceiver);
	}

	/**
	 * Returns the ComponentName of the running service, or null if it could not be started.
	 */
	public static ComponentName startService(Context context, String action) {
		Intent startIntent = new Intent(context, ACNService.class);
		startIntent.setAction(action);
		ACNLog.i(TAG, "startService");
		return context.startService(startIntent);
	}

	/**
	 * The status text reflects the Wi-Fi state only at build time. A tap opens the app's main
	 * activity, and FLAG_UPDATE_CURRENT reuses the PendingIntent with request code 0, replacing
	 * its extras.
	 */
	private Notification buildServiceNotification(Context context) {
		String status;
		if (ACNWifiManager.getInstance().isWifiEnabled()) {
			status = getString(R.string.main_status_wifi_is_on);
		} else {
			status = getString(R.string.main_status_wifi_is_off);
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_notification_ongoing)
				.setContentTitle(getString(R.string.main_app_name))
				.setContentText(status);
		Intent notificationIntent = new Intent(context, IxtetorWifiApplication.getApplication().getMainActivityClass());
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(contentIntent);
		return builder.getNotification();
	}

	/**
	 * The download list is written only when it is non-empty and createNewFile reports a new file,
	 * so an existing mirror file is never overwritten. Teardown then runs doClean before stopSelf,
	 * and the later onDestroy runs doClean again.
	 */
	public void stopService(Context context) {
		ACNLog.i(TAG, "Stopping ACNService");
		if ( DownloadManager.getInstance().getDownloadList().size() > 0 ) {
			try {
				if ( mDownloadManagerMirror.createNewFile() ) {
					DownloadManager.getInstance().serialize(mDownloadManagerMirror);
				}
			} catch ( IOException e ) {
				ACNLog.e(TAG, "DM serialize error:" + e);
			}
		}
		isRunning = false;
		doClean();

		stopSelf();
		ACNLog.i(TAG, "ACNService stopped");
	}

	private void doInit() {

		// A new model is created on each service creation, so model state does not survive a
		// service restart.
		mACNModel = IxtetorWifiApplication.getApplication().createWisprModel();
		mACNModel.scheduleEndOfDayAlarm();

		mWifiManager = ACNWifiManager.getInstance();
		registerWifiReceiver();
		registerIxtetorReceiver();

		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

		if (mWifiManager.isWifiEnabled()) {
			mAuthType = selectAuthType(mWifiManager.getScanResults());
			if ( mAuthType == ACNAuthType.AuthTypeEapSim ) {
				if ( ACNUtility.isStringEmptyOrNull(ACNWifiManager.getInstance().getSSID())) {
					
				}
			}

			mACNModel.handleSsidChange(mWifiManager.getSSID());
			mACNModel.handleScanResults(mWifiManager.getScanResults());
		} else {
			// Without Wi-Fi, the model is given a WifiState built with the value 1 instead of scan
			// data.
			mACNModel.setCurrentState(new WifiState(mACNModel, 1));
		}

		// This sets only the background flag and schedules nothing; the internet-check loop starts
		// at the first onUiAttached.
		onUiDetached();

		// Only the exact string "true" turns counting off; a null value or any other value leaves
		// it on.
		String disableDataUsage = ACNConfigDb.getInstance().getValueForKey("DisableDataUsage");
        if (!"true".equals(disableDataUsage)) {
            TrafficStatsSnapshot snapshot = TrafficStatsSnapshot.load();
            // A stored snapshot means the usage since it (before and while the service was
            // stopped) has not been booked yet; a snapshot with no date is nothing to book.
            if(snapshot.getDate() != null){
            	DataUsageManager.getInstance().transmitLastDataUsage();
            }
            startCountingDataUsage();
        } else {
            ACNLog.d(TAG, "DisableDataUsage");
        }
	}

	private void doClean() {
        // A queued tick means counting is active. The check keeps the final snapshot from being
        // booked twice when doClean runs a second time, and skips it when counting was never
        // started.
        if (mServiceHandler.hasMessages(COUNT_DATA_USAGE_MSG)) {
            stopCountingDataUsage();
        }
        unregisterWifiReceiver();
        unregisterIxtetorReceiver();
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        // This also removes notifications that an update-found event raised while no UI was
        // attached.
        ACNNotificationManager.getInstance().cancelAll();
        if (mACNModel != null) {
        	mACNModel.cancelConnectionAlarm();
        	mACNModel.cancelEndOfDayAlarm();
        }
    }

	@Override
	public void onCreate() {
		super.onCreate();

		Log.i(TAG, "onCreate");

		doInit();

		// getFileStreamPath points into the app's private files directory.
		mDownloadManagerMirror = getFileStreamPath("DownloadManager");
		if ( mDownloadManagerMirror.exists() ) {
			try {
				// The mirror is deleted only after a successful read; on IOException it stays, and
				// stopService's createNewFile then declines to overwrite it.
				DownloadManager.getInstance().deserialize(mDownloadManagerMirror);
				mDownloadManagerMirror.delete();
			} catch ( IOException e ) {
				Log.e(TAG, "DM deserialize error:" + e);
			}
		}

		makeNewsDBStatusNormal();
	}
	
	private void makeNewsDBStatusNormal() {
		NewsController newsCtrl = new NewsController();
		newsCtrl.changeAllDownloaingState2Error();
	}
	
	/**
	 * Package queries and label loading run on a new thread, which is why alertSimilarApps posts
	 * its UI work back to mServiceHandler.
	 */
	private void startDetectingSimilarApps() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				detectSimilarApps();
			}
		}).start();
	}

	@SuppressWarnings("deprecation")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		// startForeground runs on every start command with the same notification ID, so each call
		// replaces the ongoing notification.
		startForeground(ACNNotificationManager.IXTETOR_PERSISTENT_NOTIFICATION_ID, buildServiceNotification(IxtetorWifiApplication.getContext()));
                    
		handleCommand(intent);
		// START_STICKY makes the system recreate the service after it is killed and may call this
		// with a null intent, which handleCommand checks for.
		return START_STICKY;
	}

	public void handleCommand(Intent intent) {
		isRunning = true;
		if ( intent != null ) {
			String action = intent.getAction();
			// Actions are dropped when the model does not exist yet or the action is empty.
			if ( !TextUtils.isEmpty(action) && mACNModel != null ) {
				if ( Intent.ACTION_SHUTDOWN.equals(action) ) {
					if ( mACNModel.isConnectedByIxtetor() ) {
						mACNModel.startDisconnect();
					}
				} else if ( "com.ixtetor.android.apis.action.CONNECTION_ALARM".equals(action)) {
					if ( mACNModel.isConnectedByIxtetor() ) {
						mACNModel.showDuraionNotification();
					}
				} else if ( "com.ixtetor.android.apis.action.END_OF_DAY_ALERT".equals(action)) {
					if ( mACNModel.isConnectedByIxtetor() ) {
						mACNModel.showEndOfDayNotification();
					}
				} else if ( "com.ixtetor.android.apis.action.END_OF_DAY".equals(action)) {
					// Unlike the other alarm actions, end-of-day is handled whether or not a
					// connection is active.
					mACNModel.notifyObservers(ACNEvent.EVENT_END_OF_DAY);
					DataUsageManager.getInstance().transmitLastDataUsage();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		doClean();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Flags that were set while no UI was attached are replayed as events, and an immediate
	 * internet check starts the check loop at the one-minute interval.
	 */
	public void onUiAttached() {
		ACNLog.d(TAG, "UI attached");
		mUiAttached = true;
		
		if(getModel().isNewDataFound()){
			getModel().notifyObservers(ACNEvent.EVENT_NEW_DATA_FOUND);
		}
		if(getModel().isNewAppFound()){
			getModel().notifyObservers(ACNEvent.EVENT_NEW_APP_FOUND);
		}
		
		mServiceHandler.sendEmptyMessage(CHECKING_INTERNET_MSG);
	}

	public void onUiDetached() {
		ACNLog.d(TAG, "UI detached");
		mUiAttached = false;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals("alert_setting")) {
			ACNLog.i(TAG, "PreferenceChanged:duration alert");
			if ( mACNModel != null && mACNModel.isConnectedByIxtetor() ) {
				mACNModel.cancelConnectionAlarm();
				mACNModel.scheduleConnectionAlarm();
			}
		} else if (key.equals("username")) {
			ACNLog.i(TAG, "PreferenceChanged:user name");
			if ( mACNModel != null && mACNModel.isConnectedByIxtetor() ) {
				mACNModel.startDisconnect();
			}
		} else if (key.equals("auto_login")) {
			ACNLog.i(TAG, "PreferenceChanged:user name");
			// A connection is started only when the device is not connected and auto-login is now
			// on.
			if ( mACNModel != null && !mACNModel.isConnected() &&mACNModel.isAutoLogin() ) {
				mACNModel.startToConnect();
			}
		} else if (key.equals("datausage_monitor")) {
			ACNLog.i(TAG, "PreferenceChanged:data usage monitor");
			scheduleCountDataUsage();
		} else if (key.equals("datausage_monthly_settings")) {
		    DataUsageManager.getInstance().clearAlertedPercent();
		    DataUsageManager.getInstance().alertMobileDataUsage();
		} else if (key.equals("datausage_monthly_bill_date")) {
		    DataUsageManager.getInstance().clearAlertedPercent();
            DataUsageManager.getInstance().alertMobileDataUsage();
		} else if (key.equals("datausage_warn")) {
		    DataUsageManager.getInstance().clearAlertedPercent();
            DataUsageManager.getInstance().alertMobileDataUsage();
		}
	}

	// TODO how to select AuthType when multiple types are supported ?
	// should display a list of APs and related AuthTypes as user choice?
	private ACNAuthType selectAuthType(List<ScanResult> scanResults) {
		// The scan results are not read; the Wispr type is returned for every input.
		ACNAuthType type = ACNAuthType.AuthTypeWispr;
		
		return type;
	}

	private void alertSimilarApps(String apps) {
		// The apps text ends in a space (see detectSimilarApps), which separates the titles from
		// the notice.
		final String notifyText = apps + getString(R.string.main_status_conflict_notice);
		// Posting moves the notification and Toast from the detection thread onto the handler's
		// thread.
		mServiceHandler.post(new Runnable() {
			@Override
			public void run() {
				ACNNotificationManager nm = ACNNotificationManager.getInstance();
				nm.showCustomized("Warning", notifyText);
				Toast.makeText(ACNService.this, notifyText, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Look for installed non-system launcher apps whose package names match the
	 * configured similar apps, and alert the user about them.
	 */
	private void detectSimilarApps() {
		// The profile value is a semicolon-separated list of package-name fragments; an empty or
		// null value ends detection.
		String cms = ACNAppProfile.getSimilarApps();
		if (ACNUtility.isStringEmptyOrNull(cms))
			return;

		String[] cmArray = cms.split(";");
		for (int i = 0; i < cmArray.length; i++) {
			// Both sides are upper-cased so that the substring test below ignores case.
			cmArray[i] = cmArray[i].toUpperCase();
		}

		PackageManager pm = this.getApplicationContext().getPackageManager();

		// Querying MAIN/LAUNCHER lists one entry per launcher activity, so an app with several
		// such activities is checked several times.
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ResolveInfo> mApps = pm.queryIntentActivities(mainIntent, 0);

		boolean isFound = false;

		Log.d(TAG, "launcher applist size:" + mApps.size());

		StringBuffer appsTitle = new StringBuffer();

		for (int i = 0; i < mApps.size(); i++) {
			ApplicationInfo appInfo = mApps.get(i).activityInfo.applicationInfo;
			// Apps with the system flag are skipped, so only user-installed apps are reported.
			if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0)
				continue;

			String pPkgName = appInfo.packageName.toUpperCase();
			for (int j = 0; j < cmArray.length; j++) {
				// Matching is by substring: a fragment "FOO" matches package "COM.FOO.BAR". A
				// package that matches more than one fragment, or is listed more than once, adds
				// its title once for each match.
				if (pPkgName.contains(cmArray[j])) {
					Log.d(TAG, "found similar cm:" + pPkgName);
					isFound = true;
					String appTitle = appInfo.loadLabel(getPackageManager()).toString();
					appsTitle.append("\"");
					appsTitle.append(appTitle);
					appsTitle.append("\",");
				}
			}
		}
		if (isFound) {
			// Replaces the trailing comma with a space, turning "A","B", into "A","B" followed by
			// a space.
			appsTitle.setCharAt(appsTitle.length() - 1, ' ');
			alertSimilarApps(appsTitle.toString());
		}
		return;
	}
}
