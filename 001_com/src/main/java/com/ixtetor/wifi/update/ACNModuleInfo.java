/*
 * Holds a module's name, file path and version, and serializes itself by hand as three
 * modified-UTF strings. readObject reads them back in the same order that writeObject wrote them:
 * name, path, version. Changing the order in either method breaks reading of data already written.
 */
package com.ixtetor.wifi.update;

import com.ixtetor.wifi.utility.ACNLog;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ACNModuleInfo implements Serializable{
	private static final String TAG = "ACNModuleInfo";
	private static final long serialVersionUID = 4844073818170082589L;

	public void dump() {
		ACNLog.d(TAG, "name = " + name);
		ACNLog.d(TAG, "path = " + path);
		ACNLog.d(TAG, "version = " + version);
	}

	public ACNModuleInfo(String name, String path, String version) {
		this.version = version;
		this.path = path;
		this.name = name;
	}

	/**
	 * writeUTF throws NullPointerException on null and UTFDataFormatException beyond 65535 encoded
	 * bytes, so all three fields must be set, and short enough, before serializing.
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException {
		oos.writeUTF(name);
		oos.writeUTF(path);
		oos.writeUTF(version);
	}

	private void readObject(ObjectInputStream ois) throws IOException {
		name = ois.readUTF();
		path = ois.readUTF();
		version = ois.readUTF();
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersion() {
		return version;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	private String version;
	private String path;
	private String name;
}
