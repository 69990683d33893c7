/*
 * Plain data holder for one banner: its int ids and position, the server's strings for command,
 * image, link and content file with their checksums, and two download states. Every string getter
 * turns an unset field into "", except the two download-state getters, which return null until
 * set. A banner parsed from an incomplete response therefore yields empty strings for the server
 * fields, while the download states still need a null-aware comparison.
 */
package com.ixtetor.wifi.android.news;

/**
 * Model of one banner of the main screen's carousel, as parsed from the update response and stored
 * in the banner table. Its image zip unpacks to banner&lt;position&gt;, its content zip (cmd "file")
 * to content&lt;position&gt;.
 */
public class BannerModel extends AbstractNews {

	/**
	 * batchId and bid are stored as given; nothing in this class checks, orders or derives them.
	 */
	private int batchId;
	private int bid;
	/**
	 * The position also names the unpack folders, so two banners with the same position would
	 * unpack into the same banner and content folders.
	 */
	private int position;
	private String cid;
	private String cmd;
	private String imgURL;
	private String linkURL;
	private String fileURL;
	/**
	 * Checksums of the image and content zips kept as the text the server sent; "" when absent.
	 */
	private String imgCheckSum;
	private String fileCheckSum;
	private String serverTime;
	private String imgDownloadState;
	private String fileDownloadState;

	public int getBatchId() {
		return batchId;
	}
	public void setBatchId(int batchId) {
		this.batchId = batchId;
	}
	public int getBid() {
		return bid;
	}
	public void setBid(int bid) {
		this.bid = bid;
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public String getCid() {
		return cid == null ? "" : cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	/**
	 * "file", "url", "system" or "none"; "" when the server sent none.
	 */
	public String getCmd() {
		return cmd == null ? "" : cmd;
	}
	public void setCmd(String cmd) {
		this.cmd = cmd;
	}
	public String getImgURL() {
		return imgURL == null ? "" : imgURL;
	}
	public void setImgURL(String imgURL) {
		this.imgURL = imgURL;
	}
	public String getLinkURL() {
		return linkURL == null ? "" : linkURL;
	}
	public void setLinkURL(String linkURL) {
		this.linkURL = linkURL;
	}
	public String getFileURL() {
		return fileURL == null ? "" : fileURL;
	}
	public void setFileURL(String fileURL) {
		this.fileURL = fileURL;
	}
	public String getImgCheckSum() {
		return imgCheckSum == null ? "" : imgCheckSum;
	}
	public void setImgCheckSum(String imgCheckSum) {
		this.imgCheckSum = imgCheckSum;
	}
	public String getFileCheckSum() {
		return fileCheckSum == null ? "" : fileCheckSum;
	}
	public void setFileCheckSum(String fileCheckSum) {
		this.fileCheckSum = fileCheckSum;
	}
	public String getServerTime() {
		return serverTime == null ? "" : serverTime;
	}
	public void setServerTime(String serverTime) {
		this.serverTime = serverTime;
	}
	/**
	 * One of NewsModel's DOWNLOAD_FLAG_* values.
	 */
	public String getImgDownloadState() {
		// Unlike the other string getters this may return null when never set, so compare with the
		// constant on the left, as in constant.equals(state).
		return imgDownloadState;
	}
	public void setImgDownloadState(String imgDownloadState) {
		this.imgDownloadState = imgDownloadState;
	}
	public String getFileDownloadState() {
		return fileDownloadState;
	}
	public void setFileDownloadState(String fileDownloadState) {
		this.fileDownloadState = fileDownloadState;
	}
}
