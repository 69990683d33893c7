/*
 * Copies hotspot databases bundled in the app's "hotspot" asset folder into the hotspot directory,
 * only while a saved preference flag is unset. On that first run init copies the files if external
 * storage is mounted, otherwise deletes all downloaded databases, and then sets the flag either
 * way. Each file is skipped if a file with the same base name and a .dat suffix already exists,
 * and a successful copy is renamed to that .dat name.
 */
package com.ixtetor.wifi.android.map;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import com.ixtetor.wifi.android.common.ACNStorageManager;
import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.map.download.ACNLocalDownloadManager;
import com.ixtetor.wifi.android.settings.ACNSharedPreferences;
import com.ixtetor.wifi.utility.ACNLog;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 预加载数据库文件
 *
 */
public class PreLoadDB {

	private static final String TAG = PreLoadDB.class.getSimpleName();
	
	static PreLoadDB instance;

	Context mContext = IxtetorWifiApplication.getContext();

	ACNSharedPreferences mPreferences = new ACNSharedPreferences();

	AssetManager assetManager = mContext.getAssets();

	static String COPY_FROM_DIR;

	static String COPY_TO_DIR;

	/**
	 * Sets the shared static paths; they stay unset until the first getInstance call.
	 */
	private PreLoadDB() {
		//copy asset files directory name
		COPY_FROM_DIR = "hotspot";
		COPY_TO_DIR = ACNStorageManager.getInstance().getHotspotDir().getAbsolutePath();
	}

	public static PreLoadDB getInstance() {
		if (instance == null) {
			synchronized (PreLoadDB.class) {
				if (instance == null) {
					instance = new PreLoadDB();
				}
			}
		}

		return instance;
	}

	public void init() {

		boolean preloadFlag = mPreferences.getPreloadFlag();
		
		if (!preloadFlag) {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				copyDB();
			} else {//remove all if dont have sdcard
				ACNLocalDownloadManager.getInstance().deleteAllDownloadedDB();
			}
			
			mPreferences.savePreloadFlag(true);
		} else {
			// On later runs the caller's thread just blocks for three seconds; an interrupt ends
			// the wait early and is ignored.
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
		}
	}

	private void copyDB() {
		//copy db from assets/hotspot to the hotspot dir
		ACNLog.d(TAG, "copy preload db");
		try {
			// If listing the asset folder fails, nothing is copied and the error is only printed.
			String[] dbNameArray = assetManager.list(COPY_FROM_DIR);
			for (int i = 0; i < dbNameArray.length; i++) {
				String dbName = dbNameArray[i];
				Boolean flag = copySingleDB(dbName);
				if (flag) {
					rename(dbName);
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private boolean copySingleDB(String dbName) {
		boolean flag = false;
		String fromFilePath = new StringBuilder(COPY_FROM_DIR).append(File.separator).append(dbName).toString();
		String toFilePath = new StringBuilder(COPY_TO_DIR).append(File.separator).append(dbName).toString();
		InputStream is = null;
		FileOutputStream fos = null;
		// Looks for the renamed target, e.g. for hs.db it checks hs.dat, so a database copied on
		// an earlier run is not copied again.
		boolean isExists = checkIsExists(dbName);
		if (!isExists) {
			try {
				is = assetManager.open(fromFilePath);
				fos = new FileOutputStream(toFilePath);
				IOUtils.copy(is, fos);

				flag = true;

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Both streams are closed whether or not the copy worked; flag stays false on any
				// failure.
				IOUtils.closeQuietly(is);
				IOUtils.closeQuietly(fos);
			}
		}
		return flag;
	}

	private boolean checkIsExists(String dbName) {
		String newName = changeSuffix(dbName);//modify suffix
		String toFilePath = new StringBuilder(COPY_TO_DIR).append(File.separator).append(newName).toString();
		File toFile = new File(toFilePath);

		return toFile.exists();

	}

	private String changeSuffix(String dbName) {
		int index = dbName.lastIndexOf(".");
		// Keeps everything before the last dot, e.g. city.v2.db becomes city.v2.dat.
		String newName = new StringBuilder(dbName.substring(0, index)).append(".dat").toString();//do not include the suffix name

		return newName;
	}

	private void rename(String dbName) {
		String copyFilePath = new StringBuilder(COPY_TO_DIR).append(File.separator).append(dbName).toString();
		int index = copyFilePath.lastIndexOf(".");
		int length = copyFilePath.length();
		String unit = copyFilePath.substring(index, length);

		// A file already ending in .dat keeps its name; any other suffix is swapped, e.g.
		// us.sqlite becomes us.dat.
		if (!".dat".equals(unit)) {
			File copyFile = new File(copyFilePath);
			String modifyCopyFilePath = new StringBuilder(copyFilePath.substring(0, index)).append(".dat").toString();//modify suffix, after copying
			File modifyCopyFile = new File(modifyCopyFilePath);
			
			copyFile.renameTo(modifyCopyFile);
		}
		
	}


}
