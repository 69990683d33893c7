/*
 * Phone book module for the update wrappers. It reports the current version and the roamingpb.dat
 * path under the database directory, and stores versions after a replace or revert. It also clears
 * the phone book cache after a successful update.
 */
package com.ixtetor.wifi.update;

import com.ixtetor.wifi.config.ACNModules;
import com.ixtetor.wifi.config.Version;
import com.ixtetor.wifi.database.ACNPhoneBookDb;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;

import java.io.File;

public class ACNPhoneBookUpdateWrapper extends ACNUpdateableWrapper{
	public ACNModuleInfo getModuleInfo() throws ACNOperationException{
		String text = ACNModules.getInstance().getPhoneBookVersion().toString();
		String path = IxtetorWifiRoaming.sharedInstance().getDatabaseDir() + File.separator + "roamingpb.dat";
		ACNModuleInfo moduleInfo = new ACNModuleInfo("PHONEBOOK", path, text);
		return moduleInfo;
	}

	@Override
	protected boolean saveVersion(String version) {
		ACNModules.getInstance().setPhoneBookVersion(Version.parseVersion(version));
		return true;
	}

	@Override
	public int update(ACNModuleUpdateInfo updateInfo) {
		int result = super.update(updateInfo);
		// 100: update succeeded
		if (result == 100) {
			// The cache is dropped only on 100; after 101 or 102 the file is unchanged and the
			// cache is kept.
			ACNPhoneBookDb.getInstance().clearCache();
		}
		return result;
	}
}
