/*
 * Process-wide list of Downloader objects, with every list change guarded by the instance lock.
 * createDownload adds a download and starts it, and removeDownload drops it and stops it.
 * serialize and deserialize save and restore the whole list through one binary layout: a count,
 * then for each download its URL, folder, connection count, state, size and its parts as three
 * longs each. Both methods must keep that field order identical.
 */
package com.ixtetor.wifi.download;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The downloads in progress, one per URL; kept in a file across restarts of the service.
 */
public class DownloadManager {
	private static DownloadManager instance;

	private final List<Downloader> mDownloads = new ArrayList<Downloader>();
	/**
	 * This is read only when a download is created; restored downloads keep the count saved with
	 * them.
	 */
	private int mNumConnPerDownload = 1;

	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	/**
	 * @param numConn how many connections each new download uses
	 */
	public void SetNumConnPerDownload(int numConn) {
		mNumConnPerDownload = numConn;
	}

	/**
	 * Starts downloading the URL into the folder.
	 */
	public synchronized Downloader createDownload(URL url, String outputFolder) {
		// A second download of a URL already in the list is not rejected here.
		Downloader downloader = new Downloader(url, outputFolder, mNumConnPerDownload);
		mDownloads.add(downloader);
		downloader.prepareToDownload();
		return downloader;
	}

	/**
	 * @return the download of the URL, or null if there is none
	 */
	public synchronized Downloader getDownloadByUrl(URL url) {
		for (Downloader downloader : mDownloads) {
			if (downloader.getUrl().toString().equals(url.toString())) {
				return downloader;
			}
		}
		return null;
	}

	/**
	 * Also stops the download if it is running or paused.
	 */
	public synchronized void removeDownload(Downloader downloader) {
		mDownloads.remove(downloader);
		// Downloads in any other state are only dropped from the list.
		if (downloader.getState() == Downloader.DOWNLOADING || downloader.getState() == Downloader.PAUSED) {
			downloader.cancel();
		}
	}

	public synchronized List<Downloader> getDownloadList() {
		// A copy is returned, so the caller can loop over it while the list changes.
		return new ArrayList<Downloader>(mDownloads);
	}

	/**
	 * Writes each download's URL, folder, ranges and state, pausing the running ones.
	 */
	public synchronized void serialize(File file) throws IOException {
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		try {
			out.writeInt(mDownloads.size());
			for (Downloader downloader : mDownloads) {
				// The state is read before pausing, so a download that was running is saved as
				// DOWNLOADING, not PAUSED.
				int state = downloader.getState();
				downloader.pause();
				out.writeUTF(downloader.getUrl().toString());
				out.writeUTF(downloader.getOutputFolder());
				out.writeInt(downloader.getNumConnections());
				out.writeInt(state);
				out.writeLong(downloader.getSize());
				long[][] parts = downloader.getParts();
				// Null parts are written as a count of 0, which deserialize reads back as null.
				out.writeInt(parts == null ? 0 : parts.length);
				if (parts != null) {
					for (long[] part : parts) {
						out.writeLong(part[0]);
						out.writeLong(part[1]);
						out.writeLong(part[2]);
					}
				}
			}
		} finally {
			out.close();
		}
	}

	/**
	 * Takes back the downloads written by serialize; those that were running go on.
	 */
	public synchronized void deserialize(File file) throws IOException {
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			int count = in.readInt();
			for (int i = 0; i < count; i++) {
				URL url = new URL(in.readUTF());
				String folder = in.readUTF();
				int numConn = in.readInt();
				int state = in.readInt();
				long size = in.readLong();
				int partCount = in.readInt();
				long[][] parts = partCount == 0 ? null : new long[partCount][];
				for (int p = 0; p < partCount; p++) {
					parts[p] = new long[] { in.readLong(), in.readLong(), in.readLong() };
				}
				// The whole record has already been read before this skip, so the stream stays
				// aligned with the next record.
				if (getDownloadByUrl(url) != null) {
					continue;
				}
				Downloader downloader = new Downloader(url, folder, numConn, size, parts);
				mDownloads.add(downloader);
				// Only downloads saved while running start again; all others are restored idle.
				if (state == Downloader.DOWNLOADING) {
					downloader.prepareToDownload();
				}
			}
		} finally {
			in.close();
		}
	}
}
