/*
 * Backs an expandable list of downloadable hotspot maps: each group is a country with a badge
 * counting pending updates, and each child row is a city map whose status string picks a layout
 * and an action icon. Tapping the icon checks the active network, may ask for confirmation on
 * mobile data, then starts, pauses, resumes or offers to delete the download according to that
 * status. Rows are tied to their data and view holders through a "country-city" key read back from
 * the row's text views, and download progress arrives through Observer callbacks posted to the UI
 * thread. When a download completes, the file's MD5 is checked and the local record is saved or
 * removed on a background task.
 */
package com.ixtetor.wifi.android.map.download;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtetor.wifi.android.common.ACNStorageManager;
import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.map.data.ACNDatabaseScopeInfo;
import com.ixtetor.wifi.android.map.data.ACNDownloadInfo;
import com.ixtetor.wifi.android.map.data.DownloadManagerGroupInfo;
import com.ixtetor.wifi.android.map.data.DownloadType;
import com.ixtetor.wifi.android.map.search.ACNHotspotInfoManager;
import com.ixtetor.wifi.android.utils.DialogUtils;
import com.ixtetor.wifi.android.utils.DisplayUtils;
import com.ixtetor.wifi.android.utils.PhoneBookUtils;
import com.ixtetor.wifi.database.ACNConfigDb;
import com.ixtetor.wifi.download.DownloadManager;
import com.ixtetor.wifi.download.Downloader;
import com.ixtetor.wifi.lib.R;
import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.ACNUtility;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class ACNMapDownloadManagerAdapter extends BaseExpandableListAdapter {

	protected static final String TAG = ACNMapDownloadManagerAdapter.class
			.getSimpleName();
	private List<DownloadManagerGroupInfo> groupList;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Group holders by group position, filled in getGroupView and read by subtractUpdateNum; an
	 * entry exists only for groups that have already been drawn.
	 */
	private Map<Integer, Object> groupViewMap = new HashMap<Integer, Object>();
	/**
	 * Maps each row's download icon to the holder that owns it, so the shared click listener can
	 * find the row from the clicked view; since holders are reused together with their views, each
	 * icon keeps a single entry.
	 */
	private Map<ImageView, Object> iconChildViewMap = new HashMap<ImageView, Object>();
	/**
	 * Row data by "country-city" key, for example "France-Paris"; rebinding a row with the same
	 * names replaces the entry.
	 */
	private Map<String, Object> keyChildInfoMap = new HashMap<String, Object>();
	/**
	 * Holder last bound to each key; a recycled holder may since show another row, which
	 * updateStatus checks before drawing into it.
	 */
	private Map<String, Object> keyChildViewMap = new HashMap<String, Object>();
	/**
	 * Observers attached by startDownload, by key; an entry is dropped once that download's
	 * completion is handled, and continueDownload uses its presence to avoid attaching a second
	 * observer.
	 */
	private Map<String, Object> keyObserverMap = new HashMap<String, Object>();
	/**
	 * Created on the thread that builds the adapter, so runnables posted here run on that thread's
	 * looper, where view updates from download callbacks are applied.
	 */
	private Handler uiHandler = new Handler();
	/**
	 * These three are looked up again on each click in checkNetwork and only held in fields.
	 */
	ConnectivityManager connectivityManager;
	NetworkInfo activeNetInfo;
    TelephonyManager telManager;
	public ACNMapDownloadManagerAdapter(Context context,
			List<DownloadManagerGroupInfo> groupList) {
		this.mContext = context;
		this.groupList = groupList;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Reuses convertView and its tagged holder when given, otherwise inflates a group row; the
	 * arrow drawable follows isExpanded, and the holder is recorded by position for later badge
	 * changes.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view_group = convertView;
		GroupViewHolder groupViewHolder = null;
		if (view_group == null) {
			groupViewHolder = new GroupViewHolder();
			view_group = mInflater.inflate(R.layout.map_manager_group, null);
			groupViewHolder = loadGroupWidget(groupViewHolder, view_group);
			view_group.setTag(groupViewHolder);
		} else {
			groupViewHolder = (GroupViewHolder) view_group.getTag();
		}
		if (isExpanded) {
			groupViewHolder.symbol
					.setBackgroundResource(R.drawable.btn_map_directory_expand);
		} else {
			groupViewHolder.symbol
					.setBackgroundResource(R.drawable.btn_map_directory_closed);
		}
		DownloadManagerGroupInfo groupInfo = (DownloadManagerGroupInfo) getGroup(groupPosition);
		setGroupView(groupViewHolder, groupInfo);
		groupViewMap.put(groupPosition, groupViewHolder);
		return view_group;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	private GroupViewHolder loadGroupWidget(GroupViewHolder holder, View view) {
		holder.title = (TextView) view.findViewById(R.id.title);
		holder.updateNum = (TextView) view.findViewById(R.id.update_num);
		holder.symbol = (ImageView) view.findViewById(R.id.symbol);
		return holder;
	}

	/**
	 * Shows the update badge only for a positive count; INVISIBLE rather than GONE keeps the
	 * badge's space in the layout when the count is zero or less.
	 */
	private void setGroupView(GroupViewHolder holder,
			DownloadManagerGroupInfo groupInfo) {
		holder.title.setText(groupInfo.getCountry());
		int num = groupInfo.getUpdateNum();
		if (num > 0) {
			holder.updateNum.setVisibility(View.VISIBLE);
			holder.updateNum.setText(String.valueOf(num));
		} else {
			holder.updateNum.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Binds a city row. setChildView must run before the key is built, because the key is read
	 * back from the country and city text views it fills; the maps are updated before
	 * loadDownloadedData, which looks the row data up by that same key.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view_child = convertView;
		ChildViewHolder childViewHolder = null;
		if (view_child == null) {
			childViewHolder = new ChildViewHolder();
			view_child = mInflater.inflate(R.layout.map_manager_child, null);
			childViewHolder = loadChildWidget(childViewHolder, view_child);
			view_child.setTag(childViewHolder);
		} else {
			childViewHolder = (ChildViewHolder) view_child.getTag();
		}
		ACNDownloadInfo childInfo = (ACNDownloadInfo) getChild(groupPosition,
				childPosition);
		setChildView(childViewHolder, childInfo);
		iconChildViewMap.put(childViewHolder.downloadIcon, childViewHolder);
		String key = childViewHolder.countryTextView.getText() + "-"
				+ childViewHolder.cityTextView.getText();
		keyChildInfoMap.put(key, childInfo);
		keyChildViewMap.put(key, childViewHolder);

		// Brings the freshly bound row in line with any download DownloadManager already holds for
		// this row's URL.
		loadDownloadedData(childViewHolder);
		childViewHolder.downloadIcon.setOnClickListener(downloadListener);
		return view_child;
	}

	/**
	 * Ids are the positions themselves, which hasStableIds reports as stable.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groupList.get(groupPosition).getChildList().get(childPosition);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groupList.get(groupPosition).getChildList().size();
	}

	/**
	 * Looks the row data up by key and, if it has a server path and DownloadManager holds a
	 * downloader for that URL, mirrors its state: at 100 the completion is processed here and the
	 * observer entry dropped, otherwise the bar and percentage show the progress. Rows without a
	 * server path, or with no matching downloader, keep what setChildView drew. A malformed server
	 * URL is only logged.
	 */
	private void loadDownloadedData(ChildViewHolder holder) {

		try {
			String key = holder.countryTextView.getText() + "-"
					+ holder.cityTextView.getText();
			ACNDownloadInfo childInfo = (ACNDownloadInfo) keyChildInfoMap.get(key);
			String downloadedServerPath = childInfo.getServerPath();
			if (ACNUtility.isStringEmptyOrNull(downloadedServerPath)) {
				return;
			} else {
				// check download status from download manager
				Downloader downloader = DownloadManager.getInstance()
						.getDownloadByUrl(new URL(downloadedServerPath));
				if (downloader == null) {
				} else {
					// The cast truncates, so a progress of 99.9 shows as 99 and only a full 100
					// counts as complete.
					int progress = (int) downloader.getProgress();
					if (progress == 100) {
						saveCompleteData(childInfo, holder, downloader);
						holder.setCompleteFlag(true);
						keyObserverMap.remove(key);
					} else {
						holder.progressBar.setProgress(progress);
						holder.msgTextView.setText(progress + "%");
						holder.setCompleteFlag(false);
					}
				}
			}
		} catch (MalformedURLException e) {
			ACNLog.e(TAG, e);
		}
	}

	/**
	 * Looks every row widget up once, so rebinding a recycled row needs no further findViewById
	 * calls.
	 */
	private ChildViewHolder loadChildWidget(ChildViewHolder holder, View view) {
		holder.serverLayout = (LinearLayout) view
				.findViewById(R.id.server_layout);
		holder.localLayout = (LinearLayout) view.findViewById(R.id.local_layout);
		holder.summaryLayout = (TextView) view.findViewById(R.id.summary_layout);
		holder.countryTextView = (TextView) view.findViewById(R.id.country);
		holder.cityTextView = (TextView) view.findViewById(R.id.city);
		holder.serverSizeTextView = (TextView) view
				.findViewById(R.id.server_size);
		holder.serverVersionTextView = (TextView) view
				.findViewById(R.id.server_version);
		holder.localSizeTextView = (TextView) view.findViewById(R.id.local_size);
		holder.localVersionTextView = (TextView) view
				.findViewById(R.id.local_version);
		holder.downloadIcon = (ImageView) view.findViewById(R.id.download_icon);
		holder.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		holder.msgTextView = (TextView) view.findViewById(R.id.msg);
		holder.iconSummaryTextView = (TextView) view
				.findViewById(R.id.dwonload_icon_summary);
		return holder;
	}

	/**
	 * Formats both sizes with pattern "#.00" and both versions with formatFileVersion, picks the
	 * layout from server path and status, then fills all text and sets the bar to the stored
	 * progressRate; a paused row therefore shows its saved percentage even without a live
	 * downloader.
	 */
	private void setChildView(ChildViewHolder holder, ACNDownloadInfo childInfo) {

		String countryName = childInfo.getCountryName();
		String cityName = childInfo.getCityName();
		String serverSize = DisplayUtils.formatDataSizeAndUnit(childInfo.getServerSize(),
				"#.00");
		String serverVersion = formatFileVersion(childInfo.getServerVersion());
		String localSize = DisplayUtils.formatDataSizeAndUnit(childInfo.getLocalSize(),
				"#.00");
		String localVersion = formatFileVersion(childInfo.getLocalVersion());
		String serverPath = childInfo.getServerPath();
		String status = childInfo.getStatus();
		int progressRate = childInfo.getProgressRate();
		showLayout(holder, serverPath, status, progressRate);

		holder.countryTextView.setText(countryName);
		holder.cityTextView.setText(cityName);
		holder.serverSizeTextView.setText(serverSize);
		holder.serverVersionTextView.setText(serverVersion);
		holder.localSizeTextView.setText(localSize);
		holder.localVersionTextView.setText(localVersion);
		holder.progressBar.setProgress(progressRate);
		holder.msgTextView.setText(progressRate + "%");

	}

	/**
	 * An empty server path wins over any status and shows only the summary; otherwise the status
	 * string is matched against the DownloadType names, and a status that matches none of them
	 * leaves the widgets' visibility as the reused view had it.
	 */
	private void showLayout(ChildViewHolder holder, String serverPath,
			String status, int progressRate) {
		if (ACNUtility.isStringEmptyOrNull(serverPath)) {
			showSummaryLayout(holder);
		} else if (DownloadType.AVAILABLE.name().equals(status)) {
			showAvailableLayout(holder);
		} else if (DownloadType.DOWNLOADED.name().equals(status)) {
			showDownloadedLayout(holder);
		} else if (DownloadType.UPDATE.name().equals(status)) {
			showUpdateLayout(holder);
		} else if (DownloadType.PAUSED.name().equals(status)) {
			showPausedLayout(holder);
			holder.progressBar.setProgress(progressRate);
		} else if (DownloadType.DOWNLOADING.name().equals(status)) {
			showDownloadingLayout(holder);
		} else if (DownloadType.ERROR_DOWNLOAD.name().equals(status)) {
			showDownloadErrorLayout(holder);
		} else if (DownloadType.ERROR_MD5.name().equals(status)) {
			showMd5ErrorLayout(holder);
		}
	}

	/**
	 * Receives Observable notifications from a Downloader, which may arrive off the UI thread, and
	 * posts them to uiHandler; country and city are copied when the observer is created so the row
	 * can still be found by key after its holder is rebound.
	 */
	private class ChildViewObserver implements Observer {
		String country;
		String city;

		@Override
		public void update(Observable observable, Object data) {
			final Downloader downloader = (Downloader) observable;
			if (downloader != null) {
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						updateStatus(downloader, ChildViewObserver.this);
					}
				});
			}
		}
	}

	/**
	 * Runs on the UI thread for each posted notification. The holder stored for the key is drawn
	 * into only if it still shows the observer's country and city, since a recycled holder may now
	 * belong to another row. COMPLETE is processed once, guarded by completeFlag, because
	 * loadDownloadedData may already have handled it; ERROR marks the data ERROR_DOWNLOAD so the
	 * next tap resumes the transfer.
	 */
	private void updateStatus(Downloader downloader,
			ChildViewObserver childObserver) {
		String key = childObserver.country + "-" + childObserver.city;
		ACNDownloadInfo childInfo = (ACNDownloadInfo) keyChildInfoMap.get(key);
		ChildViewHolder holder = (ChildViewHolder) keyChildViewMap.get(key);
		if (childObserver.country
				.equals(holder.countryTextView.getText().toString())
				&& childObserver.city.equals(holder.cityTextView.getText()
						.toString())) {

			if (downloader.getState() == Downloader.DOWNLOADING) {
				int progress = (int) downloader.getProgress();
				// Progress values above 100 are ignored rather than drawn.
				if (progress <= 100) {
					holder.msgTextView.setText(progress + "%");
					holder.progressBar.setProgress(progress);
				}
			} else if (downloader.getState() == Downloader.COMPLETE) {
				if (holder.getCompleteFlag()) {
				} else {
					saveCompleteData(childInfo, holder, downloader);
					holder.setCompleteFlag(true);
					keyObserverMap.remove(key);
				}
			} else if (downloader.getState() == Downloader.ERROR) {
				ACNLog.i(TAG, "downloading error!");
				holder.msgTextView.setText(R.string.map_download_error);
				childInfo.setStatus(DownloadType.ERROR_DOWNLOAD.name());
				showDownloadErrorLayout(holder);
			}
		}
	}

	/**
	 * Not yet downloaded: the server size and version are shown and the play icon starts a
	 * download. Every layout method except showSummaryLayout re-enables the icon, which undoes the
	 * disable done by the click listener.
	 */
	private void showAvailableLayout(ChildViewHolder holder) {
		holder.localLayout.setVisibility(View.GONE);
		holder.serverLayout.setVisibility(View.VISIBLE);
		holder.summaryLayout.setVisibility(View.GONE);
		holder.downloadIcon.setVisibility(View.VISIBLE);
		holder.downloadIcon.setEnabled(true);
		holder.progressBar.setVisibility(View.GONE);
		holder.msgTextView.setVisibility(View.GONE);
		holder.iconSummaryTextView.setText("");
		holder.downloadIcon
				.setBackgroundResource(R.drawable.map_download_play);
	}

	/**
	 * A local copy exists and the server offers an update: local info is shown with the update
	 * icon and caption.
	 */
	private void showUpdateLayout(ChildViewHolder holder) {
		holder.localLayout.setVisibility(View.VISIBLE);
		holder.serverLayout.setVisibility(View.GONE);
		holder.summaryLayout.setVisibility(View.GONE);
		holder.downloadIcon.setVisibility(View.VISIBLE);
		holder.downloadIcon.setEnabled(true);
		holder.progressBar.setVisibility(View.GONE);
		holder.msgTextView.setVisibility(View.GONE);
		holder.iconSummaryTextView.setText(R.string.map_update);
		holder.downloadIcon
				.setBackgroundResource(R.drawable.map_download_update);
	}

	/**
	 * Downloaded: local info is shown with the delete icon, which downloadByStatus turns into the
	 * delete dialog.
	 */
	private void showDownloadedLayout(ChildViewHolder holder) {
		holder.localLayout.setVisibility(View.VISIBLE);
		holder.serverLayout.setVisibility(View.GONE);
		holder.summaryLayout.setVisibility(View.GONE);
		holder.downloadIcon.setEnabled(true);
		holder.downloadIcon.setVisibility(View.VISIBLE);
		holder.progressBar.setVisibility(View.GONE);
		holder.msgTextView.setVisibility(View.GONE);
		holder.iconSummaryTextView.setText(R.string.map_downloaded);
		holder.downloadIcon
				.setBackgroundResource(R.drawable.map_download_delete);
	}

	/**
	 * Paused: the progress bar and percentage are shown with the continue icon, and neither size
	 * and version block is visible.
	 */
	private void showPausedLayout(ChildViewHolder holder) {
		holder.localLayout.setVisibility(View.GONE);
		holder.serverLayout.setVisibility(View.GONE);
		holder.summaryLayout.setVisibility(View.GONE);
		holder.downloadIcon.setVisibility(View.VISIBLE);
		holder.downloadIcon.setEnabled(true);
		holder.progressBar.setVisibility(View.VISIBLE);
		holder.msgTextView.setVisibility(View.VISIBLE);
		holder.iconSummaryTextView.setText("");
		holder.downloadIcon
				.setBackgroundResource(R.drawable.map_download_continue);
	}

	/**
	 * Downloading: progress is shown with the pause icon, whose tap pauses through
	 * downloadByStatus.
	 */
	private void showDownloadingLayout(ChildViewHolder holder) {
		holder.localLayout.setVisibility(View.GONE);
		holder.serverLayout.setVisibility(View.GONE);
		holder.summaryLayout.setVisibility(View.GONE);
		holder.downloadIcon.setVisibility(View.VISIBLE);
		holder.downloadIcon.setEnabled(true);
		holder.progressBar.setVisibility(View.VISIBLE);
		holder.msgTextView.setVisibility(View.VISIBLE);
		holder.iconSummaryTextView.setText("");
		holder.downloadIcon
				.setBackgroundResource(R.drawable.map_download_pause);
	}

	/**
	 * Checksum failure: the progress and message stay visible and the play icon starts a new
	 * download, since downloadByStatus treats ERROR_MD5 like AVAILABLE.
	 */
	private void showMd5ErrorLayout(ChildViewHolder holder) {
		holder.localLayout.setVisibility(View.GONE);
		holder.serverLayout.setVisibility(View.GONE);
		holder.summaryLayout.setVisibility(View.GONE);
		holder.downloadIcon.setVisibility(View.VISIBLE);
		holder.downloadIcon.setEnabled(true);
		holder.progressBar.setVisibility(View.VISIBLE);
		holder.msgTextView.setVisibility(View.VISIBLE);
		holder.iconSummaryTextView.setText("");
		holder.downloadIcon
				.setBackgroundResource(R.drawable.map_download_play);
	}

	/**
	 * Transfer error: the same widgets as the paused layout with the continue icon, since
	 * downloadByStatus resumes ERROR_DOWNLOAD like PAUSED.
	 */
	private void showDownloadErrorLayout(ChildViewHolder holder) {
		holder.localLayout.setVisibility(View.GONE);
		holder.serverLayout.setVisibility(View.GONE);
		holder.summaryLayout.setVisibility(View.GONE);
		holder.downloadIcon.setVisibility(View.VISIBLE);
		holder.downloadIcon.setEnabled(true);
		holder.progressBar.setVisibility(View.VISIBLE);
		holder.msgTextView.setVisibility(View.VISIBLE);
		holder.iconSummaryTextView.setText("");
		holder.downloadIcon
				.setBackgroundResource(R.drawable.map_download_continue);
	}

	/**
	 * No server file: only the summary text shows and the icon is hidden, so the row offers no
	 * action; the icon's enabled state is left as it was.
	 */
	private void showSummaryLayout(ChildViewHolder holder) {
		holder.localLayout.setVisibility(View.GONE);
		holder.serverLayout.setVisibility(View.GONE);
		holder.summaryLayout.setVisibility(View.VISIBLE);
		holder.downloadIcon.setVisibility(View.GONE);
		holder.progressBar.setVisibility(View.GONE);
		holder.msgTextView.setVisibility(View.GONE);
		holder.iconSummaryTextView.setText("");
	}

	/**
	 * Shared by every row's icon. The icon is disabled before the network check so repeated taps
	 * wait; it is enabled again by the layout each action shows or by the dialogs' cancel and
	 * dismiss buttons.
	 */
	View.OnClickListener downloadListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ImageView image = (ImageView) v;
			ChildViewHolder holder = (ChildViewHolder) iconChildViewMap
					.get(image);
			String key = holder.countryTextView.getText() + "-"
					+ holder.cityTextView.getText();
			ACNDownloadInfo childInfo = (ACNDownloadInfo) keyChildInfoMap
					.get(key);
			holder.downloadIcon.setEnabled(false);
			checkNetwork(childInfo, holder, key);
		}
	};

	/**
	 * Maps the row's status to an action: AVAILABLE, UPDATE and ERROR_MD5 start a new download,
	 * DOWNLOADING pauses, PAUSED and ERROR_DOWNLOAD resume, DOWNLOADED opens the delete dialog,
	 * and any other status is only logged.
	 */
	private void downloadByStatus(ACNDownloadInfo childInfo,
			ChildViewHolder holder, String key) {
		String status = childInfo.getStatus();
		if (DownloadType.AVAILABLE.name().equals(status)
				|| DownloadType.UPDATE.name().equals(status)
				|| DownloadType.ERROR_MD5.name().equals(status)) {
			Map<String, String> params=new HashMap<String, String>();
			// The analytics country is the English name from the phonebook countries table when
			// that table exists, otherwise the displayed name; the event is logged before
			// startDownload and its timed event ended right after it.
			boolean existFlag=PhoneBookUtils.isCountriesTableExistsForPhonebook();
			if(existFlag){
				String countryNameEn = PhoneBookUtils.getInstance().getCountryName(childInfo.getCountry(), "en");
				params.put("country", countryNameEn);
			}else{
				params.put("country", childInfo.getCountryName());
			}
			params.put("city", childInfo.getCityName());
			IxtetorWifiApplication.getApplication().getFlurryUtilsClass().logEvent("Click Download Hotspot",params);
			startDownload(childInfo, holder, key);
			IxtetorWifiApplication.getApplication().getFlurryUtilsClass().endTimedEvent("Click Download Hotspot");
		} else if (DownloadType.DOWNLOADING.name().equals(status)) {
			pauseDownload(childInfo, holder);
		} else if (DownloadType.PAUSED.name().equals(status)
				|| DownloadType.ERROR_DOWNLOAD.name().equals(status)) {
			continueDownload(childInfo, holder, key);
		} else if (DownloadType.DOWNLOADED.name().equals(status)) {
			showDeleteDialog(childInfo, holder);
		} else {
			ACNLog.i(TAG, "other status");
		}
	}

	/**
	 * Resets completeFlag so a new completion will be processed, switches status and layout before
	 * creating the download into the hotspot directory, then attaches an observer keyed by the
	 * row's current names. If createDownload returns null no observer is kept, and a malformed URL
	 * is only logged after the row already shows downloading.
	 */
	private void startDownload(ACNDownloadInfo childInfo,
			ChildViewHolder holder, String key) {
		try {
			holder.setCompleteFlag(false);
			childInfo.setStatus(DownloadType.DOWNLOADING.name());
			showDownloadingLayout(holder);
			Downloader downloader = DownloadManager.getInstance()
					.createDownload(new URL(childInfo.getServerPath()),
							ACNStorageManager.getInstance().getHotspotDir()
									.toString());
			if (downloader != null) {
				ChildViewObserver observer = new ChildViewObserver();
				observer.country = holder.countryTextView.getText().toString();
				observer.city = holder.cityTextView.getText().toString();
				downloader.addObserver(observer);
				keyObserverMap.put(key, observer);
			}
		} catch (MalformedURLException e) {
			ACNLog.e(TAG, e);
		}
	}

	/**
	 * Pauses the live downloader and stores its truncated progress in progressRate, which
	 * setChildView draws on later rebinds; with no downloader for the URL nothing changes.
	 */
	private void pauseDownload(ACNDownloadInfo childInfo, ChildViewHolder holder) {
		try {
			Downloader downloader = DownloadManager.getInstance()
					.getDownloadByUrl(new URL(childInfo.getServerPath()));
			if (downloader != null) {
				downloader.pause();
				childInfo.setStatus(DownloadType.PAUSED.name());
				childInfo.setProgressRate((int) downloader.getProgress());
				showPausedLayout(holder);
			}

		} catch (MalformedURLException e) {
			ACNLog.e(TAG, e);
		}
	}

	/**
	 * Status and layout switch to downloading first. With no downloader for the URL a new download
	 * is started instead. If an observer is stored for the key it stays attached and the download
	 * is only restarted by prepareToDownload; otherwise a new observer is attached first, without
	 * being stored in keyObserverMap.
	 */
	private void continueDownload(ACNDownloadInfo childInfo,
			ChildViewHolder holder, String key) {
		try {
			childInfo.setStatus(DownloadType.DOWNLOADING.name());
			showDownloadingLayout(holder);
			Downloader downloader = DownloadManager.getInstance()
					.getDownloadByUrl(new URL(childInfo.getServerPath()));
			if (downloader == null) {
				startDownload(childInfo, holder, key);
				return;
			}
			ChildViewObserver observer = (ChildViewObserver) keyObserverMap
					.get(key);
			if (observer != null) {
				downloader.prepareToDownload();
			} else {
				ChildViewObserver newObserver = new ChildViewObserver();
				newObserver.country = holder.countryTextView.getText()
						.toString();
				newObserver.city = holder.cityTextView.getText().toString();
				downloader.addObserver(newObserver);
				downloader.prepareToDownload();
			}
		} catch (MalformedURLException e) {
			ACNLog.e(TAG, e);
		}
	}

	/**
	 * Saves the completed download's record off the UI thread; params[0] must be the
	 * ACNDownloadInfo, and the result is always null.
	 */
	private class SaveDownloadDataTask extends
			AsyncTask<Object, Object, String> {

		protected String doInBackground(Object... params) {
			ACNDownloadInfo childInfo = (ACNDownloadInfo) params[0];
			saveDownloadData(childInfo);
			return null;
		}

		protected void onPostExecute(String result) {
		}
	}

	/**
	 * Removes the failed download's file or record off the UI thread; params[0] must be the
	 * ACNDownloadInfo, and the result is always null.
	 */
	private class DeleteDownloadDataTask extends
			AsyncTask<Object, Object, String> {

		protected String doInBackground(Object... params) {
			ACNDownloadInfo childInfo = (ACNDownloadInfo) params[0];
			deleteDownloadData(childInfo);
			return null;
		}

		protected void onPostExecute(String result) {
		}
	}

	/**
	 * Prefixes 'v' and puts a dot between every pair of characters, so "123" becomes "v1.2.3" and
	 * "10" becomes "v1.0"; null gives an empty string.
	 */
	private String formatFileVersion(String serverVersion) {
		StringBuffer versionSb = new StringBuffer();
		if (serverVersion != null) {
			char[] version = serverVersion.toCharArray();
			versionSb.append('v');
			for (int i = 0; i < version.length; i++) {
				versionSb.append(version[i]);
				if (i != version.length - 1) {
					versionSb.append('.');
				}
			}
		}
		return versionSb.toString();

	}

	/**
	 * Order matters: saveLocalData sets the local path that checkMd5 reads and the local size and
	 * version that showDownloadedView draws. A matching checksum marks the row DOWNLOADED and
	 * saves its record in the background; a mismatch marks it ERROR_MD5 and deletes in the
	 * background. In both cases the downloader is then removed from DownloadManager.
	 */
	private void saveCompleteData(ACNDownloadInfo childInfo,
			ChildViewHolder holder, Downloader downloader) {

		saveLocalData(childInfo);
		showDownloadedView(holder, childInfo);
		Boolean flagMd5 = checkMd5(childInfo);
		if (flagMd5) {
			childInfo.setStatus(DownloadType.DOWNLOADED.name());
			showDownloadedLayout(holder);
			new SaveDownloadDataTask().execute(childInfo);
		} else {
			childInfo.setStatus(DownloadType.ERROR_MD5.name());
			holder.msgTextView.setText(R.string.map_download_error);
			showMd5ErrorLayout(holder);
			new DeleteDownloadDataTask().execute(childInfo);
		}
		DownloadManager.getInstance().removeDownload(downloader);
	}

	/**
	 * Runs on the task thread. A stored record with an empty country means none exists for this
	 * country and city, so a new record is added; otherwise the existing one is updated.
	 */
	private void saveDownloadData(ACNDownloadInfo info) {
		ACNDownloadInfo downloadInfo = ACNLocalDownloadManager.getInstance()
				.getDownloadInfoByCountryCity(info.getCountry(),
						info.getCity());
		if (ACNUtility.isStringEmptyOrNull(downloadInfo.getCountry())) {
			saveAvailableData(info);
		} else {
			saveUpdateData(info);
		}
	}

	/**
	 * With no stored record for this country and city only the file at localPath is deleted; with
	 * one, deleteLocalRecord is called with the row data.
	 */
	private void deleteDownloadData(ACNDownloadInfo info) {
		ACNDownloadInfo downloadInfo = ACNLocalDownloadManager.getInstance()
				.getDownloadInfoByCountryCity(info.getCountry(),
						info.getCity());
		if (ACNUtility.isStringEmptyOrNull(downloadInfo.getCountry())) {
			IxtetorWifiApplication.getApplication().getMapDownloadManagerClass().deleteFile(info.getLocalPath());
		} else {
			IxtetorWifiApplication.getApplication().getMapDownloadManagerClass().deleteLocalRecord(info);
		}
	}

	/**
	 * Adds the download record, then the database scope for the country and city when
	 * ACNHotspotInfoManager returns one.
	 */
	private void saveAvailableData(ACNDownloadInfo info) {
		IxtetorWifiApplication.getApplication().getLocalDownloadManagerClass().addDownloadRecord(info);
		ACNDatabaseScopeInfo databaseScopeInfo = ACNHotspotInfoManager
				.getInstance().getDatabaseScopeInfo(info.getCountry(),
						info.getCity());
		if (databaseScopeInfo != null) {
			IxtetorWifiApplication.getApplication().getLocalDownloadManagerClass().addDatabaseScope(
					databaseScopeInfo);
		}
	}

	/**
	 * Same steps as saveAvailableData, but updates the existing record and scope instead of adding
	 * them.
	 */
	private void saveUpdateData(ACNDownloadInfo info) {
		IxtetorWifiApplication.getApplication().getLocalDownloadManagerClass().updateDownloaded(
				info);
		ACNDatabaseScopeInfo databaseScopeInfo = ACNHotspotInfoManager
				.getInstance().getDatabaseScopeInfo(info.getCountry(),
						info.getCity());
		if (databaseScopeInfo != null) {
			IxtetorWifiApplication.getApplication().getLocalDownloadManagerClass().updateDatabaseScope(
					databaseScopeInfo);
		}
	}

	/**
	 * Copies the server size and version into the local fields, as the downloaded file is the
	 * server's file, and stamps the local time with pattern "yyyy-MM-dd HH:mm:ss" in the device's
	 * default time zone.
	 */
	private void saveLocalData(ACNDownloadInfo childInfo) {
		String serverPath = childInfo.getServerPath();
		String localPath = getLocalPath(serverPath);
		childInfo.setLocalPath(localPath);
		childInfo.setLocalSize(childInfo.getServerSize());
		childInfo.setLocalVersion(childInfo.getServerVersion());

		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		childInfo.setLocalTime(dateFormat.format(date));
	}

	/**
	 * Takes the text after the last '/' as the file name, so a server path ending in
	 * "/maps/city.zip" gives "<hotspot dir>/city.zip"; a path with no '/' is used whole, as
	 * lastIndexOf returns -1 and the substring starts at 0.
	 */
	private String getLocalPath(String serverPath) {
		String downloadFileDir = ACNStorageManager.getInstance().getHotspotDir().getAbsolutePath();
		String fileName = serverPath.substring(serverPath.lastIndexOf("/") + 1);
		String downloadFilePath = downloadFileDir + File.separator + fileName;
		return downloadFilePath;
	}

	/**
	 * Returns false when the local path is empty, when no hash is computed, or when the hex digest
	 * differs from the stored checksum; the comparison ignores letter case, so "AB12" matches
	 * "ab12".
	 */
	private boolean checkMd5(ACNDownloadInfo downloadInfo) {
		boolean md5Flag = false;
		// get the download file path
		String fileDownloadPath = downloadInfo.getLocalPath();
		if (!ACNUtility.isStringEmptyOrNull(fileDownloadPath)) {
			String downloadFileMd5 = ACNUtility
					.getMd5HexFromFile(fileDownloadPath);
			if (ACNUtility.isStringEmptyOrNull(downloadFileMd5)
					|| !downloadFileMd5.equalsIgnoreCase(downloadInfo
							.getCheckSum())) {
				ACNLog.i(TAG, "Checksum error");
				md5Flag = false;
			} else {
				ACNLog.i(TAG, "Checksum success");
				md5Flag = true;
			}
		}
		return md5Flag;
	}

	/**
	 * Draws a full bar and "100%" with the new local size and version, and resets the stored
	 * progressRate to 0.
	 */
	private void showDownloadedView(ChildViewHolder holder,
			ACNDownloadInfo childInfo) {
		String localSize = DisplayUtils.formatDataSizeAndUnit(childInfo.getLocalSize(),
				"#.00");
		String localVersion = formatFileVersion(childInfo.getLocalVersion());
		childInfo.setProgressRate(0);
		holder.progressBar.setProgress(100);
		holder.msgTextView.setText("100%");
		holder.localSizeTextView.setText(localSize);
		holder.localVersionTextView.setText(localVersion);

	}

	/**
	 * Decrements the group's update count and redraws its badge through the holder recorded by
	 * getGroupView, so the group must have been drawn first; a count of 1 becomes 0 and hides the
	 * badge. The count is not held at zero, so 0 becomes -1, still hidden.
	 */
	private void subtractUpdateNum(int groupPosition) {
		GroupViewHolder groupViewHolder = (GroupViewHolder) groupViewMap
				.get(groupPosition);
		DownloadManagerGroupInfo groupInfo = (DownloadManagerGroupInfo) getGroup(groupPosition);
		int num = groupInfo.getUpdateNum();
		num = num - 1;
		if (num > 0) {
			groupViewHolder.updateNum.setVisibility(View.VISIBLE);
			groupViewHolder.updateNum.setText(String.valueOf(num));
		} else {
			groupViewHolder.updateNum.setVisibility(View.INVISIBLE);
		}
		groupInfo.setUpdateNum(num);
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private static class GroupViewHolder {
		TextView title;
		TextView updateNum;
		ImageView symbol;
	}

	/**
	 * Widgets of one child row, kept as the view's tag; completeFlag records whether the row's
	 * current download completion has already been processed.
	 */
	private class ChildViewHolder {
		LinearLayout serverLayout;
		LinearLayout localLayout;
		TextView summaryLayout;
		TextView countryTextView;
		TextView cityTextView;
		TextView serverSizeTextView;
		TextView serverVersionTextView;
		TextView localSizeTextView;
		TextView localVersionTextView;
		ImageView downloadIcon;
		ProgressBar progressBar;
		TextView msgTextView;
		TextView iconSummaryTextView;
		Boolean completeFlag;

		/**
		 * An unset flag counts as false, so a new holder is treated as not yet completed.
		 */
		public Boolean getCompleteFlag() {
			return completeFlag != null ? completeFlag : false;
		}

		public void setCompleteFlag(Boolean completeFlag) {
			this.completeFlag = completeFlag;
		}
	}
	/**
	 * Decides whether the tap may proceed. No active network shows an OK-only notice. On mobile
	 * data with the alert setting on, a notice comes first, only while roaming if config
	 * ConfirmOnlyWhenRoaming is "true"; with the alert off, or on Wi-Fi, the action runs at once.
	 * Other network types take no branch, and any exception is printed, not raised.
	 */
	private void checkNetwork(ACNDownloadInfo childInfo,ChildViewHolder holder, String key) {
        try {
            connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null) {
                if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    if (IxtetorWifiApplication.getApplication().getMobileDataAlert()) {
                        if (ACNConfigDb.getInstance().getValueForKey("ConfirmOnlyWhenRoaming")
                                .equalsIgnoreCase("true")) {
                            telManager = (TelephonyManager) mContext
                                    .getSystemService(Context.TELEPHONY_SERVICE);
                            boolean isRoaming = telManager.isNetworkRoaming();
                            if (isRoaming) {
                            	show3gDialog(R.string.map_use_3g_notice,childInfo, holder, key);
                            } else {
                            	downloadByStatus(childInfo, holder, key);
                            }
                        } else {
                        	show3gDialog(R.string.map_use_3g_notice,childInfo, holder, key);
                        }
                    } else {
                    	downloadByStatus(childInfo, holder, key);
                    }
                }else if(activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI){
					downloadByStatus(childInfo, holder, key);
				}
            } else {
            	show3gNoDialog(R.string.map_no_active_network,holder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirming either runs the action or, when config MapDoubleConfirm is "true", asks again
     * through show3gConfirmDialog; declining records the choice with
     * saveMobileDataAlertForNegativeButton and re-enables the icon.
     */
    private void show3gDialog(final int msg,final ACNDownloadInfo childInfo,final ChildViewHolder holder, final String key) {

        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (ACNConfigDb.getInstance().getValueForKey("MapDoubleConfirm")
                        .equalsIgnoreCase("true")) {
                	ACNMapDownloadManagerAdapter.this.show3gConfirmDialog(R.string.map_use_3g_confirm,childInfo, holder, key);
                } else {
                	downloadByStatus(childInfo, holder, key);
                }
            }
        };

        DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                IxtetorWifiApplication.getApplication().saveMobileDataAlertForNegativeButton();
        		holder.downloadIcon.setEnabled(true);
            }
        };
        (new DialogUtils(mContext)).show3gDialog(mContext.getString(R.string.main_app_name),
        		mContext.getString(msg), yesListener, noListener);
    }

	/**
	 * Second confirmation: yes runs the action, no only re-enables the icon.
	 */
	private void show3gConfirmDialog(final int msg,final ACNDownloadInfo childInfo,final ChildViewHolder holder, final String key) {

        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            	downloadByStatus(childInfo, holder, key);
            }
        };

        DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
        		holder.downloadIcon.setEnabled(true);
            }
        };
       (new DialogUtils(mContext)).showOkCancelDialog(mContext.getString(R.string.main_app_name),
        		mContext.getString(msg), yesListener, noListener);
    }

	/**
	 * Notice with a single button that re-enables the icon, as no action follows it.
	 */
	private void show3gNoDialog(final int msg,final ChildViewHolder holder) {

        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
        		holder.downloadIcon.setEnabled(true);
            }
        };

        (new DialogUtils(mContext)).showOkDialog(mContext.getString(R.string.main_app_name),
        		mContext.getString(msg), yesListener);
    }

    /**
     * whichButton is the item's index in operators: 0 is delete, 1 is cancel; both dismiss the
     * dialog and re-enable the icon, and any other index does nothing.
     */
    private void showDeleteDialog(final ACNDownloadInfo childInfo,final ChildViewHolder holder) {
        android.content.DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int whichButton) {
                switch (whichButton) {
                    case 0:
                        dialog.dismiss();
                        deleteDownload(childInfo,holder);
                		holder.downloadIcon.setEnabled(true);
                        break;
                    case 1:
                        dialog.dismiss();
                		holder.downloadIcon.setEnabled(true);
                        break;
                    default:
                        break;
                }

            }
        };
        String[] operators = new String[] {
                mContext.getString(R.string.map_delete_download),
                mContext.getString(R.string.map_download_cancel) };
        if (operators != null) {
            (new DialogUtils(mContext)).showItemsDialog(operators, listener);
        }

    }
	/**
	 * Removes the map from the downloaded set and the download queue, returns the row to AVAILABLE
	 * with the play layout, and asks the list to rebind so every visible row is redrawn.
	 */
	private void deleteDownload(ACNDownloadInfo childInfo,ChildViewHolder holder) {
        IxtetorWifiApplication.getApplication().getMapDownloadManagerClass().deleteFromDownloaded(childInfo);
        IxtetorWifiApplication.getApplication().getMapDownloadManagerClass().deleteFromDownloadQueue(childInfo);
        childInfo.setStatus(DownloadType.AVAILABLE.name());
        showAvailableLayout(holder);
        notifyDataSetChanged();
    }
}
