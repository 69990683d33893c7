/*
 * Static file helpers: null-tolerant delete, stream or file copy into a target file, and recursive
 * delete through Commons IO. Each copy overload closes only the stream it opened itself.
 */
package com.ixtetor.wifi.utility;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File operations shared by the SDK: copy, delete, recursive delete.
 */
public class FileHelper {

	/**
	 * Deletes the file at the path, if there is one.
	 */
	public static boolean deleteFile(String path) {
		// A null path short-circuits to false without touching the file system; File.delete also
		// returns false when nothing is there or the delete fails.
		return path != null && new File(path).delete();
	}

	/**
	 * Writes the stream to the target file (replacing it); the stream is left open.
	 *
	 * @return the number of bytes written
	 */
	public static long copy(InputStream input, File target) throws IOException {
		// FileOutputStream truncates an existing target, so a copy that fails partway leaves a
		// shortened file.
		OutputStream output = new FileOutputStream(target);
		try {
			return IOUtils.copyLarge(input, output);
		} finally {
			// Closing in finally frees the output even when copyLarge throws.
			output.close();
		}
	}

	public static long copy(File source, File target) throws IOException {
		InputStream input = new FileInputStream(source);
		try {
			return copy(input, target);
		} finally {
			// This overload opened the input, so it closes it after the stream copy, even on
			// failure.
			input.close();
		}
	}

	/**
	 * Deletes a file, or a folder with everything in it.
	 */
	public static void removeRec(File file) {
		// deleteQuietly accepts null and swallows errors, so a failed or partial recursive delete
		// goes unreported.
		FileUtils.deleteQuietly(file);
	}
}
