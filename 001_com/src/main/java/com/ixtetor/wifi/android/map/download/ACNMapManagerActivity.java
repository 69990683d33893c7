/*
 * Shows the map downloads grouped by country in an expandable list. onCreate sets up the bar and
 * the summary text, then a background task builds the groups from the download manager's data.
 * When the task finishes, it hides the progress bar and attaches the adapter. Tapping a child with
 * no server path opens the supported-networks details; any other child may open a delete dialog.
 * downloadInfo and deleteGroupPosition hold the tapped child between the click and the dialog
 * choice.
 */
package com.ixtetor.wifi.android.map.download;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtetor.ui.widget.NavigationBar;
import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.map.data.ACNDownloadInfo;
import com.ixtetor.wifi.android.map.data.DownloadManagerGroupInfo;
import com.ixtetor.wifi.android.map.data.DownloadType;
import com.ixtetor.wifi.android.settings.ACNQuerySupportNetworksDetailActivity;
import com.ixtetor.wifi.android.utils.DialogUtils;
import com.ixtetor.wifi.android.utils.PhoneBookUtils;
import com.ixtetor.wifi.lib.R;
import com.ixtetor.wifi.utility.ACNUtility;

import java.util.ArrayList;
import java.util.List;

public class ACNMapManagerActivity extends Activity {

	private static final String TAG = ACNMapManagerActivity.class
			.getSimpleName();

	private ProgressBar mProgressBar;
	private NavigationBar nb;
	private ExpandableListView expandListView;

	/**
	 * Built on the background thread in loadData and read on the UI thread only after
	 * onPostExecute, so loadView must not run before the task completes.
	 */
	private List<DownloadManagerGroupInfo> groupList;

	private ACNMapDownloadManagerAdapter adapter;

	/**
	 * The child last tapped. The dialog listener, delete and subtractUpdateNum all act on this
	 * shared field.
	 */
	private ACNDownloadInfo downloadInfo;

	private int deleteGroupPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.map_manager);

		expandListView = (ExpandableListView) findViewById(R.id.list);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

		initNavBar();
		initSummary();

		// The progress bar stays visible until the task's onPostExecute hides it.
		new LoadDataTask().execute();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Starts a timed analytics event that onStop ends under the same name.
		IxtetorWifiApplication.getApplication().getFlurryUtilsClass()
				.onStartSession(this);
		IxtetorWifiApplication.getApplication().getFlurryUtilsClass()
				.logEvent("View Download Page", true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		IxtetorWifiApplication.getApplication().getFlurryUtilsClass()
				.endTimedEvent("View Download Page");
		IxtetorWifiApplication.getApplication().getFlurryUtilsClass()
				.onEndSession(this);
	}

	/**
	 * Replaces three "<img/>" markers in the remark text with download, update and delete icons.
	 * Each offset adds the preceding piece lengths and marker lengths. For
	 * "A<img/>B<img/>C<img/>D" the pieces are A, B, C, D, giving spans 1–7, 8–14 and 15–21.
	 */
	private void initSummary() {
		TextView mSummary = (TextView) findViewById(R.id.download_manager_title);
		// String.valueOf keeps only the plain characters of the resource text, so the spans are
		// the only styling shown.
		String html = String.valueOf(getText(R.string.map_select_download_hotspot_remark));

		Drawable downloadIcon = this.getResources().getDrawable(
				R.drawable.ic_map_manager_download_indicator);
		// Each icon is drawn at a fixed size of 40 by 32 pixels.
		downloadIcon.setBounds(0, 0, 40, 32);
		ImageSpan downloadSpan = new ImageSpan(downloadIcon, ImageSpan.ALIGN_BASELINE);

		Drawable updateIcon = this.getResources().getDrawable(
				R.drawable.ic_map_manager_update_indicator);
		updateIcon.setBounds(0, 0, 40, 32);
		ImageSpan updateSpan = new ImageSpan(updateIcon, ImageSpan.ALIGN_BASELINE);

		Drawable deleteIcon = this.getResources().getDrawable(
				R.drawable.ic_map_manager_delete_indicator);
		deleteIcon.setBounds(0, 0, 40, 32);
		ImageSpan deleteSpan = new ImageSpan(deleteIcon, ImageSpan.ALIGN_BASELINE);

		SpannableString spannable = new SpannableString(html);
		
		String[] array = html.split("<img/>");
		// split drops trailing empty pieces, so text ending just after the second marker yields
		// two pieces and no icons are set. At least three pieces are needed.
		if(array!=null&&array.length>2){
			
			int fristImgBeginPosition = array[0].length() ;
			int firstImgEndPosition =  fristImgBeginPosition+"<img/>".length();
			int secondImgBeginPosition = firstImgEndPosition+ array[1].length();
			int secondImgEndPosition = secondImgBeginPosition+ "<img/>".length();
			// The third marker, when the text has one, gets the delete span.
			int thirdImgBeginPosition = secondImgEndPosition + array[2].length();
			int i = thirdImgBeginPosition + "<img/>".length();
			// With only two markers, "A<img/>B<img/>C" gives i = 21, which is past the length of
			// 15, so only the delete span is skipped.
			if (i <= html.length()) {
				spannable.setSpan(deleteSpan, thirdImgBeginPosition, i,
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}

			spannable.setSpan(downloadSpan, fristImgBeginPosition, firstImgEndPosition,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			spannable.setSpan(updateSpan, secondImgBeginPosition, secondImgEndPosition,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		}
		
		mSummary.setText(spannable);
	}

	private void initNavBar() {
		nb = (NavigationBar) findViewById(R.id.nav_bar);

		nb.setBarTitle(getString(R.string.map_manager));
		nb.setButtonWidth(IxtetorWifiApplication.getApplication().backButtonWidth);
		nb.setButtonHeight(IxtetorWifiApplication.getApplication().backButtonHeight);
		// An empty label still shows the left button, index 0, which closes the screen.
		nb.setLeftBarButton("");

		NavigationBar.NavigationBarListener nbl = new NavigationBar.NavigationBarListener() {
			@Override
			public void OnNavigationButtonClick(int which) {
				switch (which) {
				case 0:
					// left button
					finish();
					break;
				default:
					break;
				}
			}
		};
		nb.setNavigationBarListener(nbl);
	}

	/**
	 * doInBackground always returns LOAD_OK, so the view is always built once loading ends.
	 */
	private class LoadDataTask extends AsyncTask<String, Void, Integer> {

		public static final int LOAD_OK = 0;

		@Override
		protected Integer doInBackground(String... params) {

			loadData();

			return LOAD_OK;
		}

		@Override
		protected void onPostExecute(Integer result) {

			if (result == LOAD_OK) {
				mProgressBar.setVisibility(View.GONE);
				loadView();
			}

		}

	}

	/**
	 * Groups are keyed by country name, not code, in the order names first appear in the sorted
	 * list.
	 */
	private void loadData() {
		groupList = new ArrayList<DownloadManagerGroupInfo>();
		List<ACNDownloadInfo> list = IxtetorWifiApplication.getApplication()
				.getMapDownloadManagerClass().loadData();

		List<String> countryList = getGroupList(list);
		for (String country : countryList) {
			List<ACNDownloadInfo> childList = getChildList(list, country);
			int updateNum = getUpdateNum(list, country);
			DownloadManagerGroupInfo group = new DownloadManagerGroupInfo();
			group.setCountry(country);
			group.setUpdateNum(updateNum);
			group.setChildList(childList);
			groupList.add(group);
		}
	}

	private void loadView() {
		adapter = new ACNMapDownloadManagerAdapter(this, groupList);
		expandListView.setAdapter(adapter);
		expandListView.setGroupIndicator(null);
		expandListView.setChildIndicator(null);
		expandListView.setOnChildClickListener(childClickListener);
	}

	private List<String> getGroupList(List<ACNDownloadInfo> list) {
		List<String> countryList = new ArrayList<String>();
		for (ACNDownloadInfo info : list) {
			String countryName = info.getCountryName();
			if (!countryList.contains(countryName)) {
				countryList.add(countryName);
			}
		}
		return countryList;
	}

	/**
	 * An entry whose city is CITY_OTHERS is moved to the end of the child list. If there are
	 * several, only the last one found is moved.
	 */
	private List<ACNDownloadInfo> getChildList(List<ACNDownloadInfo> list,
			String country) {
		List<ACNDownloadInfo> childList = new ArrayList<ACNDownloadInfo>();
		for (ACNDownloadInfo item : list) {
			if (item.getCountryName().equals(country)) {
				childList.add(item);
			}
		}
		ACNDownloadInfo downloadInfo = null;
		for (ACNDownloadInfo item : childList) {
			String cityCode = item.getCity();
			if (cityCode.equals(ACNLocalDownloadManager.CITY_OTHERS)) {
				downloadInfo = item;
			}
		}
		if (downloadInfo != null) {
			childList.remove(downloadInfo);
			childList.add(downloadInfo);
		}
		return childList;
	}

	/**
	 * Counts this country's UPDATE entries. subtractUpdateNum later lowers the count when such an
	 * entry is deleted.
	 */
	private int getUpdateNum(List<ACNDownloadInfo> list, String country) {
		int num = 0;
		for (ACNDownloadInfo item : list) {
			if (item.getCountryName().equals(country)) {
				String status = item.getStatus();
				if (status.equals(DownloadType.UPDATE.name())) {
					num++;
				}
			}
		}
		return num;
	}

	ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View view,
				int groupPosition, int childPosition, long id) {

			// Saved for subtractUpdateNum, which runs after the dialog choice.
			deleteGroupPosition = groupPosition;

			downloadInfo = (ACNDownloadInfo) adapter.getChild(groupPosition,
					childPosition);
			String serverPath = downloadInfo.getServerPath();
			// An entry without a server path cannot be downloaded. The extra is the country code
			// when the phonebook table exists, or otherwise the name, matching how loadData named
			// the countries.
			if (ACNUtility.isStringEmptyOrNull(serverPath)) {

				String country;
				boolean existFlag = PhoneBookUtils
						.isCountriesTableExistsForPhonebook();
				if (existFlag) {
					country = downloadInfo.getCountry();
				} else {
					country = downloadInfo.getCountryName();
				}

				Intent intent = new Intent(ACNMapManagerActivity.this,ACNQuerySupportNetworksDetailActivity.class);
				intent.putExtra("country", country);
				startActivity(intent);
			} else {
				showDeleteDialog();
			}

			return false;

		}
	};

	/**
	 * Only DOWNLOADED, UPDATE, PAUSED and DOWNLOADING entries get the dialog. For any other status
	 * the tap does nothing.
	 */
	private void showDeleteDialog() {
		String status = downloadInfo.getStatus();
		String[] operators = null;
		if (DownloadType.DOWNLOADED.name().equals(status)
				|| DownloadType.UPDATE.name().equals(status)
				|| DownloadType.PAUSED.name().equals(status)
				|| DownloadType.DOWNLOADING.name().equals(status)) {
			operators = new String[] { getString(R.string.map_delete_download),
					getString(R.string.map_download_cancel) };

		}

		if (operators != null) {
			new DialogUtils(this).showItemsDialog(operators, listener);
		}
	}

	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			// Positions follow the operators array: 0 is delete and 1 is cancel.
			switch (whichButton) {
			case 0:
				dialog.dismiss();
				delete();
				break;
			case 1:
				dialog.dismiss();
				break;
			}
		}
	};

	/**
	 * subtractUpdateNum must run before the status is reset to AVAILABLE, because it checks for
	 * UPDATE. A group showing 3 updates then shows 2.
	 */
	private void delete() {
		IxtetorWifiApplication.getApplication().getMapDownloadManagerClass()
				.deleteFromDownloaded(downloadInfo);
		IxtetorWifiApplication.getApplication().getMapDownloadManagerClass()
				.deleteFromDownloadQueue(downloadInfo);
		subtractUpdateNum();

		downloadInfo.setStatus(DownloadType.AVAILABLE.name());
		adapter.notifyDataSetChanged();
	}

	private void subtractUpdateNum() {
		if (DownloadType.UPDATE.name().equals(downloadInfo.getStatus())) {
			DownloadManagerGroupInfo groupInfo = (DownloadManagerGroupInfo) adapter
					.getGroup(deleteGroupPosition);
			int num = groupInfo.getUpdateNum() - 1;
			groupInfo.setUpdateNum(num);
		}
	}

}
