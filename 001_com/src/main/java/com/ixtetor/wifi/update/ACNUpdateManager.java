/*
 * Keeps the registered modules current through two calls made in order.
 * checkAvailableUpdateModules reads each module's installed info, posts the request, parses the
 * reply, and records each newer module in mFound together with the module that installs it. update
 * then installs every entry in mFound through install and download, and clears it afterwards. Both
 * methods are synchronized on the singleton, so a check and an install never overlap. mFound is
 * the only state they share, so update without a check before it has nothing to do.
 */
package com.ixtetor.wifi.update;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.ixtetor.wifi.common.ACNAppProfile;
import com.ixtetor.wifi.config.ACNModules;
import com.ixtetor.wifi.database.ACNConfigDb;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.ACNUtility;
import com.ixtetor.wifi.utility.FileHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Keeps the registered modules current from the update server at ACNAppProfile.getUpdateURL().
 * <p>
 * The check POSTs (text/xml) an {@code <updateRequest>} holding the ACNUpdateGeneralInfo fields
 * ({@code <CID>}, {@code <DID>}, {@code <OS>}, {@code <OSVersion>}, {@code <Service>},
 * {@code <lastUpdateDatetime>}) and one {@code <module>} with {@code <name>} and {@code <version>}
 * per registered module. The reply is an {@code <updateResponse>} with {@code <responseCode>} (0 ok),
 * {@code <replyMessage>} and, in {@code <updatePackagesInfo>}, one {@code <moduleUpdateInfo>} per
 * newer module: {@code <moduleName>}, {@code <newVersion>}, {@code <updateWay>} (REPLACE|REDIRECT),
 * {@code <updateChecksum>} (MD5 hex of the file), {@code <downloadURL>}, {@code <restart>},
 * {@code <releaseNote>}.
 * <p>
 * Progress goes out as local broadcasts com.ixtetor.wifi.roaming.action.*, which ACNService listens
 * for.
 */
public class ACNUpdateManager {
	private static final String TAG = ACNUpdateManager.class.getSimpleName();

	private static final String ACTION = "com.ixtetor.wifi.roaming.action.";
	private static final String EXTRA = "com.ixtetor.wifi.roaming.extra.";
	private static final int TIMEOUT_MS = 30000;

	private static ACNUpdateManager instance;

	/**
	 * Registration order is also the order of the modules in the request.
	 */
	private final List<ACNUpdateableModule> mModules = new ArrayList<ACNUpdateableModule>();
	/** What the last check found, each with the module that installs it. */
	private final Map<ACNModuleUpdateInfo, ACNUpdateableModule> mFound = new LinkedHashMap<ACNModuleUpdateInfo, ACNUpdateableModule>();

	private ACNUpdateManager() {
	}

	public static ACNUpdateManager getInstance() {
		if (instance == null) {
			synchronized (ACNUpdateManager.class) {
				if (instance == null) {
					instance = new ACNUpdateManager();
				}
			}
		}
		return instance;
	}

	/**
	 * @return true when no check was made yet, or the last one is at least hours:minutes ago
	 */
	public boolean isAllowedUpgrade(int hours, int minutes) {
		String lastCheck = ACNModules.getInstance().getLastCheckUpdateTime();
		if (TextUtils.isEmpty(lastCheck)) {
			return true;
		}
		long lastTime = ACNUtility.toDateLong(lastCheck);
		// A time that cannot be parsed (negative) allows an upgrade. Example: hours 24 and minutes
		// 30 require 88,200,000 ms to have passed.
		return lastTime < 0 || System.currentTimeMillis() - lastTime >= (hours * 60L + minutes) * 60000L;
	}

	public synchronized void clearModules() {
		mModules.clear();
		// Also drops earlier findings, so update after this returns 1052 until a new check runs.
		mFound.clear();
	}

	/** The SDK's own modules: the phone book and the SDK. */
	public synchronized void registerDefaultModules() {
		registerUpdateModule(new ACNPhoneBookUpdateWrapper());
		registerUpdateModule(new ACNRoamingJarUpdateWrapper());
	}

	public synchronized void registerUpdateModule(ACNUpdateableModule module) {
		mModules.add(module);
	}

	/**
	 * Asks the update server which registered modules have a newer version; update() installs them.
	 *
	 * @return the newer modules, empty if none
	 */
	public synchronized ACNModuleUpdateInfo[] checkAvailableUpdateModules()
			throws ACNOperationException, IOException, ParserConfigurationException {
		broadcast(new Intent(ACTION + "START_TO_CHECK_UPDATE"));
		// Cleared before the server is asked, so a check that fails leaves nothing for update to
		// install.
		mFound.clear();
		boolean checked = false;
		try {
			Map<String, ACNModuleInfo> installed = new LinkedHashMap<String, ACNModuleInfo>();
			Map<String, ACNUpdateableModule> modules = new HashMap<String, ACNUpdateableModule>();
			for (ACNUpdateableModule module : mModules) {
				ACNModuleInfo info = module.getModuleInfo();
				// When two modules report the same name, the later one replaces the earlier in
				// both maps.
				installed.put(info.getName(), info);
				modules.put(info.getName(), module);
			}
			ACNUpdateResponse response = parseResponse(post(ACNAppProfile.getUpdateURL(), request(installed.values())));
			// A non-zero code throws, and the finally block then sends CHECK_UPDATE_FAILED.
			if (response.getResponseCode() != 0) {
				throw new ACNOperationException("update server: " + response.getResponseCode() + " " + response.getReplyMessage());
			}

			HashMap<String, String> found = new HashMap<String, String>();
			for (ACNModuleUpdateInfo info : response.getUpdatePackagesInfo()) {
				ACNModuleInfo local = installed.get(info.getModuleName());
				if (local == null) {
					ACNLog.w(TAG, "not a registered module: " + info.getModuleName());
					continue;
				}
				info.setOldVersion(local.getVersion());
				info.setTargetFilePath(local.getPath());
				// Example: a target /x/pb.db gets the backup /x/pb.db.bak and, for REPLACE, the
				// download path /x/pb.db.download.
				info.setBackupFilePath(local.getPath() + ".bak");
				// REDIRECT hands the download URL to another app; REPLACE downloads next to the target
				info.setUpdateFilePath("REDIRECT".equalsIgnoreCase(info.getUpdateWay())
						? info.getDownloadURL() : local.getPath() + ".download");
				mFound.put(info, modules.get(info.getModuleName()));
				found.put(info.getModuleName(), info.getNewVersion());
			}
			// Saved only after a reply that parsed and had code 0, so isAllowedUpgrade counts only
			// successful checks.
			ACNModules.getInstance().setLastCheckUpdateTime(ACNUtility.getCurrentTime());
			checked = true;

			if (found.isEmpty()) {
				broadcast(new Intent(ACTION + "NO_UPDATE_FOUND"));
			} else {
				// The extra maps each module name to its new version.
				broadcast(new Intent(ACTION + "UPDATE_FOUND").putExtra(EXTRA + "UPDATE_MODULES_INFO", found));
			}
			return mFound.keySet().toArray(new ACNModuleUpdateInfo[mFound.size()]);
		} finally {
			if (!checked) {
				mFound.clear();
				broadcast(new Intent(ACTION + "CHECK_UPDATE_FAILED"));
			}
		}
	}

	/**
	 * @return 51 when a registered module has a newer version, 50 when none has, else an error
	 */
	public int checkAvailableUpdate() {
		try {
			// Every exception, checked or not, becomes ERR_FAILED here.
			return checkAvailableUpdateModules().length > 0 ? 51 : 50;
		} catch (Exception e) {
			ACNLog.e(TAG, "check update failed: " + e);
			return IxtetorWifiRoaming.ERR_FAILED;
		}
	}

	/**
	 * Installs what the last check found: download, MD5 check, backup, update, and revert when the
	 * update fails.
	 *
	 * @return 0 all installed, 1052 nothing to update, 1058 some installed, else none installed
	 */
	public synchronized int update() {
		if (mFound.isEmpty()) {
			// 1052 also comes back for a second update after the first, because update clears
			// mFound.
			return 1052;
		}
		int installed = 0;
		int failed = 0;
		for (Map.Entry<ACNModuleUpdateInfo, ACNUpdateableModule> entry : mFound.entrySet()) {
			if (install(entry.getValue(), entry.getKey())) {
				installed++;
			} else {
				failed++;
			}
		}
		// Cleared even when some installs failed, so a retry needs a new check.
		mFound.clear();

		if (installed > 0) {
			ACNModules.getInstance().setLastUpdateTime(ACNUtility.getCurrentTime());
			broadcast(new Intent(ACTION + "UPDATE_SUCCESS"));
		}
		if (failed == 0) {
			return 0;
		}
		// Example: two found, one installed and one failed gives 1058; none installed gives
		// ERR_FAILED.
		return installed > 0 ? 1058 : IxtetorWifiRoaming.ERR_FAILED;
	}

	private boolean install(ACNUpdateableModule module, ACNModuleUpdateInfo info) {
		// Only REPLACE downloads a file; for REDIRECT the update path holds the URL itself. A
		// failed download deletes whatever part of the file was written.
		if ("REPLACE".equalsIgnoreCase(info.getUpdateWay()) && !download(info)) {
			FileHelper.deleteFile(info.getUpdateFilePath());
			broadcast(moduleIntent("DOWNLOAD_UPDATE_FAILED", info));
			return false;
		}
		boolean installed = false;
		// Without a backup the module is never updated, and any partial backup is deleted.
		if (!module.backup(info)) {
			ACNLog.e(TAG, "no backup of " + info.getTargetFilePath() + ", not updating " + info.getModuleName());
			FileHelper.deleteFile(info.getBackupFilePath());
		} else if (module.update(info) == 101) {
			if (!module.revert(info)) {
				ACNLog.e(TAG, "revert of " + info.getModuleName() + " failed, backup kept: " + info.getBackupFilePath());
			}
		} else {
			installed = true;
			// The backup is only removed after a successful update.
			FileHelper.deleteFile(info.getBackupFilePath());
		}
		if (!installed) {
			// Only a failure deletes the update file here; after success this method leaves it in
			// place.
			FileHelper.deleteFile(info.getUpdateFilePath());
			broadcast(moduleIntent("UPDATE_FAILED", info));
		}
		return installed;
	}

	/** Downloads the module file to its update path; true when its MD5 is the announced checksum. */
	private boolean download(ACNModuleUpdateInfo info) {
		try {
			HttpURLConnection connection = open(info.getDownloadURL());
			try {
				// Only 200 is accepted; the connection is disconnected on every path by the
				// finally block.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					ACNLog.e(TAG, "download " + info.getDownloadURL() + ": HTTP " + connection.getResponseCode());
					return false;
				}
				InputStream in = connection.getInputStream();
				try {
					FileHelper.copy(in, new File(info.getUpdateFilePath()));
				} finally {
					in.close();
				}
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			ACNLog.e(TAG, "download " + info.getDownloadURL() + ": " + e);
			return false;
		}
		String md5 = ACNUtility.getMd5HexFromFile(info.getUpdateFilePath());
		// Compared without regard to case. A missing checksum in the reply never matches, so the
		// download counts as failed.
		if (md5 == null || !md5.equalsIgnoreCase(info.getUpdateChecksum())) {
			ACNLog.e(TAG, "checksum of " + info.getModuleName() + " is " + md5 + ", not " + info.getUpdateChecksum());
			return false;
		}
		return true;
	}

	private String request(Iterable<ACNModuleInfo> modules) {
		Context context = IxtetorWifiRoaming.sharedInstance().getContext();
		ACNUpdateGeneralInfo general = new ACNUpdateGeneralInfo();
		// Null values become empty elements through element.
		general.setCID(ACNConfigDb.getInstance().getValueForKey("CustomerID"));
		general.setDID(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		general.setOS("Android");
		general.setOSVersion(Build.VERSION.RELEASE);
		general.setService(context.getPackageName());
		general.setLastUpdateTime(ACNModules.getInstance().getLastUpdateTime());

		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<updateRequest>");
		element(xml, "CID", general.getCID());
		element(xml, "DID", general.getDID());
		element(xml, "OS", general.getOS());
		element(xml, "OSVersion", general.getOSVersion());
		element(xml, "Service", general.getService());
		element(xml, "lastUpdateDatetime", general.getLastUpdateTime());
		for (ACNModuleInfo module : modules) {
			xml.append("<module>");
			element(xml, "name", module.getName());
			element(xml, "version", module.getVersion());
			xml.append("</module>");
		}
		return xml.append("</updateRequest>").toString();
	}

	private static void element(StringBuilder xml, String name, String value) {
		// htmlEncode escapes the markup characters, so a value cannot break the request XML.
		xml.append('<').append(name).append('>').append(value == null ? "" : TextUtils.htmlEncode(value))
				.append("</").append(name).append('>');
	}

	private Document post(String url, String body) throws IOException, ParserConfigurationException, ACNOperationException {
		if (TextUtils.isEmpty(url)) {
			throw new ACNOperationException("no update URL");
		}
		HttpURLConnection connection = open(url);
		try {
			byte[] bytes = body.getBytes("UTF-8");
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			// The length is the UTF-8 byte count, not the character count, so non-ASCII values are
			// not cut off.
			connection.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = connection.getOutputStream();
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("update server: HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			try {
				DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				builder.setEntityResolver(new EntityResolver() {
					@Override
					public InputSource resolveEntity(String publicId, String systemId) {
						// external entities and DTDs are never loaded
						return new InputSource(new StringReader(""));
					}
				});
				return builder.parse(in);
			} catch (SAXException e) {
				throw new ACNOperationException("update server reply is not XML: " + e.getMessage());
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	private static ACNUpdateResponse parseResponse(Document document) throws ACNOperationException {
		Element root = document.getDocumentElement();
		ACNUpdateResponse response = new ACNUpdateResponse();
		try {
			// A missing responseCode gives parseInt(null), which throws NumberFormatException and
			// becomes ACNOperationException.
			response.setResponseCode(Integer.parseInt(text(root, "responseCode")));
		} catch (NumberFormatException e) {
			throw new ACNOperationException("update server reply has no responseCode");
		}
		response.setReplyMessage(text(root, "replyMessage"));

		List<ACNModuleUpdateInfo> packages = new ArrayList<ACNModuleUpdateInfo>();
		// getElementsByTagName searches all descendants, so moduleUpdateInfo elements count
		// wherever they sit, not only inside updatePackagesInfo.
		NodeList nodes = root.getElementsByTagName("moduleUpdateInfo");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element node = (Element) nodes.item(i);
			ACNModuleUpdateInfo info = new ACNModuleUpdateInfo();
			info.setModuleName(text(node, "moduleName"));
			info.setNewVersion(text(node, "newVersion"));
			info.setUpdateWay(text(node, "updateWay"));
			info.setUpdateChecksum(text(node, "updateChecksum"));
			info.setDownloadURL(text(node, "downloadURL"));
			// Boolean.parseBoolean is true only for "true" in any case; a missing element gives
			// false.
			info.setRestart(Boolean.parseBoolean(text(node, "restart")));
			info.setReleaseNote(text(node, "releaseNote"));
			packages.add(info);
		}
		response.setUpdatePackagesInfo(packages);
		return response;
	}

	/** Text of the first element of that name under parent, or null. */
	private static String text(Element parent, String name) {
		NodeList nodes = parent.getElementsByTagName(name);
		// Because descendants are searched, a nested element of the same name can be the one
		// returned. The text is trimmed.
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT_MS);
		connection.setReadTimeout(TIMEOUT_MS);
		// Caches are off, so every check and download goes to the server.
		connection.setUseCaches(false);
		return connection;
	}

	private static Intent moduleIntent(String action, ACNModuleUpdateInfo info) {
		return new Intent(ACTION + action).putExtra(EXTRA + "MODULE_NAME", info.getModuleName())
				.putExtra(EXTRA + "MODULE_VERSION", info.getNewVersion());
	}

	private static void broadcast(Intent intent) {
		// Needs the Context held by IxtetorWifiRoaming, so broadcasts fail before it has one.
		LocalBroadcastManager.getInstance(IxtetorWifiRoaming.sharedInstance().getContext()).sendBroadcast(intent);
	}
}
