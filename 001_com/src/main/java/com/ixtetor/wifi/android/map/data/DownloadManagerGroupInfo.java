/*
 * Groups download entries under one country for a grouped list, holding the country label, the
 * child entries and an update count.
 */
package com.ixtetor.wifi.android.map.data;

import java.util.List;

public class DownloadManagerGroupInfo 
{
	String country;
	/**
	 * Set by callers; nothing here works it out from childList.
	 */
	int updateNum;
    List<ACNDownloadInfo> childList;
    
    
    
    
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public List<ACNDownloadInfo> getChildList() {
		return childList;
	}
	public void setChildList(List<ACNDownloadInfo> childList) {
		this.childList = childList;
	}
	public int getUpdateNum() {
		return updateNum;
	}
	public void setUpdateNum(int updateNum) {
		this.updateNum = updateNum;
	}

	
}
