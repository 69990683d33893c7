/*
 * Implements the roaming SDK calls as a singleton. moduleInit must run first: it stores the
 * Context, sets up log4j, installs the databases and the SDK file, and creates the WifiRoaming
 * that login, logoff and loginAbort use. The options change fields that configureLog reads, and
 * reconfigure applies them at once when a Context is set. Hotspot queries go to the ACNPhoneBookDb
 * singleton and are turned into IxtetorHotspotInfo values. upgrade drives ACNUpdateManager to
 * check for and install the SDK's own modules.
 */
package com.ixtetor.wifi.roamingimpl;

import android.content.Context;

import com.ixtetor.wifi.android.qos.ACNQoSRecordManager;
import com.ixtetor.wifi.auth.ACNEapAuth;
import com.ixtetor.wifi.config.ACNModules;
import com.ixtetor.wifi.cookie.ACNCookieManager;
import com.ixtetor.wifi.database.ACNConfigDb;
import com.ixtetor.wifi.database.ACNPbInfo;
import com.ixtetor.wifi.database.ACNPhoneBookDb;
import com.ixtetor.wifi.database.ACNPhoneBookDbRecord;
import com.ixtetor.wifi.roaming.ACNLoginCollectedInfo;
import com.ixtetor.wifi.roaming.IxtetorHotspotInfo;
import com.ixtetor.wifi.roaming.IxtetorLogLevel;
import com.ixtetor.wifi.roaming.IxtetorOption;
import com.ixtetor.wifi.roaming.IxtetorPhoneBookInfo;
import com.ixtetor.wifi.roaming.IxtetorRoaming;
import com.ixtetor.wifi.roaming.IxtetorSDKInfo;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import com.ixtetor.wifi.roaming.R;
import com.ixtetor.wifi.update.ACNUpdateManager;
import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.FileHelper;
import com.ixtetor.wifi.wispr.net.ACNInternetChecker;
import com.ixtetor.wifi.wispr.roaming.WifiRoaming;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The roaming SDK behind the IxtetorWifiRoaming facade: phone book lookups, WISPr and EAP login
 * through WifiRoaming, the internet check, logging and the SDK options.
 */
public class IxtetorRoamingImpl implements IxtetorRoaming {
	private static final String TAG = IxtetorRoamingImpl.class.getSimpleName();
	private static final String PHONE_BOOK_FILE = "roamingpb.dat";
	private static final String SDK_FILE = "roamingimpl.jar";
	private static final String LOG_FILE = "roaming.log";
	private static final int DEFAULT_LOGIN_TIMEOUT_MS = 60 * 1000;

	/**
	 * Created lazily under the class lock in sharedInstance and never cleared, not even by
	 * moduleRelease.
	 */
	private static IxtetorRoamingImpl instance;

	private Context mContext;
	private WifiRoaming mWifiRoaming;
	/**
	 * Volatile because login replaces it while other threads may read it through getCollectedInfo.
	 */
	private volatile ACNLoginCollectedInfo mCollectedInfo = new ACNLoginCollectedInfo();

	/**
	 * By default the file log is on and the console log is off.
	 */
	private boolean mLogEnabled = true;
	private boolean mConsoleLogEnabled = false;
	private String mLogFilePath;
	private IxtetorLogLevel mLogLevel = IxtetorLogLevel.IXTETOR_LOG_LEVEL_DEBUG;
	private int mLoginTimeout = DEFAULT_LOGIN_TIMEOUT_MS;

	public static synchronized IxtetorRoamingImpl sharedInstance() {
		if (instance == null) {
			instance = new IxtetorRoamingImpl();
		}
		return instance;
	}

	/**
	 * @return what the current (or last) login attempt found out; never null
	 */
	public ACNLoginCollectedInfo getCollectedInfo() {
		return mCollectedInfo;
	}

	/**
	 * Must come before login, logoff and loginAbort, which use the WifiRoaming created here.
	 * Calling it again replaces that WifiRoaming and the collected info.
	 */
	public int moduleInit(Context context) {
		mContext = context;
		configureLog();
		// install the built-in databases
		ACNConfigDb.getInstance().getReadableDatabase().close();
		ACNPhoneBookDb.getInstance().getReadableDatabase().close();
		// and the built-in SDK module file, which module updates back up and replace
		File sdkFile = new File(IxtetorWifiRoaming.sharedInstance().getFilesDir(), SDK_FILE);
		// Installs the file only when it is missing, so a file put there by a module update is
		// never overwritten by the built-in one.
		if (!sdkFile.exists()) {
			InputStream builtin = context.getResources().openRawResource(R.raw.roamingimpl);
			try {
				FileHelper.copy(builtin, sdkFile);
			} catch (IOException e) {
				ACNLog.e(TAG, "Cannot install " + SDK_FILE + ": " + e);
			} finally {
				IOUtils.closeQuietly(builtin);
			}
		}
		mWifiRoaming = new WifiRoaming();
		// A fresh info here means nothing found before a release shows up after a new init.
		mCollectedInfo = new ACNLoginCollectedInfo();
		ACNLog.i(TAG, "Roaming SDK " + ACNModules.getInstance().getRoamingSdkVersion() + " initialized");
		return IxtetorWifiRoaming.IXTETOR_OK;
	}

	private void configureLog() {
		Logger root = Logger.getRootLogger();
		// Removing all appenders first lets reconfigure call this again without doubling the
		// output.
		root.removeAllAppenders();
		root.setLevel(toLog4jLevel(mLogLevel));
		Layout layout = new PatternLayout("%d{yyyy-MM-dd HH:mm:ss} %-5p %m%n");
		if (mConsoleLogEnabled) {
			root.addAppender(new ConsoleAppender(layout));
		}
		if (mLogEnabled) {
			try {
				// The file rolls over at 512KB and keeps one backup, so the log takes about 1MB on
				// disk at most.
				RollingFileAppender appender = new RollingFileAppender(layout, getLogFilePath());
				appender.setMaxFileSize("512KB");
				appender.setMaxBackupIndex(1);
				root.addAppender(appender);
			} catch (IOException e) {
				// Reports through android.util.Log because the file appender just failed to open.
				android.util.Log.e(TAG, "Cannot open log file " + getLogFilePath() + ": " + e);
			}
		}
	}

	private String getLogFilePath() {
		// A path set through the option wins. Without one, mContext is needed, so the default path
		// only works after moduleInit.
		if (mLogFilePath != null) {
			return mLogFilePath;
		}
		return new File(mContext.getFilesDir(), LOG_FILE).getAbsolutePath();
	}

	private static Level toLog4jLevel(IxtetorLogLevel level) {
		switch (level) {
		case IXTETOR_LOG_LEVEL_INFO:
			return Level.INFO;
		case IXTETOR_LOG_LEVEL_WARN:
			return Level.WARN;
		case IXTETOR_LOG_LEVEL_ERROR:
			return Level.ERROR;
		default:
			// The default branch also covers IXTETOR_LOG_LEVEL_DEBUG.
			return Level.DEBUG;
		}
	}

	public int moduleRelease() {
		ACNConfigDb.getInstance().close();
		ACNPhoneBookDb.getInstance().close();
		// After this, login, logoff and loginAbort need a new moduleInit.
		mWifiRoaming = null;
		mContext = null;
		return IxtetorWifiRoaming.IXTETOR_OK;
	}

	/**
	 * RSSI is not in the record, so it stays 0 here.
	 */
	private static IxtetorHotspotInfo toHotspotInfo(ACNPhoneBookDbRecord record) {
		IxtetorHotspotInfo info = new IxtetorHotspotInfo();
		info.setSSID(record.getSSID());
		info.setPriority(record.getRoamingPriority());
		info.setCountryName(record.getCountryName());
		info.setOperatorName(record.getOperatorName());
		info.setWEPKey(record.getWepKey());
		return info;
	}

	private static List<IxtetorHotspotInfo> toHotspotInfos(ACNPhoneBookDbRecord[] records) {
		List<IxtetorHotspotInfo> infos = new ArrayList<IxtetorHotspotInfo>();
		// A null record array gives an empty list, never null.
		if (records != null) {
			for (ACNPhoneBookDbRecord record : records) {
				infos.add(toHotspotInfo(record));
			}
		}
		return infos;
	}

	public IxtetorHotspotInfo getHotspotInfo(String SSID) {
		ACNPhoneBookDbRecord record = ACNPhoneBookDb.getInstance().getRecord(ACNPhoneBookDb.PB_FIELD_SSID, SSID);
		// Returns null when the SSID is not in the phone book.
		return record == null ? null : toHotspotInfo(record);
	}

	/**
	 * The partner with the highest roaming priority among the hotspots, the stronger signal breaking
	 * ties; its phone book data filled in, its RSSI kept.
	 */
	public IxtetorHotspotInfo selectHotspotInfo(List<IxtetorHotspotInfo> hotspotList) {
		IxtetorHotspotInfo best = null;
		if (hotspotList == null) {
			return null;
		}
		ACNPhoneBookDb phoneBook = ACNPhoneBookDb.getInstance();
		for (IxtetorHotspotInfo hotspot : hotspotList) {
			// Null entries and SSIDs that isPartner rejects are skipped, so a list without
			// partners gives null.
			if (hotspot == null || !phoneBook.isPartner(hotspot.getSSID())) {
				continue;
			}
			IxtetorHotspotInfo partner = getHotspotInfo(hotspot.getSSID());
			partner.setSSID(hotspot.getSSID());
			partner.setRSSI(hotspot.getRSSI());
			// Example: priorities 2 and 3 give 3 whatever the RSSI. With equal priorities, -60
			// beats -70. On a full tie the first partner in the list stays, because both
			// comparisons are strict.
			if (best == null || partner.getPriority() > best.getPriority()
					|| (partner.getPriority() == best.getPriority() && partner.getRSSI() > best.getRSSI())) {
				best = partner;
			}
		}
		return best;
	}

	public IxtetorPhoneBookInfo getPhoneBookInfo() {
		IxtetorPhoneBookInfo info = new IxtetorPhoneBookInfo();
		ACNPbInfo pbInfo = ACNPhoneBookDb.getInstance().getPhoneBookInfo();
		// Falls back to the version in ACNModules when the phone book has no info record.
		info.setVersion(pbInfo != null ? pbInfo.getPbVersion() : ACNModules.getInstance().getPhoneBookVersion().toString());
		File file = new File(IxtetorWifiRoaming.sharedInstance().getDatabaseDir(), PHONE_BOOK_FILE);
		info.setFileName(PHONE_BOOK_FILE);
		info.setFullFilePath(file.getAbsolutePath());
		// When the file does not exist, File.lastModified returns 0.
		info.setLastUpdateTime(file.lastModified());
		return info;
	}

	public IxtetorSDKInfo getSDKInfo() {
		IxtetorSDKInfo info = new IxtetorSDKInfo();
		File file = new File(IxtetorWifiRoaming.sharedInstance().getFilesDir(), SDK_FILE);
		info.setVersion(ACNModules.getInstance().getRoamingSdkVersion().toString());
		info.setFileName(SDK_FILE);
		info.setFullFilePath(file.getAbsolutePath());
		info.setLastUpdateTime(file.lastModified());
		return info;
	}

	public InputStream getSDKLog() {
		String path = getLogFile();
		try {
			// Null when file logging is off; the caller must close the stream it gets.
			return path == null ? null : new FileInputStream(path);
		} catch (FileNotFoundException e) {
			ACNLog.e(TAG, "No log file: " + e);
			return null;
		}
	}

	public String getLogFile() {
		return mLogEnabled ? getLogFilePath() : null;
	}

	public int login(String SSID, String userName, String password) {
		// Replaced before the login starts, so getCollectedInfo shows this attempt and not a mix
		// with the last one.
		mCollectedInfo = new ACNLoginCollectedInfo();
		return mWifiRoaming.login(SSID, userName, password, mLoginTimeout, mCollectedInfo);
	}

	public int logoff() {
		int ret = mWifiRoaming.logoff(mLoginTimeout);
		if (ret == IxtetorWifiRoaming.IXTETOR_OK) {
			// The cookie is only removed after a logoff that succeeded.
			ACNCookieManager.getInstance().deleteCookie();
		}
		return ret;
	}

	public int loginAbort() {
		return mWifiRoaming.loginAbort(mLoginTimeout);
	}

	public int setOption(IxtetorOption option, boolean value) {
		switch (option) {
		case IXTETOR_OPTIOIN_ENABLE_LOG:
			mLogEnabled = value;
			break;
		case IXTETOR_OPTION_ENABLE_CONSOLE_LOG:
			mConsoleLogEnabled = value;
			break;
		// Only these two flags are taken as booleans. Any other option leaves every field
		// unchanged.
		default:
			return IxtetorWifiRoaming.ERR_INVALID_OPTION_FLAG;
		}
		return reconfigure();
	}

	public int setOption(IxtetorOption option, String value) {
		switch (option) {
		case IXTETOR_OPTIOIN_LOG_FILE_PATH:
			// A null value goes back to the default file in the Context's files directory.
			mLogFilePath = value;
			return reconfigure();
		case IXTETOR_OPTION_PB_FILE_PATH:
		case IXTETOR_OPTION_CFG_FILE_PATH:
			// taken but not used: the built-in databases stay where ACNBuiltinDb installs them
			return IxtetorWifiRoaming.IXTETOR_OK;
		default:
			return IxtetorWifiRoaming.ERR_INVALID_OPTION_FLAG;
		}
	}

	public int setOption(IxtetorOption option, IxtetorLogLevel value) {
		if (option != IxtetorOption.IXTETOR_OPTION_LOG_LEVEL) {
			return IxtetorWifiRoaming.ERR_INVALID_OPTION_FLAG;
		}
		if (value == null) {
			return IxtetorWifiRoaming.ERR_INVALID_OPTION_VALUE;
		}
		mLogLevel = value;
		return reconfigure();
	}

	public int setOption(IxtetorOption option, int value) {
		if (option != IxtetorOption.IXTETOR_OPTION_LOGIN_TIMEOUT) {
			return IxtetorWifiRoaming.ERR_INVALID_OPTION_FLAG;
		}
		// Zero or a negative value is rejected, and the old timeout stays.
		if (value <= 0) {
			return IxtetorWifiRoaming.ERR_INVALID_OPTION_VALUE;
		}
		mLoginTimeout = value;
		return IxtetorWifiRoaming.IXTETOR_OK;
	}

	/**
	 * Applies changed log options; before moduleInit they wait for it.
	 */
	private int reconfigure() {
		if (mContext != null) {
			configureLog();
		}
		return IxtetorWifiRoaming.IXTETOR_OK;
	}

	public void notifyNetworkState(int networkType, int networkAvailableType, boolean enableBroadcast) {
		// Only logs the values; enableBroadcast is not used.
		ACNLog.d(TAG, "network state: type " + networkType + ", available " + networkAvailableType);
	}

	/**
	 * @param timeout in milliseconds
	 */
	public boolean isInternetConnected(String SSID, int timeout) {
		// True only when the check returns OLINE; any other result counts as not connected.
		return ACNInternetChecker.checkInternet(SSID, false, timeout).getCheckInetResultCode() == ACNInternetChecker.Result.OLINE;
	}

	/**
	 * Checks the SDK's own modules (phone book, SDK) and installs what is newer: 0 when all is
	 * installed or nothing is newer, else ERR_FAILED.
	 */
	public int upgrade() {
		ACNUpdateManager manager = ACNUpdateManager.getInstance();
		// Clearing first means only the default modules are checked, and modules that other
		// callers registered are dropped.
		manager.clearModules();
		manager.registerDefaultModules();
		int check = manager.checkAvailableUpdate();
		// 50 means no registered module has a newer version, which counts as success.
		if (check == 50) {
			return 0;
		}
		// 51 means newer modules were found; only an update that installs all of them (0)
		// succeeds, so a partial install (1058) also gives ERR_FAILED.
		return check == 51 && manager.update() == 0 ? 0 : IxtetorWifiRoaming.ERR_FAILED;
	}

	public List<String> getRegionList() {
		return ACNPhoneBookDb.getInstance().getAllValuesOfField(ACNPhoneBookDb.PB_FIELD_COUNTRY_NAME);
	}

	public List<String> getOperatorList() {
		return ACNPhoneBookDb.getInstance().getAllValuesOfField(ACNPhoneBookDb.PB_FIELD_OP_NAME);
	}

	public List<String> getSupportedSSID() {
		return ACNPhoneBookDb.getInstance().getAllValuesOfField(ACNPhoneBookDb.PB_FIELD_SSID);
	}

	public List<IxtetorHotspotInfo> getHotspotInfoByOperatorName(String operatorName) {
		return toHotspotInfos(ACNPhoneBookDb.getInstance().getRecords(ACNPhoneBookDb.PB_FIELD_OP_NAME, operatorName));
	}

	public List<IxtetorHotspotInfo> getHotspotInfoByRegionName(String regionName) {
		return toHotspotInfos(ACNPhoneBookDb.getInstance().getRecords(ACNPhoneBookDb.PB_FIELD_COUNTRY_NAME, regionName));
	}

	public int configPEAP(String ssid, String userName, String password) {
		// Needs mContext, so it only works between moduleInit and moduleRelease.
		boolean ok = new ACNEapAuth(mContext).connectAndAuth(ssid, userName, password);
		return ok ? IxtetorWifiRoaming.IXTETOR_OK : IxtetorWifiRoaming.ERR_EAP_FAILED;
	}

	public void uploadQoS() {
		ACNQoSRecordManager.getInstance().startUploadQos();
	}
}
