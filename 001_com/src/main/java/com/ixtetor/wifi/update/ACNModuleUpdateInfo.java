/*
 * Describes one module update: the old and new versions, the update, backup and target file paths,
 * the update way, a checksum, a download URL, a restart flag and a release note. It is dumped to
 * the log and serialized by hand. The update wrappers read the update way, the file paths and the
 * versions from it to replace, back up or restore a module's file.
 */
package com.ixtetor.wifi.update;

import com.ixtetor.wifi.utility.ACNLog;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

public class ACNModuleUpdateInfo implements Serializable{
	
	private static final String TAG = "ACNModuleUpdateInfo";
	
	/**
	 * Not written by writeObject, so it is null after deserialization even if it was set before.
	 */
	private String releaseNote;
	
	
	
	public String getReleaseNote() {
		return releaseNote;
	}

	public void setReleaseNote(String releaseNote) {
		this.releaseNote = releaseNote;
	}

	/**
	 * Logs every field at info level; the base wrapper calls it at the start of update and revert.
	 */
	public void dump(){
		ACNLog.i(TAG, "moduleName: " + moduleName);
		ACNLog.i(TAG, "oldVersion: " + oldVersion);
		ACNLog.i(TAG, "oldVersionUpdateDate: " + oldVersionUpdateDate);
		ACNLog.i(TAG, "newVersion: " + newVersion);
		ACNLog.i(TAG, "updateFilePath: " + updateFilePath);
		ACNLog.i(TAG, "backupFilePath: " + backupFilePath);
		ACNLog.i(TAG, "targetFilePath: " + targetFilePath);
		ACNLog.i(TAG, "updateWay: " + updateWay);
		ACNLog.i(TAG, "updateChecksum: " + updateChecksum);
		ACNLog.i(TAG, "downloadURL: " + downloadURL);
		ACNLog.i(TAG, "restart: " + restart);
		ACNLog.i(TAG, "releaseNote: " + releaseNote);

	}
	public String getOldVersion() {
		return oldVersion;
	}
	public void setOldVersion(String oldVersion) {
		this.oldVersion = oldVersion;
	}
	public String getNewVersion() {
		return newVersion;
	}
	public void setNewVersion(String newVersion) {
		this.newVersion = newVersion;
	}
	public String getBackupFilePath() {
		return backupFilePath;
	}
	public void setBackupFilePath(String backupFilePath) {
		this.backupFilePath = backupFilePath;
	}
	public String getUpdateWay() {
		return updateWay;
	}
	public void setUpdateWay(String updateWay) {
		this.updateWay = updateWay;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}
	public String getModuleName() {
		return moduleName;
	}
	public void setOldVersionUpdateDate(Date oldVersionUpdateDate) {
		this.oldVersionUpdateDate = oldVersionUpdateDate;
	}
	public Date getOldVersionUpdateDate() {
		return oldVersionUpdateDate;
	}
	public String getTargetFilePath() {
		return targetFilePath;
	}
	public void setTargetFilePath(String targetFilePath) {
		this.targetFilePath = targetFilePath;
	}
	public String getUpdateFilePath() {
		return updateFilePath;
	}
	public void setUpdateFilePath(String updateFilePath) {
		this.updateFilePath = updateFilePath;
	}
	
	public String getUpdateChecksum() {
		return updateChecksum;
	}
	public void setUpdateChecksum(String updateChecksum) {
		this.updateChecksum = updateChecksum;
	}
	public String getDownloadURL() {
		return downloadURL;
	}
	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}
	public boolean isRestart() {
		return restart;
	}
	public void setRestart(boolean restart) {
		this.restart = restart;
	}
	
	/**
	 * The field order here must match readObject exactly. Every string must be non-null, because
	 * writeUTF throws NullPointerException on null; only the date has a null case.
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException {
		oos.writeUTF(moduleName);
		oos.writeUTF(oldVersion);
		// A missing date is written as 0. For example, a date at epoch millis 1000 is written as
		// 1000 and read back as new Date(1000).
		if (oldVersionUpdateDate != null) {
			oos.writeLong(oldVersionUpdateDate.getTime());
		}
		else {
			oos.writeLong(0);
		}
		oos.writeUTF(newVersion);
		oos.writeUTF(updateFilePath);
		oos.writeUTF(backupFilePath);
		oos.writeUTF(targetFilePath);
		oos.writeUTF(updateWay);
		oos.writeUTF(updateChecksum);
		oos.writeUTF(downloadURL);
		oos.writeBoolean(restart);
	}
	
	/**
	 * Reads the fields in the order that writeObject wrote them, leaving releaseNote at its
	 * default of null.
	 */
	private void readObject(ObjectInputStream ois) throws IOException {
		moduleName = ois.readUTF();
		oldVersion = ois.readUTF();
		long oldTime = ois.readLong();
		// 0 doubles as the null marker, so a date set to exactly the epoch is also restored as
		// null.
		if (oldTime == 0) {
			oldVersionUpdateDate = null;
		}
		else {
			oldVersionUpdateDate = new Date(oldTime);
		}
		newVersion = ois.readUTF();
		updateFilePath = ois.readUTF();
		backupFilePath = ois.readUTF();
		targetFilePath = ois.readUTF();
		updateWay = ois.readUTF();
		updateChecksum = ois.readUTF();
		downloadURL = ois.readUTF();
		// Read last, matching the final writeBoolean.
		restart = ois.readBoolean();
	}
	private String moduleName;
	private String oldVersion;
	private Date oldVersionUpdateDate;
	private String newVersion;
	private String updateFilePath;
	private String backupFilePath;
	private String targetFilePath;
	private String updateWay;
	private String updateChecksum;
	private String downloadURL;
	private boolean restart;
}
