/*
 * Roaming database module for the update wrappers. It reports its version under the name
 * "HOTSPOT", with roamingdb.dat in the database directory, and stores a new or restored version in
 * ACNModules after the base class moves the file.
 */
package com.ixtetor.wifi.update;

import com.ixtetor.wifi.config.ACNModules;
import com.ixtetor.wifi.config.Version;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;

import java.io.File;

public class ACNRoamingDbUpdateWrapper extends ACNUpdateableWrapper{
	
	private static final String TAG = ACNRoamingDbUpdateWrapper.class.getSimpleName();

	public ACNModuleInfo getModuleInfo() throws ACNOperationException{
		String text = ACNModules.getInstance().getRoamingDbVersion().toString();
		String roamingDbPath = IxtetorWifiRoaming.sharedInstance().getDatabaseDir() + File.separator + "roamingdb.dat";
		ACNModuleInfo moduleInfo = new ACNModuleInfo("HOTSPOT", roamingDbPath, text);
		return moduleInfo;
	}

	@Override
	protected boolean saveVersion(String version) {
		ACNModules.getInstance().setRoamingDbVersion(Version.parseVersion(version));
		return true;
	}
}
