/*
 * Downloads one URL over HTTP into a file in a folder. The file is cut into byte ranges, and each
 * range is fetched by its own thread and written at its own offset through a RandomAccessFile.
 * prepareToDownload starts a coordinator thread. On a first run it learns the size, cuts the
 * ranges and truncates the file, then starts one thread per range. Every range thread adds its
 * byte count into the shared parts array under the object's lock. Pause and cancel only change
 * mState, which the range loops check between reads. A later start bumps mRun so that threads left
 * over from an earlier start drop out. The last range thread of the current run decides between
 * COMPLETE and ERROR.
 */
package com.ixtetor.wifi.download;

import com.ixtetor.wifi.utility.ACNLog;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Observable;

/**
 * One HTTP download into a folder, in one or more byte ranges fetched side by side. Observers hear
 * of every state change and of each whole percent of progress. A paused or failed download goes on
 * from the bytes it has (HTTP Range).
 */
public class Downloader extends Observable {
	private static final String TAG = Downloader.class.getSimpleName();
	private static final int BUFFER_SIZE = 8192;
	private static final int TIMEOUT_MS = 15000;

	public static final int DOWNLOADING = 0;
	public static final int PAUSED = 1;
	public static final int COMPLETE = 2;
	public static final int CANCELLED = 3;
	public static final int ERROR = 4;

	private final URL mUrl;
	private final String mOutputFolder;
	private final int mNumConnections;
	/**
	 * Volatile because range threads read it without the lock in their loop condition. It starts
	 * as PAUSED so that the first prepareToDownload passes its guard.
	 */
	private volatile int mState = PAUSED;
	/**
	 * Stays -1 until split sets it. It is also -1 when the server sends no Content-Length, and
	 * then getProgress reports 0 until the state is COMPLETE.
	 */
	private long mSize = -1;
	// per part: first byte, last byte (-1: to the end), bytes done
	private long[][] mParts;
	/**
	 * Number of range threads of the current run that have not ended yet. It is set before any of
	 * them starts and counted down in partEnded.
	 */
	private int mRunningParts;
	// which start the part threads belong to: those of an earlier start (before a pause) stop
	private int mRun;
	/**
	 * Starts at -1 so that the first progress report always reaches observers.
	 */
	private int mLastNotifiedPercent = -1;

	Downloader(URL url, String outputFolder, int numConnections) {
		mUrl = url;
		mOutputFolder = outputFolder;
		// Zero or negative counts become one, so split always makes at least one range.
		mNumConnections = Math.max(1, numConnections);
	}

	/**
	 * Resumes with the size and ranges of an earlier download, such as those read from getSize and
	 * getParts. Because mParts is set, download skips split and keeps the bytes already in the
	 * file.
	 */
	Downloader(URL url, String outputFolder, int numConnections, long size, long[][] parts) {
		this(url, outputFolder, numConnections);
		mSize = size;
		mParts = parts;
	}

	public URL getUrl() {
		return mUrl;
	}

	String getOutputFolder() {
		return mOutputFolder;
	}

	int getNumConnections() {
		return mNumConnections;
	}

	synchronized long getSize() {
		return mSize;
	}

	/**
	 * Returns the array the range threads write to, so its done counts keep changing after the
	 * call while a run is active.
	 */
	synchronized long[][] getParts() {
		return mParts;
	}

	public String getLocalFilePath() {
		// The name is the last segment of the URL path, so two URLs that end in the same name
		// write the same file in the folder.
		return new File(mOutputFolder, FilenameUtils.getName(mUrl.getPath())).getAbsolutePath();
	}

	public int getState() {
		return mState;
	}

	/**
	 * @return percent done, 0 to 100
	 */
	public synchronized float getProgress() {
		// Covers the time before split runs and a server that gave no size.
		if (mParts == null || mSize <= 0) {
			return mState == COMPLETE ? 100 : 0;
		}
		long done = 0;
		for (long[] part : mParts) {
			done += part[2];
		}
		// Example: size 1000 with ranges that have 250 and 130 bytes done gives 38.0.
		return done * 100f / mSize;
	}

	/**
	 * Starts the download, or goes on with it after a pause or an error.
	 */
	public synchronized void prepareToDownload() {
		// A second start while running would launch a second set of range threads, and a finished
		// download is never fetched again.
		if (mState == DOWNLOADING || mState == COMPLETE) {
			return;
		}
		setState(DOWNLOADING);
		// Each range thread keeps this number so that partEnded and the write loop can tell it
		// apart from threads of a later start.
		final int run = ++mRun;
		new Thread(new Runnable() {
			public void run() {
				download(run);
			}
		}, "Downloader").start();
	}

	public void pause() {
		if (mState == DOWNLOADING) {
			setState(PAUSED);
		}
	}

	public void cancel() {
		setState(CANCELLED);
	}

	private void download(final int run) {
		try {
			File file = new File(getLocalFilePath());
			file.getParentFile().mkdirs();
			// On a resume mParts is already set, so the file is not truncated and the bytes
			// already written are reused.
			if (mParts == null) {
				split();
				// a new download: no bytes of an older file of the same name may stay at the end
				new FileOutputStream(file).close();
			}
			synchronized (this) {
				// Set before any range thread starts, so a range that ends at once cannot bring
				// the count to zero while others are still being started.
				mRunningParts = mParts.length;
			}
			for (final long[] part : mParts) {
				new Thread(new Runnable() {
					public void run() {
						downloadPart(part, run);
					}
				}, "Downloader-part").start();
			}
		} catch (IOException e) {
			ACNLog.e(TAG, "Download of " + mUrl + " failed: " + e);
			setState(ERROR);
		}
	}

	/**
	 * Learns the size and cuts the file into one range per connection.
	 */
	private void split() throws IOException {
		// All -1 arguments mean no Range header, so the reply reports the size of the whole file.
		HttpURLConnection connection = open(-1, -1, -1);
		long size = connection.getContentLength();
		connection.disconnect();
		// There are never more ranges than bytes, so no range is empty. An unknown size gives one
		// open-ended range.
		int count = size > 0 ? (int) Math.min(mNumConnections, size) : 1;
		long[][] parts = new long[count][];
		for (int i = 0; i < count; i++) {
			// Example: size 10 and count 3 give the ranges 0-2, 3-5 and 6-9, because 10*1/3 is 3
			// and 10*2/3 is 6.
			long first = size > 0 ? size * i / count : 0;
			long last = size > 0 ? size * (i + 1) / count - 1 : -1;
			parts[i] = new long[] { first, last, 0 };
		}
		synchronized (this) {
			mSize = size;
			mParts = parts;
		}
	}

	private HttpURLConnection open(long first, long last, long done) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) mUrl.openConnection();
		connection.setConnectTimeout(TIMEOUT_MS);
		connection.setReadTimeout(TIMEOUT_MS);
		if (first >= 0) {
			// The range starts after the bytes already done, so a resumed range goes on where it
			// stopped. When last is -1 the header reads "bytes=N-" and asks for everything to the
			// end.
			connection.setRequestProperty("Range", "bytes=" + (first + done) + "-" + (last >= 0 ? last : ""));
		}
		connection.connect();
		int code = connection.getResponseCode();
		// Both 200 and 206 pass this check. The caller then tells the two apart.
		if (code / 100 != 2) {
			connection.disconnect();
			throw new IOException("HTTP " + code + " for " + mUrl);
		}
		return connection;
	}

	private void downloadPart(long[] part, int run) {
		boolean failed = false;
		HttpURLConnection connection = null;
		RandomAccessFile out = null;
		try {
			// A bounded range whose bytes are all done opens no connection and goes straight to
			// partEnded as not failed.
			if (part[1] < 0 || part[0] + part[2] <= part[1]) {
				connection = open(part[0], part[1], part[2]);
				if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					// the server sends the whole file: only a download in one part can use it
					if (mParts.length > 1) {
						throw new IOException("No byte ranges from " + mUrl);
					}
					synchronized (this) {
						// A full body starts again from byte zero, so the done count is reset and
						// writing begins at the range's first byte.
						part[2] = 0;
					}
				}
				InputStream in = connection.getInputStream();
				out = new RandomAccessFile(getLocalFilePath(), "rw");
				out.seek(part[0] + part[2]);
				byte[] buffer = new byte[BUFFER_SIZE];
				int read;
				// The state is read before each read call, so pause or cancel stop this loop after
				// at most one more buffer, or after a read that blocks up to the timeout.
				while (mState == DOWNLOADING && (read = in.read(buffer)) != -1) {
					synchronized (this) {
						// Checked again under the lock, so a thread from an earlier start, or one
						// that read after a pause, writes nothing and leaves the done count as it
						// was.
						if (run != mRun || mState != DOWNLOADING) {
							break;
						}
						out.write(buffer, 0, read);
						part[2] += read;
					}
					// Called outside the lock.
					notifyProgress();
				}
			}
		} catch (IOException e) {
			ACNLog.e(TAG, "Download of " + mUrl + " failed: " + e);
			failed = true;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				failed = true;
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		// Every range thread reports exactly once, whether it failed or not.
		partEnded(failed, run);
	}

	private void partEnded(boolean failed, int run) {
		boolean last;
		synchronized (this) {
			// Threads of an earlier run must not count down the ranges of the current run.
			if (run != mRun) {
				return;
			}
			last = --mRunningParts == 0;
		}
		// One failed range puts the whole download in ERROR. The other range threads then stop at
		// their next loop check, because mState is no longer DOWNLOADING.
		if (failed && mState == DOWNLOADING) {
			setState(ERROR);
		} else if (last && mState == DOWNLOADING) {
			// The last range ended without failure. The result is COMPLETE only if every bounded
			// range has all its bytes, so a stream that ended early gives ERROR.
			setState(isDone() ? COMPLETE : ERROR);
		}
	}

	private synchronized boolean isDone() {
		for (long[] part : mParts) {
			// Open-ended ranges always count as done. Example: a range 0-2 with 3 bytes done gives
			// 0+3 > 2 and is done; with 2 bytes done, 2 <= 2 and it is not.
			if (part[1] >= 0 && part[0] + part[2] <= part[1]) {
				return false;
			}
		}
		return true;
	}

	private void notifyProgress() {
		// The cast truncates, so observers hear at each step into a new whole percent: 0, 1, 2 and
		// so on.
		int percent = (int) getProgress();
		if (percent != mLastNotifiedPercent) {
			mLastNotifiedPercent = percent;
			setChanged();
			notifyObservers();
		}
	}

	private void setState(int state) {
		// Observers are notified even when the state does not change, for example on a second
		// cancel.
		mState = state;
		setChanged();
		notifyObservers();
	}
}
