/*
 * Tests ACNUpdateManager's check-and-update cycle against the update server from StandInServer,
 * which publishes module files by module name, version and content. setUp installs the shipped
 * phone book through the SDK, records every update broadcast sent through LocalBroadcastManager,
 * and re-registers the default modules on the manager singleton. Tests publish newer, equal, older
 * or altered files. They then check the code from checkAvailableUpdate (51 with an UPDATE_FOUND
 * broadcast, 50 with NO_UPDATE_FOUND), the code from update, the installed bytes, the version the
 * SDK reports and which broadcasts were sent.
 */
package com.ixtetor.wifi.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.ixtetor.wifi.config.ACNModules;
import com.ixtetor.wifi.database.ACNConfigDb;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import com.ixtetor.wifi.utility.ACNUtility;
import com.lordalin.wifi.android.AppTestRunner;
import com.lordalin.wifi.android.TestSdk;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import standin.StandInServer;
import standin.UpdateServer;

@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class ACNUpdateManagerTest {
	/**
	 * Actions and extras are these prefixes plus a suffix such as UPDATE_FOUND or MODULE_NAME.
	 */
	private static final String ACTION = "com.ixtetor.wifi.roaming.action.";
	private static final String EXTRA = "com.ixtetor.wifi.roaming.extra.";

	/**
	 * Filled by the receiver registered in setUp; tests read it only through broadcast(), which
	 * first delivers anything still queued.
	 */
	private final List<Intent> broadcasts = new ArrayList<Intent>();
	private Context context;
	private UpdateServer server;
	private IxtetorWifiRoaming sdk;
	private File phoneBook;
	private ACNUpdateManager manager;

	@Before
	public void setUp() throws Exception {
		context = TestSdk.init();
		server = StandInServer.start().updates();
		server.reset();
		sdk = IxtetorWifiRoaming.sharedInstance();
		// installs roamingpb.dat and caches its Config table
		assertEquals("1.5.0", sdk.getPhoneBookInfo().getVersion());
		// The installed phone book file that updates must replace or leave untouched.
		phoneBook = new File(sdk.getDatabaseDir(), "roamingpb.dat");

		IntentFilter filter = new IntentFilter();
		for (String action : Arrays.asList("START_TO_CHECK_UPDATE", "CHECK_UPDATE_FAILED", "UPDATE_FOUND",
				"NO_UPDATE_FOUND", "DOWNLOAD_UPDATE_FAILED", "UPDATE_SUCCESS", "UPDATE_FAILED")) {
			filter.addAction(ACTION + action);
		}
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, filter);

		manager = ACNUpdateManager.getInstance();
		// Clearing first keeps modules registered by an earlier test from carrying over, so each
		// test checks exactly the default modules.
		manager.clearModules();
		manager.registerDefaultModules();
	}

	@After
	public void tearDown() {
		// server is still null if setUp failed before assigning it.
		if (server != null) {
			server.reset();
		}
	}

	/** The installed phone book with another PBVersion in its Config table. */
	private byte[] phoneBookWithVersion(String version) throws Exception {
		// Files.copy without REPLACE_EXISTING throws if the target exists, so each version copy
		// can be built only once per test run's cache folder.
		File copy = new File(context.getCacheDir(), "roamingpb-" + version + ".dat");
		Files.copy(phoneBook.toPath(), copy.toPath());
		SQLiteDatabase db = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// Only the PBVersion row changes, so the copy's database content differs from the
		// installed book in its version alone.
		db.execSQL("UPDATE Config SET Value = ? WHERE Key = ?", new Object[] { version, "PBVersion" });
		db.close();
		return Files.readAllBytes(copy.toPath());
	}

	private Intent broadcast(String action) {
		// LocalBroadcastManager delivers on the main looper, so the looper is idled before
		// searching; the first intent with the matching action is returned, or null.
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent intent : broadcasts) {
			if (intent.getAction().equals(ACTION + action)) {
				return intent;
			}
		}
		return null;
	}

	@Test
	public void newerPhoneBookReplacesFileClearsCacheAndRecordsVersion() throws Exception {
		byte[] newer = phoneBookWithVersion("1.6.0");
		server.publish("PHONEBOOK", "1.6.0", newer);

		// The Found map sent with UPDATE_FOUND maps each module with an update to its new version,
		// here PHONEBOOK to 1.6.0.
		assertEquals(51, manager.checkAvailableUpdate());
		assertEquals(Collections.singletonMap("PHONEBOOK", "1.6.0"),
				broadcast("UPDATE_FOUND").getSerializableExtra(EXTRA + "UPDATE_MODULES_INFO"));
		// update returns 0 once the new file is installed; the checks after it show the bytes were
		// replaced, the new version is read, lookups still work and no .bak copy is left.
		assertEquals(0, manager.update());

		assertArrayEquals(newer, Files.readAllBytes(phoneBook.toPath()));
		assertEquals("1.6.0", sdk.getPhoneBookInfo().getVersion());
		assertEquals("DemoNet", sdk.getHotspotInfo("Partner-WISPr").getOperatorName());
		assertFalse(ACNModules.getInstance().getLastUpdateTime().isEmpty());
		assertNotNull(broadcast("UPDATE_SUCCESS"));
		assertFalse(new File(phoneBook.getPath() + ".bak").exists());
		// the next check reports the installed version
		assertEquals(50, manager.checkAvailableUpdate());
	}

	@Test
	public void downloadNotMatchingTheChecksumLeavesTheOldPhoneBook() throws Exception {
		byte[] installed = Files.readAllBytes(phoneBook.toPath());
		byte[] newer = phoneBookWithVersion("1.6.0");
		server.publish("PHONEBOOK", "1.6.0", newer);
		assertEquals(51, manager.checkAvailableUpdate());
		// the file on the server changes after the check: its MD5 is not the announced one
		server.publish("PHONEBOOK", "1.6.0", Arrays.copyOf(newer, newer.length / 2));

		// The shortened download fails with ERR_FAILED; the installed bytes and version stay, the
		// .download file is removed, DOWNLOAD_UPDATE_FAILED names the module, and no last update
		// time is recorded.
		assertEquals(IxtetorWifiRoaming.ERR_FAILED, manager.update());
		assertArrayEquals(installed, Files.readAllBytes(phoneBook.toPath()));
		assertEquals("1.5.0", sdk.getPhoneBookInfo().getVersion());
		assertFalse(new File(phoneBook.getPath() + ".download").exists());
		assertEquals("PHONEBOOK", broadcast("DOWNLOAD_UPDATE_FAILED").getStringExtra(EXTRA + "MODULE_NAME"));
		assertNull(broadcast("UPDATE_SUCCESS"));
		assertTrue(ACNModules.getInstance().getLastUpdateTime().isEmpty());
	}

	@Test
	public void nothingNewerCheckSaysSo() throws Exception {
		server.publish("PHONEBOOK", "1.5.0", Files.readAllBytes(phoneBook.toPath()));
		// The SDK module is published at a version older than the 2.4.4 getSDKInfo reports, so
		// neither module counts as newer.
		server.publish("SDK", "2.4.3", new byte[] { 1 });

		assertEquals(50, manager.checkAvailableUpdate());
		assertNotNull(broadcast("NO_UPDATE_FOUND"));
		assertNull(broadcast("UPDATE_FOUND"));
		// update with nothing to install returns the nonzero code 1052, not 0.
		assertEquals(1052, manager.update());
	}

	@Test
	public void checkAgainstAMissingServerIsAnErrorNotUpToDate() throws Exception {
		// Points UpdateURL at a path the server does not serve; clearCache follows so the changed
		// row is read instead of a cached value.
		SQLiteDatabase db = ACNConfigDb.getInstance().getWritableDatabase();
		db.execSQL("UPDATE Config SET Value = ? WHERE Key = ?",
				new Object[] { StandInServer.BASE + "/nothing-here", "UpdateURL" });
		db.close();
		ACNConfigDb.getInstance().clearCache();

		int result = manager.checkAvailableUpdate();
		// An unreachable update URL must be reported as a failure, neither 50 nor 51, with
		// CHECK_UPDATE_FAILED, and upgrade must then return nonzero.
		assertNotEquals(50, result);
		assertNotEquals(51, result);
		assertNotNull(broadcast("CHECK_UPDATE_FAILED"));
		assertNotEquals(0, sdk.upgrade());
	}

	@Test
	public void upgradeIsAllowedOnceTheIntervalSinceTheLastCheckHasPassed() throws Exception {
		// Traced: before any check (1, 0) is allowed; right after a check (1, 0) is refused and
		// (0, 0) allowed; with the last check set two hours back, (1, 30) is allowed and (2, 30)
		// refused.
		assertTrue(manager.isAllowedUpgrade(1, 0));
		assertEquals(50, manager.checkAvailableUpdate());
		assertFalse(manager.isAllowedUpgrade(1, 0));
		assertTrue(manager.isAllowedUpgrade(0, 0));

		ACNModules.getInstance().setLastCheckUpdateTime(
				ACNUtility.fromDate(new Date(System.currentTimeMillis() - 2 * 3600 * 1000L)));
		assertTrue(manager.isAllowedUpgrade(1, 30));
		assertFalse(manager.isAllowedUpgrade(2, 30));
	}

	@Test
	public void sdkUpgradeReturnsZeroAfterASuccessfulUpdate() throws Exception {
		server.publish("PHONEBOOK", "1.6.0", phoneBookWithVersion("1.6.0"));

		// upgrade returns 0 once the newer phone book has been installed, and the SDK then reports
		// its version.
		assertEquals(0, sdk.upgrade());
		assertEquals("1.6.0", sdk.getPhoneBookInfo().getVersion());
	}

	@Test
	public void newerSdkModuleReplacesTheBuiltInModuleFile() throws Exception {
		// The module file named by getSDKInfo must be overwritten byte for byte with the published
		// content, and the reported version must become 9.0.0.
		File module = new File(sdk.getSDKInfo().getFullFilePath());
		assertTrue(module.exists());
		byte[] newer = { 1, 2, 3 };
		server.publish("SDK", "9.0.0", newer);

		assertEquals(0, sdk.upgrade());
		assertArrayEquals(newer, Files.readAllBytes(module.toPath()));
		assertEquals("9.0.0", sdk.getSDKInfo().getVersion());
	}
}
