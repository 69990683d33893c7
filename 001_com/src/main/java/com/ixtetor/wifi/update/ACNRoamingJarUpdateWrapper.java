/*
 * Roaming SDK module for the update wrappers. It reports the SDK version under the name "SDK",
 * with roamingimpl.jar in the app files directory rather than the database directory, and records
 * new or restored versions in ACNModules.
 */
package com.ixtetor.wifi.update;

import com.ixtetor.wifi.config.ACNModules;
import com.ixtetor.wifi.config.Version;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;

import java.io.File;

public class ACNRoamingJarUpdateWrapper extends ACNUpdateableWrapper {
	
	private static final String TAG = ACNRoamingJarUpdateWrapper.class.getSimpleName();

	public ACNModuleInfo getModuleInfo() throws ACNOperationException {
		String version = ACNModules.getInstance().getRoamingSdkVersion().toString();

		String roamingJarPath = IxtetorWifiRoaming.sharedInstance().getFilesDir() + File.separator + "roamingimpl.jar";
		ACNModuleInfo moduleInfo = new ACNModuleInfo("SDK", roamingJarPath,
				version);
		return moduleInfo;
	}

	protected boolean saveVersion(String version) {
		ACNModules.getInstance().setRoamingSdkVersion(Version.parseVersion(version));
		return true;
	}
}
