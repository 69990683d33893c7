/*
 * Static helpers with no state. unzipFile writes each zip entry under a target folder, checks
 * every path against that folder first, and closes the zip in every case. deleteFile removes a
 * file or a folder tree through FileHelper.removeRec and does nothing for a missing path.
 */
package com.ixtetor.wifi.android.news;

import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.FileHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * File helpers for the downloaded banner and news packages: unpacking a zip into a folder and
 * deleting files or whole folders.
 */
public class ACNFileUtils {
	private static final String TAG = ACNFileUtils.class.getSimpleName();

	/**
	 * Unpacks every entry of the zip under destFolder, keeping the zip's folders (e.g.
	 * "default/banner_p.png"). Entries that would land outside destFolder are skipped.
	 *
	 * @return false if the zip could not be read or a file not written
	 */
	public static boolean unzipFile(File zip, String destFolder) {
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(zip);
			// Both paths are made canonical, so ".." parts and links are resolved before the
			// prefix check compares them.
			File dest = new File(destFolder).getCanonicalFile();
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(dest, entry.getName()).getCanonicalFile();
				// The separator is added so a sibling such as "/x/banner2" does not pass as being
				// inside "/x/banner". For example, with folder /x/banner, the entry "../y.png"
				// resolves to /x/y.png and is skipped. An entry naming the folder itself is
				// skipped too.
				if (!target.getPath().startsWith(dest.getPath() + File.separator)) {
					ACNLog.d(TAG, "skipping zip entry outside the folder: " + entry.getName());
					continue;
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Parent folders are created here for files whose folder entry comes later in the
				// zip or not at all.
				target.getParentFile().mkdirs();
				InputStream in = zipFile.getInputStream(entry);
				try {
					FileHelper.copy(in, target);
				} finally {
					in.close();
				}
			}
			// Returns true even when some entries were skipped as outside the folder.
			return true;
		} catch (IOException e) {
			ACNLog.e(TAG, e);
			return false;
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					// ignored
				}
			}
		}
	}

	/**
	 * Deletes the file, or the folder with everything in it.
	 */
	public static void deleteFile(File file) {
		// A null or missing path is ignored without error.
		if (file != null && file.exists()) {
			FileHelper.removeRec(file);
		}
	}

	public static void deleteFile(String path) {
		deleteFile(new File(path));
	}
}
