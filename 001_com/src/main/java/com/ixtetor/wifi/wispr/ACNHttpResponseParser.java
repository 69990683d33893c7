/*
 * Reads a hotspot's HTTP response to find WISPr data and redirect targets. The constructor cuts
 * the WISPr XML block out of the body once and keeps it in mWisprMessage. Each getter then pulls
 * one tag's text from that block by plain string search, not by an XML parser. URLs from tags or
 * redirects are resolved against the visited URI. When the WISPr tags give no next step,
 * getNextUriOutOfWISPr tries the Location header, then a meta refresh tag, then a window.location
 * script line in the body.
 */
package com.ixtetor.wifi.wispr;

import android.text.TextUtils;

import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.ACNUtility;
import com.ixtetor.wifi.wispr.net.ACNHttpResponseHeader;
import com.ixtetor.wifi.wispr.util.ACNXMLDecoder;

import java.net.URI;
import java.net.URISyntaxException;
import java.security.InvalidParameterException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ACNHttpResponseParser {
	private static final String TAG = ACNHttpResponseParser.class.getSimpleName();
	public static final String TAG_WISPR_ROOT = "WISPAccessGatewayParam";
	public static final String TAG_MSG_TYPE = "MessageType";
	public static final String TAG_RES_CODE = "ResponseCode";
	public static final String TAG_DELAY = "Delay";
	public static final String TAG_LOGIN_URL = "LoginURL";
	public static final String TAG_LOGOFF_URL = "LogoffURL";
	public static final String TAG_LOGIN_RESULTS_URL = "LoginResultsURL";
	public static final String TAG_ABORT_URL = "AbortLoginURL";
	public static final String TAG_NEXT_URL = "NextURL";
	public static final String TAG_LOCATION_NAME = "LocationName";
	public static final String TAG_ACCESS_PROCEDUR = "AccessProcedure";
	public static final String TAG_ACCESS_LOCATION = "AccessLocation";
	public static final String TAG_REPLY_MSG = "ReplyMessage";

	private String mResponseMessage;
	private URI mVisitUri;
	private ACNHttpResponseHeader mResponse;
	private String mWisprMessage;

	/**
	 * visitUri and a non-empty body are required because every URL getter resolves against the URI
	 * and every search reads the body; response may be null, which getNextUriOutOfWISPr checks
	 * for.
	 */
	public ACNHttpResponseParser(URI visitUri, ACNHttpResponseHeader response,
			String responseMsg) {
		if (visitUri == null) {
			throw new InvalidParameterException(
					"The parameter visitUri must not be null!");
		}
		if (TextUtils.isEmpty(responseMsg)) {
			throw new InvalidParameterException(
					"The parameter responseMsg must not be null!");
		}
		this.mResponseMessage = responseMsg;
		this.mVisitUri = visitUri;
		this.mResponse = response;
		mWisprMessage = getXmlFormatData(mResponseMessage);
	}

	public boolean hasWispr() {
		return !(TextUtils.isEmpty(mWisprMessage));
	}

	/**
	 * Searches the whole body, not only the WISPr block; in case-insensitive mode the text is
	 * quoted, so "a.b" matches only a literal dot and not "axb".
	 */
	public boolean isTextFound(String text, boolean isCaseInSensitive) {
		if (TextUtils.isEmpty(text)) {
			throw new InvalidParameterException("Parameter text must not be null!");
		}
		boolean found = false;
		if (!isCaseInSensitive) {
			found = (mResponseMessage.indexOf(text) != -1);
		} else {
			Pattern pattern = Pattern.compile(Pattern.quote(text),
					Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(mResponseMessage);
			found = matcher.find();
		}
		return found;
	}

	/**
	 * The opening marker has no closing ">" so a root tag carrying attributes still matches; the
	 * end index adds end_tag.length() so the result keeps the closing tag.
	 */
	private String getXmlFormatData(String content) {
		if (TextUtils.isEmpty(content)) {
			return "";
		} else {
			String begin_tag = "<" + TAG_WISPR_ROOT;
			String end_tag = "</" + TAG_WISPR_ROOT + ">";
			int pos1 = content.indexOf(begin_tag);
			int pos2 = content.indexOf(end_tag);
			if ((pos1 == -1) || (pos2 == -1)) {
				return "";
			} else {
				ACNLog.d(TAG, "found WISPr");
				return content.substring(pos1, end_tag.length() + pos2);
			}
		}
	}

	public URI getNextUriInWISPr() throws URISyntaxException {
		return getUriInWispr(TAG_NEXT_URL);
	}

	/**
	 * The Location header takes precedence over any redirect found in the HTML body; null means no
	 * redirect target was found.
	 */
	public URI getNextUriOutOfWISPr() throws URISyntaxException {
		String redirectUrl = null;
		if (mResponse != null) {

			redirectUrl = mResponse
					.getFirstHeaderValue("Location");
		}
		if (TextUtils.isEmpty(redirectUrl)) {
			String htmlRedirectStr = diggRedirectUrl(mResponseMessage);
			if (!TextUtils.isEmpty(htmlRedirectStr))
				redirectUrl = ACNXMLDecoder.decode(htmlRedirectStr); // decode
																		// "&amp"
																		// to
																		// "&"
		}

		// Spaces become "+" because URI.resolve(String) rejects spaces, so "login page.php" is
		// resolved as "login+page.php".
		return (TextUtils.isEmpty(redirectUrl)) ? null : mVisitUri
				.resolve(redirectUrl.replaceAll(" ", "+"));
	}

	public URI getLoginUri() throws URISyntaxException {
		return getUriInWispr(TAG_LOGIN_URL);
	}

	public URI getLogoffUri() throws URISyntaxException {
		return getUriInWispr(TAG_LOGOFF_URL);
	}

	public URI getLoginResultsUri() throws URISyntaxException {
		return getUriInWispr(TAG_LOGIN_RESULTS_URL);
	}

	public URI geAbortUri() throws URISyntaxException {
		return getUriInWispr(TAG_ABORT_URL);
	}

	/**
	 * Returns null when the tag is absent or empty, so callers must check before using the URI.
	 */
	private URI getUriInWispr(String urlName) throws URISyntaxException {
		String urlStr = getTagValue(mWisprMessage, urlName);
		return TextUtils.isEmpty(urlStr) ? null : mVisitUri.resolve(urlStr.replaceAll(
				" ", "+"));
	}

	/**
	 * For example "<MessageType>100</MessageType>" gives 100; a missing tag or text that is not a
	 * number both give -1.
	 */
	public int getMessageType() {
		String tempStr = getTagValue(mWisprMessage, TAG_MSG_TYPE);
		if (TextUtils.isEmpty(tempStr)) {
			return -1;
		} else {
			try {
				return Integer.valueOf(tempStr);
			} catch (NumberFormatException e) {
				ACNLog.e(TAG, "The message type returned by hotspot can't be parsed");
			}
		}
		return -1;
	}

	public int getResponseCode() {
		String tempStr = getTagValue(mWisprMessage, TAG_RES_CODE);
		if (TextUtils.isEmpty(tempStr)) {
			return -1;
		} else {
			try {
				return Integer.valueOf(tempStr);
			} catch (NumberFormatException e) {
				ACNLog.e(TAG,
						"The response code returned by hotspot can't be parsed");
			}
		}
		return -1;
	}

	/**
	 * Unlike the other numeric getters, a missing or unparsable delay gives 0 rather than -1.
	 */
	public int getDelaySec() {
		String tempStr = getTagValue(mWisprMessage, TAG_DELAY);
		if (TextUtils.isEmpty(tempStr)) {
			return 0;
		} else {
			try {
				return Integer.valueOf(tempStr);
			} catch (NumberFormatException e) {
				ACNLog.e(TAG, "The message type returned by hotspot can't be parsed");
			}
		}
		return 0;
	}

	public String getLocationName() {
		String tempStr = getTagValue(mWisprMessage, TAG_LOCATION_NAME);
		return tempStr;
	}

	private String getTagValue(String xml, String tag) {
		return getTagValue(xml, tag, "");
	}

	/**
	 * Returns null for an empty block but "" for a missing tag; callers test both with isEmpty.
	 * The appended ">" keeps "<LoginURL>" from matching "<LoginResultsURL>", but a tag written
	 * with attributes is found only when attribute_string matches them exactly. Only the first
	 * occurrence is read.
	 */
	private String getTagValue(String xml, String tag, String attribute_string) {
		if (TextUtils.isEmpty(xml)) {
			return null;
		} else {
			String begin_tag = "<" + tag;
			if (!TextUtils.isEmpty(attribute_string)) {
				begin_tag = begin_tag + " " + attribute_string;
			}
			begin_tag = begin_tag + ">";
			String end_tag = "</" + tag + ">";
			int pos1 = xml.indexOf(begin_tag);
			int pos2 = xml.indexOf(end_tag);
			if ((pos1 == -1) || (pos2 == -1)) {
				return "";
			}
			// Entities are decoded before the CDATA wrapper is removed, and the value is trimmed
			// inside trimCData.
			String val = ACNXMLDecoder.decode(xml.substring(pos1 + begin_tag.length(),
					pos2));
			return trimCData(val);
		}
	}

	private String diggRedirectUrlByREFRESH(String content) {
		if (TextUtils.isEmpty(content)) {
			return content;
		}
		// strip HTML comments so commented-out meta tags are ignored
		content = content.replaceAll("(?s)<!--.*?-->", "");
		if (TextUtils.isEmpty(content))
			return null;

		// Group 5 is the URL. The optional "N;" prefix is the delay, so content="5; url=/next"
		// yields "/next"; only double-quoted attributes match.
		Pattern pattern = Pattern
				.compile("<meta\\s+http-equiv\\s*=\\s*\"((refresh)|(location))\"\\s*content\\s*=\\s*\"(\\d+;)?\\s*url\\s*=\\s*([^\"]+)\"", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(content);
		String url = "";
		// The result stays "" when no tag matches, which diggRedirectUrl treats as empty.
		if (matcher != null && matcher.find()) {
			url = matcher.group(5);
		}
		return url;
	}

	private String diggRedirectUrlByScript(String content) {
		if (ACNUtility.isStringEmptyOrNull(content)) {
			return null;
		}
		String url = null;
		// Matches window.location = "...", window.location.href = "..." and
		// window.location.replace("..."), and group 5 holds the URL; single-quoted strings are not
		// matched.
		Pattern pattern = Pattern
				.compile("window\\.location((\\s*=)|(\\.href\\s*=)|(\\.replace\\(\\s*))\\s*\"([^\"]+)\"", Pattern.CASE_INSENSITIVE);

		Matcher matcher = pattern.matcher(content);
		if (matcher.find()) {
			url = matcher.group(5);
		}
		if (url != null)
			url = url.trim();
		return url;
	}

	/**
	 * A meta redirect takes precedence; the script search runs only when it finds nothing.
	 */
	private String diggRedirectUrl(String content) {
		String url = diggRedirectUrlByREFRESH(content);

		if (ACNUtility.isStringEmptyOrNull(url))
			url = diggRedirectUrlByScript(content);

		return url;
	}

	/**
	 * The wrapper is removed only when both markers are present, so "<![CDATA[/login]]>" becomes
	 * "/login" and a half-wrapped value is kept as trimmed.
	 */
	private String trimCData(String data) {
		if (TextUtils.isEmpty(data)) {
			return data;
		}
		data = data.trim();
		String CDataStart = "<![CDATA[";
		String CDataEnd = "]]>";
		if (data.startsWith(CDataStart) && data.endsWith(CDataEnd)) {
			return data.substring(CDataStart.length(), data.length() - CDataEnd.length());
		}
		return data;
	}
}
