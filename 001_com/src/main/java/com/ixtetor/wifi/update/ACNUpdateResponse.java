/*
 * Holds a server update reply: an integer response code, a message, and the list of per-module
 * update descriptions.
 */
package com.ixtetor.wifi.update;

import java.util.List;

public class ACNUpdateResponse {

	private int responseCode;
	private String replyMessage;
	private List<ACNModuleUpdateInfo> updatePackagesInfo;

	public void setResponseCode(int code) {
		this.responseCode = code;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void setReplyMessage(String message) {
		this.replyMessage = message;
	}

	public String getReplyMessage() {
		return replyMessage;
	}

	/**
	 * Keeps the caller's list reference, so later changes to that list show through the getter.
	 */
	public void setUpdatePackagesInfo(List<ACNModuleUpdateInfo> remoteModulesInfo) {
		this.updatePackagesInfo = remoteModulesInfo;
	}

	public List<ACNModuleUpdateInfo> getUpdatePackagesInfo() {
		return this.updatePackagesInfo;
	}

	
}
