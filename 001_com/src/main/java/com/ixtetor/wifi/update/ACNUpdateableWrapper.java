/*
 * Shared file-based update flow for the module wrappers. backup copies the current target file to
 * the backup path. update either renames a downloaded package over the target or opens the package
 * location in another app, and revert renames the backup back over the target. Subclasses supply
 * getModuleInfo and saveVersion, which records the version after a replace or a successful revert.
 */
package com.ixtetor.wifi.update;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.FileHelper;

import java.io.File;
import java.io.IOException;

public abstract class ACNUpdateableWrapper implements ACNUpdateableModule{
	
	private static final String TAG = ACNUpdateableWrapper.class.getSimpleName();

	/**
	 * Returns true only when the backup file exists, is moved onto the target path, and
	 * saveVersion succeeds; a missing backup just logs and returns false. The rename moves the
	 * backup away, so a second revert finds nothing.
	 */
	@Override
	public boolean revert(ACNModuleUpdateInfo lastUpdateInfo) {
		boolean result = false;
		lastUpdateInfo.dump();
		String updateWay = lastUpdateInfo.getUpdateWay();
		if (TextUtils.isEmpty(updateWay)) {
			throw new IllegalArgumentException("update way");
		}

		String backupFilePath = lastUpdateInfo.getBackupFilePath();
		if (TextUtils.isEmpty(backupFilePath)) {
			throw new IllegalArgumentException("backupFilePath");
		}
		File backupFile = new File(backupFilePath);
		if (!backupFile.exists()) {
			ACNLog.d(TAG, "No backup file found");
		} else {

			String targetFilePath = lastUpdateInfo.getTargetFilePath();
			if (TextUtils.isEmpty(targetFilePath)) {
				throw new IllegalArgumentException("targetFilePath");
			}
			File file = new File(targetFilePath);
			file.delete();//delete the existing first
			if (!backupFile.renameTo(file)) {
				ACNLog.e(TAG, "Can not copy backup file back");
			}
			else {
				result = saveVersion(lastUpdateInfo.getOldVersion());
			}
		}

		return result;
	}

	protected abstract boolean saveVersion(String version);

	// Returns 100 on success, 101 on failure, 102 when handed off to another app.
	@Override
	public int update(ACNModuleUpdateInfo updateInfo) {
		int result = 101;
		if (updateInfo == null) {
			throw new IllegalArgumentException("updateInfo");
		}

		updateInfo.dump();
		String updateWay = updateInfo.getUpdateWay();
		String updatePackagePath = updateInfo.getUpdateFilePath();
		// Compared case-insensitively, so "replace" and "Replace" select the same branch.
		if (updateWay.equalsIgnoreCase("REPLACE")) {
			File updatePackageFile = new File(updatePackagePath);
			if (!updatePackageFile.exists()) {
				ACNLog.d(TAG, "Update package dosn't exist");
			} else {
				File targetFile = new File(updateInfo.getTargetFilePath());
				targetFile.delete();//delete the existing first
				if (!updatePackageFile.renameTo(targetFile)) {
					ACNLog.e(TAG, "rename file failed:" + targetFile);
				} else {
					// The result of saveVersion is not checked; 100 is returned once the rename
					// has succeeded.
					saveVersion(updateInfo.getNewVersion());
					result = 100;
				}
			}

		} else if (updateWay.equalsIgnoreCase("REDIRECT")) {
			// Here the update file path is parsed as a URI and opened with ACTION_VIEW, and 102 is
			// returned right after startActivity is called.
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setData(Uri.parse(updatePackagePath));
			IxtetorWifiRoaming.sharedInstance().getContext().startActivity(intent);
			result = 102;
		} else {
			ACNLog.w(TAG, "unsupported updateWay:" + updateWay);
		}
		return result;
	}

	/**
	 * Creates an empty backup file first if none exists, then copies the target into it.
	 */
	@Override
	public boolean backup(ACNModuleUpdateInfo moduleInfo) {
		boolean result = false;
		if (moduleInfo == null) {
			throw new IllegalArgumentException("backup moduleInfo");
		}

		File backupFile = new File(moduleInfo.getBackupFilePath());
		if (!backupFile.exists()) {
			try {
				backupFile.createNewFile();
			} catch (IOException e) {
				ACNLog.e(TAG, "create new backup file:" + e);
				return result;
			}
		}

		File targetFile = new File(moduleInfo.getTargetFilePath());
		if (!targetFile.exists()) {
			ACNLog.w(TAG, "Can not find targetFile:" + targetFile.getAbsolutePath());
		} else {
			try {
				long copiedBytes = FileHelper.copy(targetFile, backupFile);
				// A copy of 0 bytes counts as failure, so an empty target file gives false even
				// though the copy ran.
				if(copiedBytes > 0){
					result = true;
				}
			} catch (IOException e) {
				ACNLog.e(TAG, "copy file error:" + e);
			}
		}
		
		return result;
	}

}
