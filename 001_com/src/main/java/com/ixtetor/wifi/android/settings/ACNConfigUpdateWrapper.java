/*
 * Adapts the configuration database to the updatable-module contract. It reports the module's name
 * ("CONFIG"), its file path and its current version, and it records a new version when asked. When
 * the parent update reports code 100, it also clears the config database cache.
 */
package com.ixtetor.wifi.android.settings;

import com.ixtetor.wifi.config.ACNModules;
import com.ixtetor.wifi.config.Version;
import com.ixtetor.wifi.database.ACNConfigDb;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import com.ixtetor.wifi.update.ACNModuleInfo;
import com.ixtetor.wifi.update.ACNModuleUpdateInfo;
import com.ixtetor.wifi.update.ACNOperationException;
import com.ixtetor.wifi.update.ACNUpdateableWrapper;

import java.io.File;

public class ACNConfigUpdateWrapper extends ACNUpdateableWrapper {

	public ACNConfigUpdateWrapper() {

	}

	@Override
	public ACNModuleInfo getModuleInfo() throws ACNOperationException {
		String dbVersion = ACNModules.getInstance().getConfigDbVersion().toString();		
		// The file path is the roaming library's database directory joined with the platform
		// separator and "roamingcfg.dat", for example "<dbdir>/roamingcfg.dat".
		String fileName = IxtetorWifiRoaming.sharedInstance().getDatabaseDir() + File.separator + "roamingcfg.dat";
		
		ACNModuleInfo moduleInfo = new ACNModuleInfo("CONFIG", fileName, dbVersion);
		return moduleInfo;
	}
	
	@Override
	protected boolean saveVersion(String version) {
		// The version string is parsed into a Version and stored on the modules singleton. The
		// method reports success regardless of the parse result.
		ACNModules.getInstance().setConfigDbVersion(Version.parseVersion(version));		
		
		return true;
	}
	
	@Override
	public int update(ACNModuleUpdateInfo updateInfo){
		// The whole update is delegated to the parent. Only a result of 100 triggers cache
		// clearing, so values cached from the old database are dropped. Any other code is returned
		// unchanged.
		int ret = super.update(updateInfo);
		// 100 means the update succeeded
		if (ret == 100) {
			// clear cache after update config db completely
			ACNConfigDb.getInstance().clearCache();
		}
		return ret;
	}
}
