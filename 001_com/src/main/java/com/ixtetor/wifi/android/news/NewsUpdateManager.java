/*
 * Asks the update service for new banners or news and applies the answer locally. queryUpdate
 * builds a SOAP request, posts it to the URL stored in ACNConfigDb, and hands the reply to
 * parseResponse. parseResponse fills the mBannerList and mNewsList fields, and downloadBanners or
 * downloadNews then reads them, so parsing must come before the download step. Each item is stored
 * or deleted through NewsController, and any file or image it names is fetched with
 * NewsDownloader.
 */
package com.ixtetor.wifi.android.news;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.settings.ACNSharedPreferences;
import com.ixtetor.wifi.database.ACNConfigDb;
import org.apache.commons.codec.binary.Base64;
import com.ixtetor.wifi.utility.ACNLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class NewsUpdateManager {
	
	private final String TAG = NewsUpdateManager.class.getSimpleName();
	/**
	 * Config key whose value is the endpoint URL; with no value stored, queryUpdate stops before
	 * sending anything.
	 */
	public static final String DB_KEY_URL_UPDATE_BANNER = "URLUpdateBanner";
	
	private ACNHttpConnection mConnection;
	/**
	 * Stays null until a banner list with a new batch ID is parsed; downloadBanners treats null
	 * and empty differently.
	 */
	private ArrayList<BannerModel> mBannerList;
	/**
	 * Replaced only when a news list is parsed; downloadNews treats null and empty alike.
	 */
	private ArrayList<NewsModel> mNewsList;
	private NewsController newsModelController;
	private Context mContext;
	
	public NewsUpdateManager() {
		mContext = IxtetorWifiApplication.getContext();
		mConnection = new ACNHttpConnection();
		newsModelController = new NewsController();
	}
	private boolean isNetworkRoaming()  
	{  
	    TelephonyManager telManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE); 
	    return telManager.isNetworkRoaming();  
	}
	private boolean isWiFiConnected()  
	{  
		ConnectivityManager connManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);  
	    NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    // Checks that the Wi-Fi network is connected (getNetworkInfo can return null on devices
	    // without Wi-Fi); queryUpdate is skipped entirely when this is false.
	    return wifi != null && wifi.isConnected();  
	}
	
	/**
	 * Does nothing unless Wi-Fi is connected. The type, "banner" or "news" with case ignored,
	 * selects which download step follows the parse, and content is placed in the request as it
	 * is. An IOException from the post or the response read is logged, and no download step runs.
	 */
	public void queryUpdate(String type, String content) {
		if (isWiFiConnected()) {
			String requestStr = generateRequestXML(type, content);
			try {
				ACNLog.d(TAG,"start to query banner update.");
				String url = ACNConfigDb.getInstance().getValueForKey(DB_KEY_URL_UPDATE_BANNER);
				if(TextUtils.isEmpty(url)){
					ACNLog.d(TAG,"No URL, stop to update banner/news");
					return;
				}
				
				mConnection.post(url,requestStr);
				String responseXml = mConnection.getResponse();
				parseResponse(responseXml);
				
				if ("banner".equalsIgnoreCase(type)) {
					downloadBanners();
				}else if("news".equalsIgnoreCase(type)){
					// The redownload flag is set before downloadNews runs, on every news query
					// that gets this far.
					new ACNSharedPreferences().setRedownloadNewsFlag(true);
					downloadNews();
				}
			} catch (IOException e) {
				ACNLog.e(TAG, e);
			}
		}
	}

	/**
	 * Each banner's position is its index in the parsed list, and it is saved before its downloads
	 * start. A banner whose cmd is "file" and that has a file URL starts a "content" download, and
	 * any banner with an image URL starts a "banner" download, so one banner can start two. A
	 * parsed but empty list calls downloadErrorBanners; a null list does nothing.
	 */
	private void downloadBanners(){
		if (mBannerList != null && mBannerList.size() > 0) {
			for (int i = 0; i < mBannerList.size(); i++) {
				ACNLog.d(TAG,"has "+ mBannerList.size() + " new banners, begin to download.");	
				BannerModel banner = mBannerList.get(i);
				banner.setPosition(i);
				newsModelController.replaceModel(banner);
				
				if ("file".equalsIgnoreCase(banner.getCmd()) && !TextUtils.isEmpty(banner.getFileURL())) {
					ACNLog.d("BANNER_UPDATE", "start download file --- "+ banner.getFileURL());
					NewsDownloader downloader = new NewsDownloader(banner);
					downloader.download("content",banner.getFileURL());
				}

				if (!TextUtils.isEmpty(banner.getImgURL())) {
					ACNLog.d("BANNER_UPDATE", "start download banner --- "+ banner.getImgURL());
					NewsDownloader downloader = new NewsDownloader(banner);
					downloader.download("banner",banner.getImgURL());
				}
			}
			ACNLog.d("BANNER_UPDATE", "finished query banner");
		}else{
			if (mBannerList != null) {
				NewsController newsController = new NewsController();
				newsController.downloadErrorBanners();
			}
		}
	}
	/**
	 * "Added" and "Updated" items are saved, "Removed" ones are deleted and get no download, and
	 * an item with any other status is neither saved nor deleted but still has its file fetched.
	 * Only when no item started a file download is downloadErrorNews asked whether error files
	 * remain; if none remain, the news-updated flag is set. A null or empty list takes that same
	 * check.
	 */
	private void downloadNews(){
		if (mNewsList != null && !mNewsList.isEmpty()) {
			boolean isHasFileDownload = false;
			for (int i = 0; i < mNewsList.size(); i++) {
				ACNLog.d(TAG,"has "+ mNewsList.size()+ " news, begin to download.");

				NewsModel news = mNewsList.get(i);
				if("Added".equalsIgnoreCase(news.getStatus())){
					newsModelController.replaceModel(news);
				}else{
					if("Removed".equalsIgnoreCase(news.getStatus())){
						newsModelController.deleteModel(news);
						continue;
					}else if("Updated".equalsIgnoreCase(news.getStatus())){
						newsModelController.replaceModel(news);						
					}
				}
				
				if (!TextUtils.isEmpty(news.getFileURL())) {
					isHasFileDownload = true;
					ACNLog.d("BANNER_UPDATE", "start download file --- " + news.getFileURL());
					NewsDownloader downloader = new NewsDownloader(news);
					downloader.download("news_file",news.getFileURL());
				}
			}
			if (!isHasFileDownload) {
				boolean hasErrorFiles = newsModelController.downloadErrorNews();
				if (!hasErrorFiles) {
					ACNSharedPreferences sharedPreference = new ACNSharedPreferences();
					sharedPreference.setNewsHasUpdate(true);
				}
			}
			ACNLog.d("BANNER_UPDATE", "finished query banner");
		}else{
			boolean hasErrorFiles = newsModelController.downloadErrorNews();
			if (!hasErrorFiles) {
				ACNSharedPreferences sharedPreference = new ACNSharedPreferences();
				sharedPreference.setNewsHasUpdate(true);
			}
		}
	}
	private String generateRequestXML(String type, String content) {
		// The request marks test mode only when AppUtils reports exactly "1"; anything else sends
		// "0".
		String testFlag = "0";
		if ("1".equals(AppUtils.getTestFlag())) {
			testFlag = "1";
		}

		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
							"<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">" +
								"<soap:Body>" +
									"<checkUpdates xmlns=\"http://pushportal.wifi.ixtetor.com/\">" +
										"<QueryUpdatesRequest xmlns=\"\">" +
											"<id>"+		AppUtils.getAppPackageName()+"</id>" +
											"<cid>"+	AppUtils.getCID() +"</cid>" +
											"<mode>"+	AppUtils.getAppMode()+"</mode>" +
											"<size>" +		"<w>"+AppUtils.getDeviceWidth()+"</w>" +
															"<h>"+AppUtils.getDeviceHeight()+"</h>" +
															"<d>"+AppUtils.getDeviceDensity()+"</d>" +
											"</size>" +
											"<rid>"+AppUtils.getAppRegId()+"</rid>" +
											"<app>"+	"<v>"+	AppUtils.getAppVersion()+"</v>" +
														"<os>"+AppUtils.getOS()+"</os>" +
														"<osversion>"+AppUtils.getOSVersion()+"</osversion>" +
														"<test>"+testFlag+"</test>" +
											"</app>" +
											"<lists>"+
												"<list>"+
													"<type>"+ type + "</type>" +
													"<content>"+ content +"</content>" +
												"</list>"+
											"</lists>"+
										"</QueryUpdatesRequest>" +
									"</checkUpdates>" +
								"</soap:Body>" +
							"</soap:Envelope>";
		
		return xml;
	}

	/**
	 * Returns the number before the first ':' in the first code element, so "200:Success" gives
	 * 200 with message "Success". It returns 0 for a null reply, a code without ':', a code whose
	 * prefix is not a number, or a parse failure.
	 */
	private int parseResponse(String xml) {
		int responseCode = 0;
		if (xml != null) {
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// Refuse DTDs so the response cannot pull in external entities
				try {
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException e) {
					// A parser that does not support the DTD feature throws here, and entity
					// expansion is turned off instead.
					factory.setExpandEntityReferences(false);
				}
				DocumentBuilder builder;
				builder = factory.newDocumentBuilder();
				// The reply is turned into bytes with the platform default charset before parsing.
				Document doc = builder.parse(new ByteArrayInputStream(xml.getBytes()));

				// A response without a usable "N:message" code element is not parsed further.
				Node codeNode = doc.getElementsByTagName("code").item(0);
				String codeMessage = (codeNode == null || codeNode.getFirstChild() == null) ? null : codeNode.getFirstChild().getNodeValue();
				if (codeMessage == null || codeMessage.indexOf(":") < 0) {
					ACNLog.d("BANNER_UPDATE", "No valid code in response");
					return responseCode;
				}
				responseCode =  Integer.valueOf(codeMessage.substring(0,codeMessage.indexOf(":")));
				String responseMessage =  codeMessage.substring(codeMessage.indexOf(":")+1);
				ACNLog.d("BANNER_UPDATE","CODE: "+ responseCode+ "   Message: "+ responseMessage);

				// The type, items and head elements are found by index i across the whole
				// document, so each list must hold exactly one of each, in document order.
				NodeList nl = doc.getElementsByTagName("list");
				if (nl != null) {
					for (int i = 0; i < nl.getLength(); i++) {
						String type = doc.getElementsByTagName("type").item(i).getFirstChild().getNodeValue();
						NodeList items = doc.getElementsByTagName("items").item(i).getChildNodes();
						String head = doc.getElementsByTagName("head").item(i).getFirstChild().getNodeValue();
						
						if ("banner".equalsIgnoreCase(type)) {
							// For banners the head is a batch ID; a batch equal to the stored one
							// ends the loop with break, so any list after it, news included, is
							// not read, and mBannerList keeps its earlier value.
							int batchID = Integer.valueOf(head);
							int currentBatchID = new NewsController().getCurrentBatchID();

							if (batchID == currentBatchID) {
								ACNLog.d(TAG,"Already has the banners with same batchID");
								break;
							}else{
								constructBannerList(items,batchID);
							}
						}
						if("news".equalsIgnoreCase(type)){
							// For news the head is kept as each item's last change time.
							String lastChangeTime = head;
							constructNewsList(items,lastChangeTime);
						}
					}
				}
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return responseCode;
	}
	
	/**
	 * Replaces mBannerList with a new list. Child nodes with no children of their own are skipped.
	 * Field elements are matched by name with case ignored, and unknown names are ignored. An id
	 * with no text makes Integer.valueOf throw NumberFormatException, which parseResponse catches,
	 * leaving the list partly filled.
	 */
	private void constructBannerList(NodeList items,int batchID){
		mBannerList = new ArrayList<BannerModel>();
		for (int i = 0; i < items.getLength(); i++) {
			BannerModel banner = null;
			if(items.item(i).getChildNodes().getLength() > 0){
				banner = new BannerModel();
				banner.setBatchId(batchID);
				for(int j=0;j<items.item(i).getChildNodes().getLength();j++){
					Node node = items.item(i).getChildNodes().item(j);
					String nodeName = node.getNodeName();
					String nodeValue = null;
					if(node.getFirstChild()!=null){
						nodeValue = node.getFirstChild().getNodeValue();
					}
					if ("id".equalsIgnoreCase(nodeName)) {
						banner.setBid(Integer.valueOf(nodeValue));
						continue;
					}
					if ("cmd".equalsIgnoreCase(nodeName)) {
						banner.setCmd(nodeValue);
						continue;
					}
					if ("path".equalsIgnoreCase(nodeName)) {
						banner.setImgURL(nodeValue);
						continue;
					}
					if ("url".equalsIgnoreCase(nodeName)) {
						banner.setLinkURL(nodeValue);
						continue;
					}
					if ("file".equalsIgnoreCase(nodeName)) {
						banner.setFileURL(nodeValue);
						continue;
					}
					if ("checksum".equalsIgnoreCase(nodeName)) {
						// "checksum" belongs to the image and "fileChecksum" to the attached file.
						banner.setImgCheckSum(nodeValue);
						continue;
					}
					if ("fileChecksum".equalsIgnoreCase(nodeName)) {
						banner.setFileCheckSum(nodeValue);
						continue;
					}
					if ("date".equalsIgnoreCase(nodeName)) {
						banner.setServerTime(nodeValue);
						continue;
					}
				}
			}
			
			if(banner !=null){
				// Only a "file" banner has a file that downloadBanners fetches, so any other
				// banner marks its file as already done. The image always starts in the
				// downloading state.
				if ("file".equalsIgnoreCase(banner.getCmd())) {
					banner.setFileDownloadState(NewsModel.DOWNLOAD_FLAG_DONGLOADING);
				}else{
					banner.setFileDownloadState(NewsModel.DOWNLOAD_FLAG_SUCCESS);
				}
				
					banner.setImgDownloadState(NewsModel.DOWNLOAD_FLAG_DONGLOADING);
				mBannerList.add(banner);
			}
		}
	}
	/**
	 * Same pattern as constructBannerList, but a field element with no child is skipped before its
	 * name is checked. Every item gets the list head as its last change time.
	 */
	private void constructNewsList(NodeList items,String lastChangeTime){
		mNewsList = new ArrayList<NewsModel>();
		for (int i = 0; i < items.getLength(); i++) {
			NewsModel news = null;
			if(items.item(i).getChildNodes().getLength() > 0){
				news = new NewsModel();
				news.setLastChangeTime(lastChangeTime);

				for(int j=0;j<items.item(i).getChildNodes().getLength();j++){
					Node node = items.item(i).getChildNodes().item(j);
					String nodeName = node.getNodeName();

					if(node.getFirstChild() != null){
						String nodeValue = node.getFirstChild().getNodeValue();
						if ("id".equalsIgnoreCase(nodeName)) {
							news.setNewsId(Integer.valueOf(nodeValue));
							continue;
						}
						if ("status".equalsIgnoreCase(nodeName)) {
							news.setStatus(nodeValue);
							continue;
						}
						if ("cmd".equalsIgnoreCase(nodeName)) {
							news.setCmd(nodeValue);
							continue;
						}
						if ("url".equalsIgnoreCase(nodeName)) {
							news.setLinkURL(nodeValue);
							continue;
						}
						if ("file".equalsIgnoreCase(nodeName)) {
							news.setFileURL(nodeValue);
							continue;
						}
						if ("filechecksum".equalsIgnoreCase(nodeName)) {
							news.setFileCheckSum(nodeValue);
							continue;
						}
						if ("date".equalsIgnoreCase(nodeName)) {
							news.setServerTime(nodeValue);
							continue;
						}
						// Each msg element adds "language:" to both builders, then its title or
						// sub text in Base64 with a trailing '|'. For example, one msg with
						// language en and title "Hi" builds "en:SGk=|", then "en:SGk=" once the
						// last '|' is cut. This is the layout NewsModel.parseTitles reads. Base64
						// output never contains ':' or '|', so a title that holds either cannot
						// break the separators.
						if ("msgs".equalsIgnoreCase(nodeName)) {
							NodeList msgs = node.getChildNodes();
							StringBuilder titleBuilder = new StringBuilder();
							StringBuilder subTitleBuilder = new StringBuilder();
							for(int k=0; k<msgs.getLength(); k++){
								NodeList msg = msgs.item(k).getChildNodes();
								for(int l=0; l<msg.getLength(); l++){
										Node msg_node = msg.item(l);
										if(msg_node.getFirstChild() != null){
											String msg_node_name = msg_node.getNodeName();
											String msg_node_value = msg_node.getFirstChild().getNodeValue();
											if(msg_node_value == null ) continue;
											Base64 base64 = new Base64();
											if ("language".equalsIgnoreCase(msg_node_name)) {
												titleBuilder.append(msg_node_value).append(":");			
												subTitleBuilder.append(msg_node_value).append(":");			
												continue;
											}
											if ("title".equalsIgnoreCase(msg_node_name)) {
												String title = base64.encodeToString(msg_node_value.getBytes());
												titleBuilder.append(title).append("|");
												continue;
											}
											if ("sub".equalsIgnoreCase(msg_node_name)) {
												String subTitle = base64.encodeToString(msg_node_value.getBytes());
												subTitleBuilder.append(subTitle).append("|");
												continue;
											}
										}
								}
							}

							// Drops the trailing '|'. If msgs holds no usable entries the builder
							// is empty and is used as it is.
							String title = titleBuilder.length() > 0 ? titleBuilder.deleteCharAt(titleBuilder.length()-1).toString() : titleBuilder.toString();
							String subTitle = subTitleBuilder.length() > 0 ? subTitleBuilder.deleteCharAt(subTitleBuilder.length()-1).toString() : subTitleBuilder.toString();
							news.setTitle(title);
							news.setSubTitle(subTitle);
						}
					}
				}
			}
			
			if(news !=null){
				// The file state starts as downloading only for "file" items; downloadNews still
				// fetches a file for any item that has a file URL.
				if ("file".equalsIgnoreCase(news.getCmd())) {
					news.setFileDownloadState(NewsModel.DOWNLOAD_FLAG_DONGLOADING);
				}else{
					news.setFileDownloadState(NewsModel.DOWNLOAD_FLAG_SUCCESS);
				}
				mNewsList.add(news);
			}
		}
	}
	
}
