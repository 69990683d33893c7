/*
 * Drives ACNMapManagerActivity under Robolectric against a local hotspot file server. It checks
 * the catalogue list the screen shows, the downloads a tap starts, pauses or resumes, and the rows
 * a finished file leaves in the HotspotDBLocalList and ScopeOfDatabase tables. Each test opens the
 * screen with open(), finds a row with row() and taps it with tap(). It then polls with until(),
 * because downloading, checking and registering run off the main thread while row updates arrive
 * through the main looper. Some tests edit HotspotDBList before open(), so the screen is built
 * from the changed version or checksum.
 */
package com.ixtetor.wifi.android.map.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.ixtetor.wifi.android.common.ACNStorageManager;
import com.ixtetor.wifi.android.map.PreLoadDB;
import com.ixtetor.wifi.android.map.data.ACNDownloadInfo;
import com.ixtetor.wifi.android.map.data.ACNHotspotInfo;
import com.ixtetor.wifi.android.map.data.DownloadManagerGroupInfo;
import com.ixtetor.wifi.android.map.data.DownloadType;
import com.ixtetor.wifi.android.map.data.ACNLocationType;
import com.ixtetor.wifi.android.map.search.ACNHotspotInfoManager;
import com.ixtetor.wifi.android.service.ACNService;
import com.ixtetor.wifi.database.ACNRoamingDb;
import com.ixtetor.wifi.database.ACNRoamingDbD;
import com.ixtetor.wifi.download.DownloadManager;
import com.ixtetor.wifi.download.Downloader;
import com.ixtetor.wifi.lib.R;
import com.lordalin.wifi.android.AppTestRunner;
import com.lordalin.wifi.android.TestSdk;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.HotspotFileServer;
import standin.StandInServer;

/**
 * The hotspot DB download manager as the finder opens it: the catalogue per country with each
 * file's state, a tap that downloads (or pauses, resumes, deletes), the MD5 check against the
 * catalogue and the record and area that let the finder search the file.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1280dp") // every row of the list on the screen
public class MapManagerTest {
	/**
	 * URL of the US "All" file; tests use it to ask DownloadManager for the Downloader it holds
	 * for that file, or to confirm there is none.
	 */
	private static final String US_ALL = HotspotFileServer.BASE_URL + "US-All.dat";

	private HotspotFileServer server;
	/**
	 * Folder where downloaded and preloaded .dat files land; tests read file existence and length
	 * from here, not from the screen.
	 */
	private File hotspotDir;

	@Before
	public void setUp() throws Exception {
		// reset() runs before every test so that a hold or the Range log from an earlier test
		// cannot leak into assertions on server.ranges().
		server = StandInServer.start().hotspotFiles();
		server.reset();
		// the SD card the hotspot files go to
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestSdk.init();
		TestSdk.wifi("StandIn_Gateway", "StandIn_Gateway");
		// Read only after TestSdk.init(), with storage already marked mounted, so it is the folder
		// the app itself writes to.
		hotspotDir = ACNStorageManager.getInstance().getHotspotDir();
	}

	@Test
	public void listsTheCatalogueByCountryWithEachFileState() throws Exception {
		ExpandableListView list = open();
		List<String> groups = new ArrayList<String>();
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
			groups.add(((TextView) groupView(list, g).findViewById(R.id.title)).getText().toString());
		}
		// Group titles in adapter order, Spain before United States, read from freshly built group
		// views.
		assertEquals("[Spain, United States]", groups.toString());
		assertEquals("Downloaded", state(row(list, "Madrid")));
		assertEquals("Downloaded", state(row(list, "Boston")));
		View all = row(list, "All");
		// An empty summary marks a file not on the device; its row shows the server layout and
		// hides the local one.
		assertEquals("", state(all));
		assertEquals(View.VISIBLE, all.findViewById(R.id.server_layout).getVisibility());
		assertEquals(View.GONE, all.findViewById(R.id.local_layout).getVisibility());
	}

	@Test
	public void tapDownloadsChecksAndRegistersTheFileForTheFinder() throws Exception {
		ExpandableListView list = open();
		tap(row(list, "All"));
		// Waits on the scope row because the row text changes before the file is checked and
		// registered.
		until(() -> hasScope("US-All.dat"));

		View all = row(list, "All");
		assertEquals("Downloaded", state(all));
		// A finished download is no longer held by DownloadManager, so a lookup by its URL gives
		// null.
		assertNull(DownloadManager.getInstance().getDownloadByUrl(new URL(US_ALL)));
		assertEquals(new File(hotspotDir, "US-All.dat").getAbsolutePath(), localPath("US", "All"));

		// The empty first argument and the "All" type filter leave only country and city to narrow
		// the search, so any hit comes from the newly registered file.
		List<ACNHotspotInfo> found = ACNHotspotInfoManager.getInstance().searchHotspots("", "US", "New York", allTypes());
		assertNotNull(found);
		assertTrue(found.size() > 0);
		assertEquals("New York", found.get(0).getCity());
		List<ACNHotspotInfo> near = ACNHotspotInfoManager.getInstance()
				.getSurroundingGeoPoints(new GeoPoint(40720000, -73980000));
		assertTrue(near.size() > 0);
	}

	@Test
	public void tapAgainPausesAndThenResumesFromTheOffset() throws Exception {
		// Keeps the download partial after the first 8192 bytes until release(), long enough to
		// see progress and pause.
		server.holdAfter(8192);
		ExpandableListView list = open();
		final View all = row(list, "All");
		tap(all);
		// the row shows the progress of the first part of the file
		until(() -> text(all, R.id.msg).matches("[1-9][0-9]?%"));

		tap(all);
		assertEquals(Downloader.PAUSED, DownloadManager.getInstance().getDownloadByUrl(new URL(US_ALL)).getState());
		server.release();
		// The partial file's length at the pause is the offset the resumed request must ask from.
		long offset = new File(hotspotDir, "US-All.dat").length();

		tap(all);
		until(() -> hasScope("US-All.dat"));
		List<String> ranges = server.ranges();
		long size = new File(server.folder(), "US-All.dat").length();
		assertTrue(offset > 0 && offset < size);
		// The last Range header must cover exactly the rest of the file: with offset 8192 and size
		// 20000 it is "bytes=8192-19999".
		assertEquals(ranges.toString(), "bytes=" + offset + "-" + (size - 1), ranges.get(ranges.size() - 1));
		assertEquals("Downloaded", state(row(list, "All")));
	}

	@Test
	public void wrongChecksumShowsTheErrorAndSavesNothing() throws Exception {
		SQLiteDatabase db = ACNRoamingDb.getInstance().getWritableDatabase();
		// Gives the "All" entry a catalogue checksum that the served file's MD5 does not equal, so
		// the check after the download fails.
		db.execSQL("UPDATE HotspotDBList SET Checksum = ? WHERE City = ?", new Object[] { "0123456789abcdef0123456789abcdef", "All" });
		db.close();
		ExpandableListView list = open();
		View all = row(list, "All");
		tap(all);
		// Failure is complete only once the queue is empty and the partial file has been removed.
		until(() -> DownloadManager.getInstance().getDownloadList().isEmpty() && !new File(hotspotDir, "US-All.dat").exists());

		assertEquals("Download failed", text(all, R.id.msg));
		// The failure reason is kept on the adapter's ACNDownloadInfo as the DownloadType name.
		assertEquals(DownloadType.ERROR_MD5.name(), info(list, "All").getStatus());
		assertNull(localPath("US", "All"));
		assertFalse(hasScope("US-All.dat"));
	}

	@Test
	public void deleteRemovesThePreloadedFileItsRecordAndItsScope() throws Exception {
		// Places the preloaded ES-Madrid.dat in hotspotDir before the screen opens, so Madrid
		// shows as downloaded.
		PreLoadDB.getInstance().init();
		File madrid = new File(hotspotDir, "ES-Madrid.dat");
		assertTrue(madrid.exists());
		ExpandableListView list = open();
		tap(row(list, "Madrid"));
		// Tapping a downloaded file's icon opens a menu dialog; item 0 deletes.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(dialog).clickOnItem(0);
		idle();

		assertFalse(madrid.exists());
		assertNull(localPath("ES", "Madrid"));
		assertFalse(hasScope("ES-Madrid.dat"));
		assertEquals("", state(row(list, "Madrid")));
	}

	@Test
	public void newerCatalogueVersionShowsAsUpdateAndTheTapFetchesIt() throws Exception {
		// A catalogue version above the local one makes Boston an update, counted on the United
		// States group (index 1).
		setCatalogueVersion("Boston", 2);
		ExpandableListView list = open();
		assertEquals("1", text(groupView(list, 1), R.id.update_num));
		View boston = row(list, "Boston");
		assertEquals("Update", state(boston));

		tap(boston);
		// The local Version column turns to "2" only after the new file has been fetched and
		// recorded.
		until(() -> "2".equals(localColumn("Version", "US", "Boston")));
		assertEquals("Downloaded", state(row(list, "Boston")));
		assertTrue(ACNHotspotInfoManager.getInstance().getMatchedHotspotsNum("", "US", "Boston", allTypes()) > 0);
	}

	@Test
	public void deletingAnUpdateFromItsRowMenuLowersTheCountryUpdateCount() throws Exception {
		setCatalogueVersion("Boston", 2);
		ExpandableListView list = open();
		View boston = row(list, "Boston");
		int position = list.getPositionForView(boston);
		// A click on the row itself, not its icon, opens the row menu whose item 0 deletes.
		list.performItemClick(boston, position, list.getItemIdAtPosition(position));
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		idle();

		// The count is read from the adapter's group data, not from a view that may not be
		// redrawn.
		assertEquals(0, ((DownloadManagerGroupInfo) list.getExpandableListAdapter().getGroup(1)).getUpdateNum());
		assertNull(localPath("US", "Boston"));
		assertFalse(hasScope("US-Boston.dat"));
		assertEquals("", state(row(list, "Boston")));
	}

	@Test
	public void queueSurvivesAServiceStopAndStart() throws Exception {
		server.holdAfter(8192);
		// The service exists before the download starts, so it is the one that holds the queue
		// when stopped.
		ACNService service = Robolectric.buildService(ACNService.class).create().get();
		ExpandableListView list = open();
		final View all = row(list, "All");
		tap(all);
		until(() -> text(all, R.id.msg).matches("[1-9][0-9]?%"));

		service.stopService(RuntimeEnvironment.getApplication());
		server.release();
		long offset = new File(hotspotDir, "US-All.dat").length();
		// a new process: fresh singletons, the service created again takes the queue back
		TestSdk.init();
		// An empty list confirms the DownloadManager is a new instance with nothing in memory.
		assertTrue(DownloadManager.getInstance().getDownloadList().isEmpty());
		// Creating the service again is what restores the Downloader for US_ALL.
		Robolectric.buildService(ACNService.class).create();
		final Downloader resumed = DownloadManager.getInstance().getDownloadByUrl(new URL(US_ALL));
		assertNotNull(resumed);
		until(() -> resumed.getState() == Downloader.COMPLETE);

		// the manager then finishes the file: checked, registered
		list = open();
		until(() -> hasScope("US-All.dat"));
		List<String> ranges = server.ranges();
		// Only the start of the range is checked: the resumed request must begin at the offset
		// left by the stopped download.
		assertTrue(ranges.toString(), ranges.get(ranges.size() - 1).startsWith("bytes=" + offset + "-"));
		assertEquals("Downloaded", state(row(list, "All")));
	}

	// helpers

	/** Opens the manager and waits for its list. */
	private ExpandableListView open() throws Exception {
		// setup() runs create, start and resume; the progress bar turns GONE once the catalogue
		// has loaded into the list.
		final ACNMapManagerActivity activity = Robolectric.buildActivity(ACNMapManagerActivity.class).setup().get();
		until(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.list);
		// Groups start collapsed and row() only finds children that have views, so every group is
		// expanded first.
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
			list.expandGroup(g);
		}
		idle();
		return list;
	}

	private static View groupView(ExpandableListView list, int group) {
		// Builds a new group view from the adapter with no view to reuse, so it reflects current
		// group data.
		return list.getExpandableListAdapter().getGroupView(group, true, null, list);
	}

	/** The row of the city as the list shows it now. */
	private static View row(ExpandableListView list, String city) {
		// Idles first so pending adapter changes are laid out; only visible children are searched,
		// and a missing city fails the test.
		idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			TextView cityView = (TextView) child.findViewById(R.id.city);
			if (cityView != null && city.equals(cityView.getText().toString())) {
				return child;
			}
		}
		throw new AssertionError("no row " + city);
	}

	/**
	 * Reads adapter data rather than views, so it finds the entry whether or not its row is on the
	 * screen.
	 */
	private static ACNDownloadInfo info(ExpandableListView list, String city) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				ACNDownloadInfo info = (ACNDownloadInfo) adapter.getChild(g, c);
				if (city.equals(info.getCity())) {
					return info;
				}
			}
		}
		throw new AssertionError("no file of " + city);
	}

	private static String state(View row) {
		return text(row, R.id.dwonload_icon_summary);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void tap(View row) {
		// Clicks the download icon; a click on the row itself opens the menu instead.
		row.findViewById(R.id.download_icon).performClick();
		idle();
	}

	private static ACNLocationType allTypes() {
		// A type named "All" is passed as the filter for every search in these tests.
		ACNLocationType allTypes = new ACNLocationType();
		allTypes.setName("All");
		return allTypes;
	}

	private static void setCatalogueVersion(String city, int version) {
		SQLiteDatabase db = ACNRoamingDb.getInstance().getWritableDatabase();
		db.execSQL("UPDATE HotspotDBList SET Version = ? WHERE City = ?", new Object[] { version, city });
		db.close();
	}

	private static String localPath(String country, String city) {
		return localColumn("LocalPath", country, city);
	}

	private static String localColumn(String column, String country, String city) {
		SQLiteDatabase db = ACNRoamingDbD.getInstance().getReadableDatabase();
		Cursor c = db.rawQuery("select " + column + " from HotspotDBLocalList where CountryCode = ? and City = ?",
				new String[] { country, city });
		// null when the file has no local row, which is how tests check that a record was removed
		// or never written.
		String path = c.moveToNext() ? c.getString(0) : null;
		c.close();
		db.close();
		return path;
	}

	private static boolean hasScope(String name) {
		SQLiteDatabase db = ACNRoamingDbD.getInstance().getReadableDatabase();
		Cursor c = db.rawQuery("select * from ScopeOfDatabase where DatabaseFileName = ?", new String[] { name });
		boolean found = c.moveToNext();
		c.close();
		db.close();
		return found;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (background tasks run on their own threads). */
	private static void until(Callable<Boolean> condition) throws Exception {
		// Ten-second deadline; each pass idles the main looper so posted UI updates run, then
		// sleeps 20 ms so background threads can progress.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
