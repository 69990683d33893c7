/*
 * Treats the host application itself as an updatable module. getModuleInfo reads the installed
 * versionName from PackageManager, while backup, revert and saveVersion do nothing and report
 * true.
 */
package com.ixtetor.wifi.update;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import com.ixtetor.wifi.utility.ACNLog;

public class ACNAppUpdateWrapper extends ACNUpdateableWrapper{
	
	private static final String TAG = ACNAppUpdateWrapper.class.getSimpleName();

	public ACNModuleInfo getModuleInfo() throws ACNOperationException{
		Context context = IxtetorWifiRoaming.sharedInstance().getContext();
		// Stays empty when the package lookup fails, so the returned info then has an empty
		// version.
		String text = "";
		try {
			text = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			ACNLog.e(TAG, e);
		}
		ACNModuleInfo moduleInfo = new ACNModuleInfo(context.getPackageName(), "", text );
		return moduleInfo;
	}

	@Override
	protected boolean saveVersion(String version) {
		return true;
	}

	@Override
	public boolean revert(ACNModuleUpdateInfo lastUpdateInfo) {
		return true;
	}
	
	/**
	 * Overrides the base update and returns 0, which is none of the base class's 100, 101 or 102
	 * codes; no file is touched.
	 */
	public int update(ACNModuleUpdateInfo updateInfo) {
		return 0;
	}

	@Override
	public boolean backup(ACNModuleUpdateInfo moduleInfo) {
		//don't need to backup
		return true;
	}
}
