/*
 * Tests the IxtetorWifiRoaming singleton's queries over the shipped phone book. Lookups must throw
 * before moduleInit and after moduleRelease. Hotspot lookup matches an SSID exactly, ignoring
 * case, or through a stored SSID used as a pattern, and selection ranks scanned networks by
 * priority, then signal. The tests also check that lists come back sorted and that setOption
 * checks the kind of each value. Every test except the first gets the instance after TestSdk.init;
 * the first resets singletons itself to reach the uninitialised state.
 */
package com.ixtetor.wifi.roaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lordalin.wifi.android.AppTestRunner;
import com.lordalin.wifi.android.TestSdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class IxtetorWifiRoamingTest {

	/**
	 * Builds a scan result with only SSID and RSSI set, the two inputs selectHotspotInfo ranks on.
	 */
	private static IxtetorHotspotInfo scanned(String ssid, int rssi) {
		IxtetorHotspotInfo info = new IxtetorHotspotInfo();
		info.setSSID(ssid);
		info.setRSSI(rssi);
		return info;
	}

	@Test
	public void callsBeforeModuleInitThrowThenInitReturnsZero() throws Exception {
		// Resetting singletons makes sharedInstance return an instance on which moduleInit has not
		// run.
		TestSdk.resetSingletons();
		IxtetorWifiRoaming sdk = IxtetorWifiRoaming.sharedInstance();
		try {
			sdk.getHotspotInfo("Partner-WISPr");
			fail("expected IxtetorUninitializedException");
		} catch (IxtetorUninitializedException expected) {
		}
		// moduleInit returns 0 and enables lookups; moduleRelease returns 0 and makes them throw
		// again, so calls must fall between the two.
		assertEquals(0, sdk.moduleInit(RuntimeEnvironment.getApplication()));
		assertNotNull(sdk.getHotspotInfo("Partner-WISPr"));
		assertEquals(0, sdk.moduleRelease());
		try {
			sdk.getHotspotInfo("Partner-WISPr");
			fail("expected IxtetorUninitializedException after moduleRelease");
		} catch (IxtetorUninitializedException expected) {
		}
	}

	@Test
	public void hotspotInfoOfPartnerExactAndByPattern() throws Exception {
		TestSdk.init();
		IxtetorWifiRoaming sdk = IxtetorWifiRoaming.sharedInstance();
		IxtetorHotspotInfo info = sdk.getHotspotInfo("Partner-WISPr");
		assertEquals("DemoNet", info.getOperatorName());
		assertEquals("Mexico", info.getCountryName());
		assertEquals(2, info.getPriority());
		// case-insensitive exact match, and a stored SSID used as a pattern
		assertEquals("DemoNet", sdk.getHotspotInfo("partner-wispr").getOperatorName());
		assertEquals("AirNet", sdk.getHotspotInfo("AirNet-Terminal1").getOperatorName());
		// An SSID the phone book does not know yields null, not an empty info object.
		assertNull(sdk.getHotspotInfo("HomeRouter"));
	}

	@Test
	public void selectHotspotInfoPicksHighestPriorityThenSignal() throws Exception {
		TestSdk.init();
		IxtetorWifiRoaming sdk = IxtetorWifiRoaming.sharedInstance();
		// HomeRouter is unknown and dropped despite the strongest signal; of the known ones
		// AirNet-Gate2, matched by the AirNet-.* pattern, must win on priority over CityWiFi at
		// -40 and Partner-WISPr at -80. The result carries the scanned SSID and RSSI with the
		// matched entry's operator.
		IxtetorHotspotInfo best = sdk.selectHotspotInfo(Arrays.asList(scanned("HomeRouter", -30),
				scanned("CityWiFi", -40), scanned("Partner-WISPr", -80), scanned("AirNet-Gate2", -70)));
		assertEquals("AirNet-Gate2", best.getSSID());
		assertEquals("AirNet", best.getOperatorName());
		assertEquals(-70, best.getRSSI());

		// equal priorities: the stronger signal wins
		best = sdk.selectHotspotInfo(Arrays.asList(scanned("AirNet-A", -80), scanned("AirNet-B", -50)));
		assertEquals("AirNet-B", best.getSSID());

		// Null when no scanned network is known, and null for an empty list.
		assertNull(sdk.selectHotspotInfo(Arrays.asList(scanned("HomeRouter", -30))));
		assertNull(sdk.selectHotspotInfo(new ArrayList<IxtetorHotspotInfo>()));
	}

	@Test
	public void listsAndLookupsReadTheShippedPhoneBook() throws Exception {
		TestSdk.init();
		IxtetorWifiRoaming sdk = IxtetorWifiRoaming.sharedInstance();
		// Lists are expected in sorted order, and getSupportedSSID returns stored SSIDs as stored,
		// pattern text included.
		assertEquals(Arrays.asList("Mexico", "Spain", "United States"), sdk.getRegionList());
		assertEquals(Arrays.asList("AirNet", "CityNet", "DemoNet"), sdk.getOperatorList());
		assertEquals(Arrays.asList("AirNet-.*", "CityWiFi", "Partner-EAP", "Partner-WISPr"), sdk.getSupportedSSID());

		List<IxtetorHotspotInfo> spain = sdk.getHotspotInfoByRegionName("Spain");
		assertEquals(1, spain.size());
		assertEquals("CityWiFi", spain.get(0).getSSID());
		List<IxtetorHotspotInfo> demo = sdk.getHotspotInfoByOperatorName("DemoNet");
		assertEquals("Partner-WISPr", demo.get(0).getSSID());
		// An unknown region yields an empty list rather than null.
		assertTrue(sdk.getHotspotInfoByRegionName("Atlantis").isEmpty());
	}

	@Test
	public void phoneBookAndSdkInfoGiveShippedVersions() throws Exception {
		TestSdk.init();
		IxtetorWifiRoaming sdk = IxtetorWifiRoaming.sharedInstance();
		IxtetorPhoneBookInfo pb = sdk.getPhoneBookInfo();
		assertEquals("1.5.0", pb.getVersion());
		assertEquals("roamingpb.dat", pb.getFileName());
		// Only checked to be positive, since the install time differs from run to run.
		assertTrue(pb.getLastUpdateTime() > 0);
		assertEquals("2.4.4", sdk.getSDKInfo().getVersion());
	}

	@Test
	public void setOptionRejectsValueOfTheWrongKind() throws Exception {
		TestSdk.init();
		IxtetorWifiRoaming sdk = IxtetorWifiRoaming.sharedInstance();
		// A value of the wrong type gives ERR_INVALID_OPTION_FLAG (a boolean or String where the
		// option takes another kind); a value of the right type that is out of range, such as a 0
		// ms login timeout, gives ERR_INVALID_OPTION_VALUE.
		assertEquals(0, sdk.setOption(IxtetorOption.IXTETOR_OPTION_LOGIN_TIMEOUT, 30000));
		assertEquals(IxtetorWifiRoaming.ERR_INVALID_OPTION_FLAG, sdk.setOption(IxtetorOption.IXTETOR_OPTION_LOGIN_TIMEOUT, true));
		assertEquals(IxtetorWifiRoaming.ERR_INVALID_OPTION_FLAG, sdk.setOption(IxtetorOption.IXTETOR_OPTIOIN_ENABLE_LOG, "yes"));
		assertEquals(IxtetorWifiRoaming.ERR_INVALID_OPTION_VALUE, sdk.setOption(IxtetorOption.IXTETOR_OPTION_LOGIN_TIMEOUT, 0));
		assertEquals(0, sdk.setOption(IxtetorOption.IXTETOR_OPTION_LOG_LEVEL, IxtetorLogLevel.IXTETOR_LOG_LEVEL_WARN));
	}
}
