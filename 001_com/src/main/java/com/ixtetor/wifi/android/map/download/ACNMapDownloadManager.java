/*
 * Builds the list of map downloads the server offers, merges in the state of local and queued
 * downloads, and deletes a download's data. loadData replaces both shared lists, copies local
 * status onto matching server entries, marks entries that have a queued downloader as PAUSED,
 * removes local records the server no longer lists, then sets country names and sorts. The delete
 * methods remove the local database row, the database scope, the file and the download-queue
 * entry. The search-key check decides whether the hotspot search cache must be cleared after a
 * delete.
 */
package com.ixtetor.wifi.android.map.download;

import com.ixtetor.wifi.android.common.ACNStorageManager;
import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.map.data.ACNDownloadInfo;
import com.ixtetor.wifi.android.map.data.DownloadComparator;
import com.ixtetor.wifi.android.map.data.DownloadType;
import com.ixtetor.wifi.android.map.search.ACNHotspotInfoManager;
import com.ixtetor.wifi.android.utils.PhoneBookUtils;
import com.ixtetor.wifi.download.DownloadManager;
import com.ixtetor.wifi.download.Downloader;
import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.ACNUtility;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ACNMapDownloadManager {

	private static final String TAG = ACNMapDownloadManager.class
			.getSimpleName();

	/**
	 * Created lazily by getInstance, with a second null check under the class lock so two threads
	 * cannot both construct it.
	 */
	static ACNMapDownloadManager instance;

	/**
	 * Both lists are replaced, not refilled, on every loadData call, so any reference a caller
	 * holds to an older list stops reflecting later loads.
	 */
	public List<ACNDownloadInfo> listLocalDownload = new ArrayList<ACNDownloadInfo>();
	public List<ACNDownloadInfo> listDownloadAvailable = new ArrayList<ACNDownloadInfo>();
	private ACNDownloadInfo downloadInfo;

	/**
	 * The setting goes to the shared DownloadManager instance, so it is applied again each time
	 * this class is constructed.
	 */
	public ACNMapDownloadManager() {
		// one connection per download
		DownloadManager.getInstance().SetNumConnPerDownload(1);
	}

	public static ACNMapDownloadManager getInstance() {
		if (instance == null) {
			synchronized (ACNMapDownloadManager.class) {
				if (instance == null) {
					instance = new ACNMapDownloadManager();
				}
			}
		}
		return instance;
	}

	/**
	 * The order matters: downloaded status is merged first, then paused status, so an entry that
	 * is both locally stored and still queued ends as PAUSED. Returns null when the server list is
	 * null, and an empty list is returned unsorted.
	 */
	public List<ACNDownloadInfo> loadData() {
		listDownloadAvailable = IxtetorWifiApplication.getApplication()
				.getServerDownloadManagerClass().getServerDownloadList();

		listLocalDownload = IxtetorWifiApplication.getApplication()
				.getLocalDownloadManagerClass().getLocalDownloadList();

		if (listDownloadAvailable != null) {
			updateAvailableStatusByDownloaded();
			updateAvailableStatusByPaused();
		}

		DownloadComparator comparator = new DownloadComparator();
		if (listDownloadAvailable != null && listDownloadAvailable.size() > 0) {
			boolean existFlag = PhoneBookUtils
					.isCountriesTableExistsForPhonebook();
			// When the countries table exists, names come from the phonebook in the current
			// language; otherwise they come from the server download manager.
			if (existFlag) {
				comparatorLocal(comparator);
			} else {
				comparatorEn(comparator);
			}
		}
		return listDownloadAvailable;
	}

	/**
	 * The sort runs while the entries carry English country names, and the local-language names
	 * are written only afterwards. Whatever the comparator reads during the sort is therefore
	 * English, and the local names do not change the order.
	 */
	public void comparatorLocal(DownloadComparator comparator) {
		code2enName();
		Collections.sort(listDownloadAvailable, comparator);
		code2localName();
	}

	public void comparatorEn(DownloadComparator comparator) {
		code2name();
		Collections.sort(listDownloadAvailable, comparator);
	}

	/**
	 * Update the status of downloaded download info
	 */
	private void updateAvailableStatusByDownloaded() {
		// A newer server version marks the local entry UPDATE before it is copied onto the server
		// list. A plain match copies the local status unchanged. A local entry with no server
		// counterpart has its record, its database scope and its file deleted.
		for (ACNDownloadInfo info : listLocalDownload) {
			ACNDownloadInfo downloadInfoUpdate = IxtetorWifiApplication
					.getApplication().getServerDownloadManagerClass()
					.isLocalUpdate(info);

			if (downloadInfoUpdate != null) {
				// update
				info.setStatus(DownloadType.UPDATE.name());
				updateAvailableStatus(info);
			} else {
				// check if local exist
				ACNDownloadInfo downloadInfoExist = IxtetorWifiApplication
						.getApplication().getServerDownloadManagerClass()
						.isLocalExist(info);
				if (downloadInfoExist != null) {
					updateAvailableStatus(info);
				} else {
					// delete extra old data
					downloadInfo = info;
					deleteLocalRecord(downloadInfo);
				}
			}
		}
	}

	/**
	 * Matches on both country and city and copies the local path, size, version, time and status
	 * onto every server entry that matches, not only the first.
	 */
	private void updateAvailableStatus(ACNDownloadInfo downloadInfo) {
		for (ACNDownloadInfo info : listDownloadAvailable) {
			if (downloadInfo.getCountry().equals(info.getCountry())
					&& downloadInfo.getCity().equals(info.getCity())) {
				info.setLocalPath(downloadInfo.getLocalPath());
				info.setLocalSize(downloadInfo.getLocalSize());
				info.setLocalVersion(downloadInfo.getLocalVersion());
				info.setLocalTime(downloadInfo.getLocalTime());
				info.setStatus(downloadInfo.getStatus());
			}
		}
	}

	/**
	 * Update the status of paused download info
	 */
	private void updateAvailableStatusByPaused() {
		for (ACNDownloadInfo info : listDownloadAvailable) {
			updateProgress(info);
		}
	}

	/**
	 * Any downloader queued for the entry's server URL counts as paused, whatever it is doing now.
	 * Progress is truncated to an int, so 42.9 becomes 42. A malformed URL is logged and the entry
	 * is left unchanged.
	 */
	private void updateProgress(ACNDownloadInfo info) {
		try {
			String serverPath = info.getServerPath();
			if (!ACNUtility.isStringEmptyOrNull(serverPath)) {
				Downloader downloader = DownloadManager.getInstance()
						.getDownloadByUrl(new URL(serverPath));
				if (downloader != null) {
					int progress = (int) downloader.getProgress();
					info.setProgressRate(progress);
					info.setStatus(DownloadType.PAUSED.name());
				}
			}
		} catch (MalformedURLException e) {
			ACNLog.e(TAG, e);
		}
	}

	/**
	 * Country names come from the server download manager. In this method and the two below, the
	 * city name is simply the city code.
	 */
	private void code2name() {
		for (ACNDownloadInfo info : listDownloadAvailable) {
			String countryCode = info.getCountry();
			String countryName = IxtetorWifiApplication.getApplication()
					.getServerDownloadManagerClass()
					.countryCode2CountryName(countryCode);
			info.setCountryName(countryName);

			String cityCode = info.getCity();
			String cityName = cityCode;
			info.setCityName(cityName);
		}
	}

	private void code2enName() {
		for (ACNDownloadInfo info : listDownloadAvailable) {
			String countryCode = info.getCountry();
			String countryName = PhoneBookUtils.getInstance().getCountryName(
					countryCode, "en");
			info.setCountryName(countryName);

			String cityCode = info.getCity();
			String cityName = cityCode;
			info.setCityName(cityName);
		}
	}

	private void code2localName() {
		// The language code is looked up once, before the loop, and used for every entry.
		String languageName = IxtetorWifiApplication.getApplication()
				.getPhoneBookUtilsClass().getLanguageCodeForCurrentLanguage();
		for (ACNDownloadInfo info : listDownloadAvailable) {
			String countryCode = info.getCountry();
			String countryName = PhoneBookUtils.getInstance().getCountryName(
					countryCode, languageName);
			info.setCountryName(countryName);

			String cityCode = info.getCity();
			String cityName = cityCode;
			info.setCityName(cityName);
		}
	}

	/**
	 * The delete goes through the application's map download manager, and the search cache is
	 * cleared only when the last search covered the deleted country and city.
	 */
	public void deleteFromDownloaded(ACNDownloadInfo info) {
		IxtetorWifiApplication.getApplication().getMapDownloadManagerClass()
				.deleteLocalRecord(info);

		if (IxtetorWifiApplication.getApplication().getMapDownloadManagerClass()
				.isCleanSearchKey(info)) {
			ACNHotspotInfoManager.getInstance().clearSearchCache();
		}
	}

	/**
	 * Does nothing when the server path is empty or no downloader is queued for that URL.
	 */
	public void deleteFromDownloadQueue(ACNDownloadInfo info) {
		try {
			String serverPath = info.getServerPath();
			if (!ACNUtility.isStringEmptyOrNull(serverPath)) {
				Downloader downloader = DownloadManager.getInstance()
						.getDownloadByUrl(new URL(serverPath));
				if (downloader != null) {
					DownloadManager.getInstance().removeDownload(downloader);
				}
			}
		} catch (MalformedURLException e) {
			ACNLog.e(TAG, e);
		}
	}

	/**
	 * The database scope name is "<country>-<city>.dat", for example DE-BERLIN.dat for country DE
	 * and city BERLIN. The row is deleted first, then the scope, then the file.
	 */
	public void deleteLocalRecord(ACNDownloadInfo info) {
		IxtetorWifiApplication.getApplication()
				.getLocalDownloadManagerClass()
				.deleteDownloadedByCountryCity(info.getCountry(),
						info.getCity());

		String country = info.getCountry();
		String city = info.getCity();
		String databaseName = country + "-" + city + ".dat";
		IxtetorWifiApplication.getApplication().getLocalDownloadManagerClass()
				.deleteDatabaseScope(databaseName);

		String localPath = info.getLocalPath();
		deleteFile(localPath);
	}

	/**
	 * An empty or null path is ignored. The path is resolved through the storage manager, and the
	 * result of delete is not checked.
	 */
	public void deleteFile(String localPath) {
		if (!ACNUtility.isStringEmptyOrNull(localPath)) {
			File file = ACNStorageManager.getInstance().getHotspotFile(localPath);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * The last search value is split on the backspace character and must have at least three
	 * fields: index 1 is the country code and index 2 the city code. A CITY_ALL entry matches any
	 * city of that country. A CITY_OTHERS entry matches when the selected city is in that
	 * country's others list. Any other entry needs an exact city match.
	 */
	public boolean isCleanSearchKey(ACNDownloadInfo info) {
		boolean isClean = false;
		String lastSearchValue = ACNHotspotInfoManager.getInstance()
				.getLastSearchValue();
		if (!ACNUtility.isStringEmptyOrNull(lastSearchValue)) {
			String[] key = lastSearchValue.split("\b");
			String countryCodeSelected = key[1];
			String cityCodeSelected = key[2];

			if (info.getCountry().equals(countryCodeSelected)) {
				if (ACNLocalDownloadManager.CITY_ALL.equals(info.getCity())) {
					isClean = true;
				} else if (ACNLocalDownloadManager.CITY_OTHERS.equals(info.getCity())) {
					List<String> otherCityList = IxtetorWifiApplication
							.getApplication().getServerDownloadManagerClass()
							.getCityOthersList(info.getCountry());
					for (String city : otherCityList) {
						if (city.equals(cityCodeSelected)) {
							// Returns as soon as one city in the others list matches, without
							// scanning the rest.
							return true;
						}
					}
				} else {
					if (info.getCity().equals(cityCodeSelected)) {
						isClean = true;
					}
				}
			}
		}
		return isClean;
	}

}
