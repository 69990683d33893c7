/*
 * Exercises the download engine against the hotspot file server started by StandInServer. setUp
 * looks up one file's catalogue row to get its URL and expected MD5. Each test creates a
 * Downloader through the DownloadManager singleton and polls its state. Several tests stop a
 * running download at its first progress report by pausing it, serializing the queue or removing
 * it. They then check that the last Range header the server recorded starts at the bytes already
 * written, and that the finished file matches the catalogue checksum.
 */
package com.ixtetor.wifi.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixtetor.wifi.database.ACNRoamingDb;
import com.ixtetor.wifi.utility.ACNUtility;
import com.lordalin.wifi.android.AppTestRunner;
import com.lordalin.wifi.android.TestSdk;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import standin.HotspotFileServer;
import standin.StandInServer;

/**
 * Hotspot DB files of the shipped catalogue (roamingdb.dat, HotspotDBList) downloaded from the
 * stand-in hotspot file server through the download engine, as the download manager screen and
 * the service drive it.
 */
@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloaderTest {
	/**
	 * Matched against the end of RemotePath in HotspotDBList, so it must name a catalogue row or
	 * setUp fails at moveToNext.
	 */
	private static final String FILE = "ES-Madrid.dat";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HotspotFileServer server;
	private String dir;
	private URL url;
	/**
	 * MD5 hex from the catalogue row; every comparison uses equalsIgnoreCase, so the hex letter
	 * case of either side does not matter.
	 */
	private String checksum;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start().hotspotFiles();
		server.reset();
		TestSdk.init();
		// Each test downloads into a fresh temporary folder, so no partial file from an earlier
		// test is there to be resumed; newDownloadReplacesALongerOlderFile writes its own on
		// purpose.
		dir = tmp.newFolder("hotspot").getAbsolutePath();
		// the catalogue row, as ACNServerDownloadManager reads it
		SQLiteDatabase db = ACNRoamingDb.getInstance().getReadableDatabase();
		// With the pattern "%/ES-Madrid.dat", only a RemotePath ending in a slash and that file
		// name matches; with no such row moveToNext returns false and the assertion fails.
		Cursor c = db.rawQuery("select RemotePath, Checksum from HotspotDBList where RemotePath like ?",
				new String[] { "%/" + FILE });
		assertTrue(c.moveToNext());
		url = new URL(c.getString(0));
		checksum = c.getString(1);
		c.close();
		db.close();
	}

	@Test
	public void catalogueFileDownloadsAndMatchesItsChecksum() throws Exception {
		Downloader downloader = DownloadManager.getInstance().createDownload(url, dir);
		// await polls for up to 10 seconds, so a download that never completes fails here with its
		// last state instead of hanging the run.
		await(downloader, Downloader.COMPLETE);
		assertEquals(100, (int) downloader.getProgress());
		// The test expects the local file to be the target folder joined with the file name from
		// the URL.
		assertEquals(new File(dir, FILE).getAbsolutePath(), downloader.getLocalFilePath());
		assertTrue(checksum.equalsIgnoreCase(ACNUtility.getMd5HexFromFile(downloader.getLocalFilePath())));
	}

	@Test
	public void pausedDownloadResumesFromItsOffset() throws Exception {
		// A null mirror with remove false makes the helper pause the download at its first
		// progress report.
		Downloader downloader = downloadUntilFirstProgress(null);
		assertEquals(Downloader.PAUSED, downloader.getState());
		// The written bytes summed over all parts must lie strictly between zero and the server
		// file's length, which shows the pause landed mid-file.
		long done = doneBytes(downloader);
		assertTrue(done > 0 && done < new File(server.folder(), FILE).length());

		// After prepareToDownload the paused download must run on to COMPLETE; if 40960 bytes were
		// done, the last request must carry "bytes=40960-", so it resumed instead of starting
		// again at zero.
		downloader.prepareToDownload();
		await(downloader, Downloader.COMPLETE);
		List<String> ranges = server.ranges();
		// ranges.toString() is the failure message, so a failing run shows every Range header the
		// server saw.
		assertTrue(ranges.toString(), ranges.get(ranges.size() - 1).startsWith("bytes=" + done + "-"));
		assertTrue(checksum.equalsIgnoreCase(ACNUtility.getMd5HexFromFile(downloader.getLocalFilePath())));
	}

	@Test
	public void queueSurvivesServiceRestart() throws Exception {
		// Passing this file makes the helper serialize the queue into it at the first progress
		// report.
		File mirror = tmp.newFile("DownloadManager");
		Downloader before = downloadUntilFirstProgress(mirror);
		long done = doneBytes(before);

		// the service is created again in a new process: a fresh manager reads the mirror back
		TestSdk.resetSingletons();
		DownloadManager.getInstance().deserialize(mirror);

		// The entry must be rebuilt from the mirror under the same URL, and the list must hold
		// exactly one download.
		Downloader after = DownloadManager.getInstance().getDownloadByUrl(url);
		assertNotNull(after);
		assertEquals(1, DownloadManager.getInstance().getDownloadList().size());
		// No prepareToDownload call here: the restored download is expected to go on by itself and
		// resume from the saved offset.
		await(after, Downloader.COMPLETE);
		List<String> ranges = server.ranges();
		assertTrue(ranges.toString(), ranges.get(ranges.size() - 1).startsWith("bytes=" + done + "-"));
		assertTrue(checksum.equalsIgnoreCase(ACNUtility.getMd5HexFromFile(after.getLocalFilePath())));
	}

	@Test
	public void newDownloadReplacesALongerOlderFile() throws Exception {
		// A 64 KiB file of zeros already sits at the target path; if the new download were written
		// over it without truncation, the leftover tail would break the MD5 match below.
		File old = new File(dir, FILE);
		try (FileOutputStream out = new FileOutputStream(old)) {
			out.write(new byte[64 * 1024]);
		}
		Downloader downloader = DownloadManager.getInstance().createDownload(url, dir);
		await(downloader, Downloader.COMPLETE);
		assertTrue(checksum.equalsIgnoreCase(ACNUtility.getMd5HexFromFile(old.getAbsolutePath())));
	}

	@Test
	public void downloadRemovedWhileRunningStops() throws Exception {
		// With remove true the helper calls removeDownload at the first progress report.
		Downloader downloader = downloadUntilFirstProgress(null, true);
		assertNull(DownloadManager.getInstance().getDownloadByUrl(url));
		assertEquals(Downloader.CANCELLED, downloader.getState());
		// Fewer bytes than the whole file show the transfer stopped instead of finishing after
		// removal.
		assertTrue(doneBytes(downloader) < new File(server.folder(), FILE).length());
	}

	@Test
	public void missingFileEndsInError() throws Exception {
		// The server has no such file, so the download must end in ERROR; File.length() is 0 for a
		// missing file, so the check passes whether no file or only an empty one is left.
		Downloader downloader = DownloadManager.getInstance()
				.createDownload(new URL(HotspotFileServer.BASE_URL + "XX-Nowhere.dat"), dir);
		await(downloader, Downloader.ERROR);
		assertFalse(new File(dir, "XX-Nowhere.dat").length() > 0);
	}

	private Downloader downloadUntilFirstProgress(File mirror) throws Exception {
		return downloadUntilFirstProgress(mirror, false);
	}

	/**
	 * Starts the download and, on its first progress report, pauses it, or saves the queue as the
	 * stopping service does (which pauses it) when a mirror file is given, or removes it from the
	 * manager as deleting its row does.
	 */
	private Downloader downloadUntilFirstProgress(final File mirror, final boolean remove) throws Exception {
		// Counted down by the observer once the stop action has run, which releases the waiting
		// test thread.
		final CountDownLatch stopped = new CountDownLatch(1);
		// Progress is reported many times; getAndSet lets only the first qualifying report act, so
		// pause, serialize or remove runs exactly once.
		final AtomicBoolean first = new AtomicBoolean(true);
		final Downloader[] holder = new Downloader[1];
		Observer observer = new Observer() {
			public void update(Observable o, Object arg) {
				Downloader d = (Downloader) o;
				// Requiring DOWNLOADING and progress above zero makes sure some bytes are on disk
				// before the stop, so doneBytes is positive afterwards.
				if (d.getState() == Downloader.DOWNLOADING && d.getProgress() > 0 && first.getAndSet(false)) {
					try {
						if (mirror != null) {
							DownloadManager.getInstance().serialize(mirror);
						} else if (remove) {
							DownloadManager.getInstance().removeDownload(d);
						} else {
							d.pause();
						}
					} catch (Exception e) {
						// Observer.update cannot throw checked exceptions, so a failing serialize
						// or removeDownload is rethrown unchecked on the notifying thread.
						throw new RuntimeException(e);
					}
					stopped.countDown();
				}
			}
		};
		holder[0] = DownloadManager.getInstance().createDownload(url, dir);
		holder[0].addObserver(observer);
		// Fails the test if no progress report arrived within 10 seconds.
		assertTrue(stopped.await(10, TimeUnit.SECONDS));
		holder[0].deleteObserver(observer);
		// let the part thread see the pause and end
		Thread.sleep(300);
		return holder[0];
	}

	/**
	 * Each part is a long array whose element 2 the tests treat as that part's bytes done; for
	 * parts at 3000 and 5000 the sum is 8000.
	 */
	private static long doneBytes(Downloader downloader) {
		long done = 0;
		for (long[] part : downloader.getParts()) {
			done += part[2];
		}
		return done;
	}

	/**
	 * Polls every 20 ms until the state matches or 10 seconds pass; the final assertEquals then
	 * reports expected and actual if time ran out.
	 */
	private static void await(Downloader downloader, int state) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (downloader.getState() != state && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals(state, downloader.getState());
	}
}
