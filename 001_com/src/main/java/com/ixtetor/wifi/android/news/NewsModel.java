/*
 * Holds one item received from the update service: its ids, link and file URLs with checksums,
 * status, server time and a file download state that takes one of the DOWNLOAD_FLAG values. Title
 * and subtitle are each kept as one packed string of language entries, and the Locale getters
 * unpack it through parseTitles and pick the entry for the given locale, falling back to English.
 * Most string getters turn a null field into "" (or "url" for cmd), while getStatus and
 * getFileDownloadState return the field as stored.
 */
package com.ixtetor.wifi.android.news;

import android.text.TextUtils;

import org.apache.commons.codec.binary.Base64;

import java.util.HashMap;
import java.util.Locale;

public class NewsModel extends AbstractNews {

	public static final String DOWNLOAD_FLAG_NOT_START = "not_download";
	public static final String DOWNLOAD_FLAG_ERROR = "download_error";
	public static final String DOWNLOAD_FLAG_DONGLOADING = "downloading";
	public static final String DOWNLOAD_FLAG_SUCCESS = "download_success";

	/**
	 * Packed as "language:base64|language:base64", for example "en:SGk=|fr:QQ==", where "SGk="
	 * decodes to "Hi"; mSubTitle uses the same layout.
	 */
	private String mTitle;//k-v string
	private String mSubTitle;//k-v string
	private int newsId;
	private String lastChangeTime;
	private String status;
	private String cmd;
	private String linkURL;
	private String cid;
	private String fileURL;
	private String fileCheckSum;
	private String serverTime;
	/**
	 * Holds one of the DOWNLOAD_FLAG constants, set when the item is built from a response.
	 */
	private String fileDownloadState;
	
	public static final String LANGUAGE_EN = "en";
	public static final String LANGUAGE_ZH_HANS = "zh-Hans";
	public static final String LANGUAGE_ZH_HANT = "zh-Hant";

	public int getNewsId() {
		return newsId;
	}
	public void setNewsId(int id) {
		this.newsId = id;
	}
	public String getLastChangeTime() {
		if (lastChangeTime == null)
			return "";
		else
			return lastChangeTime;
	}

	public void setLastChangeTime(String time) {
		this.lastChangeTime = time;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	/**
	 * A missing cmd reads as "url", so an item without one never matches a "file" check.
	 */
	public String getCmd() {
		if (cmd == null)
			return "url";
		else
			return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}
	public String getLinkURL() {
		if (linkURL == null)
			return "";
		else
			return linkURL;
	}
	public void setLinkURL(String linkURL) {
		this.linkURL = linkURL;
	}
	public String getCid() {
		if (cid == null)
			return "";
		else
			return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getFileURL() {
		if (fileURL == null)
			return "";
		else
			return fileURL;
	}
	public void setFileURL(String url) {
		this.fileURL = url;
	}
	public String getFileCheckSum() {
		if (fileCheckSum == null)
			return "";
		else
			return fileCheckSum;
	}
	public void setFileCheckSum(String fileCheckSum) {
		this.fileCheckSum = fileCheckSum;
	}
	public String getServerTime() {
		if (serverTime == null)
			return "";
		else
			return serverTime;
	}
	public void setServerTime(String serverTime) {
		this.serverTime = serverTime;
	}

	public String getFileDownloadState() {
		return fileDownloadState;
	}
	public void setFileDownloadState(String downloadState) {
		this.fileDownloadState = downloadState;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}
	public String getTitle() {
		return (mTitle == null) ? "" : mTitle;
	}
	/**
	 * Locales are compared with equals, so Locale.ENGLISH matches only bare "en"; zh and zh_CN
	 * pick zh-Hans, zh_TW picks zh-Hant, and any other locale, or an empty entry, falls back to
	 * the "en" entry, which is null when no "en" entry exists. An empty or null packed title gives
	 * "".
	 */
	public String getTitle(Locale locale) {
		String title = "";
		HashMap<String, String> titleMap = parseTitles(mTitle);
		if(titleMap != null && !titleMap.isEmpty()){
			if(locale.equals(Locale.ENGLISH)){
				title = titleMap.get(LANGUAGE_EN);
			}else if(locale.equals(Locale.CHINESE) || locale.equals(Locale.CHINA)){
				title = titleMap.get(LANGUAGE_ZH_HANS);
			}else if(locale.equals(Locale.TAIWAN)){
				title = titleMap.get(LANGUAGE_ZH_HANT);
			}
			
			if(TextUtils.isEmpty(title)){
				title = titleMap.get(LANGUAGE_EN);
			}
		}else{
			title = "";
		}
		return title;
	}

	public void setSubTitle(String subTitle) {
		this.mSubTitle = subTitle;
	}
	public String getSubTitle() {
		return (mSubTitle == null) ? "" : mSubTitle;
	}
	/**
	 * Picks the entry as getTitle does, English as the fallback.
	 */
	public String getSubTitle(Locale locale) {
		String subTitle = "";
		HashMap<String, String> titleMap = parseTitles(mSubTitle);
		if(titleMap != null && !titleMap.isEmpty()){
			if(locale.equals(Locale.ENGLISH)){
				subTitle = titleMap.get(LANGUAGE_EN);
			}else if(locale.equals(Locale.CHINESE) || locale.equals(Locale.CHINA)){
				subTitle = titleMap.get(LANGUAGE_ZH_HANS);
			}else if(locale.equals(Locale.TAIWAN)){
				subTitle = titleMap.get(LANGUAGE_ZH_HANT);
			}

			if(TextUtils.isEmpty(subTitle)){
				subTitle = titleMap.get(LANGUAGE_EN);
			}
		}else{
			subTitle = "";
		}
		return subTitle;
	}

	/**
	 * Trace of "en:SGk=|fr:QQ==": the first ':' at 2 gives key "en", the '|' at 7 ends value
	 * "SGk=", and start moves to 8. The next ':' at 10 gives key "fr", no '|' follows, so the
	 * value is the rest, "QQ==", and end becomes -1, ending the loop. A repeated key overwrites
	 * the earlier entry.
	 */
	private HashMap<String, String> parseTitles(String titles){
		if(TextUtils.isEmpty(titles)){
			return null;
		}else{
			HashMap<String, String> titleMap = new HashMap<String, String>();
			int start = 0;
			int end = 0;
			while (end != -1) {
				String key = null, value = null;
				end = titles.indexOf(":", end);
				if (end > start) {
					key = titles.substring(start, end);
					start = end + 1;
					end = titles.indexOf("|", start);
					if (end >= start) {
						value = titles.substring(start, end);
					} else {
						value = titles.substring(start);
					}
					start = end + 1;
				}
				Base64 base64 = new Base64();
				// The decoded bytes become a String in the platform default charset.
				String base64Value = new String(base64.decode(value.getBytes()));
				titleMap.put(key, base64Value);
				
			}
			return titleMap;
		}
	}
	
}
