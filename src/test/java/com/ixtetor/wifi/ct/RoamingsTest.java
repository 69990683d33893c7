/*
 * Runs the Roamings facade through initialize, annotation of a list of SSID-only HotspotInfo
 * objects from the shipped data, and release. Singletons are reset first so initialize starts from
 * nothing, and both initialize and release must return ROAMING_NO_ERROR.
 */
package com.ixtetor.wifi.ct;

import static org.junit.Assert.assertEquals;

import com.lordalin.wifi.android.AppTestRunner;
import com.lordalin.wifi.android.TestSdk;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class RoamingsTest {

	@Test
	public void initializeAnnotateHotspotsAndRelease() throws Exception {
		TestSdk.resetSingletons();
		Roamings roamings = new Roamings(RuntimeEnvironment.getApplication());
		assertEquals(RoamingStatus.ROAMING_NO_ERROR, roamings.initialize());

		// The assertions read the result by input position: index 0 is CityWiFi, which the data
		// knows (priority 1, Spain, CityNet), and index 1 is HomeRouter, which it does not know,
		// so its priority is expected to read -1.
		List<HotspotInfo> result = roamings.getHotspotInfo(Arrays.asList(new HotspotInfo("CityWiFi"), new HotspotInfo("HomeRouter")));
		assertEquals(1, result.get(0).getPriority());
		assertEquals("Spain", result.get(0).getCountry());
		assertEquals("CityNet", result.get(0).getOperators());
		assertEquals(-1, result.get(1).getPriority());

		assertEquals(RoamingStatus.ROAMING_NO_ERROR, roamings.release());
	}
}
