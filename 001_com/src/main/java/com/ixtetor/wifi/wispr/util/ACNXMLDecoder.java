/*
 * Decodes XML entities in three passes: the named entities lt, gt, quot and apos, then decimal and
 * hex numeric references, and amp last. Text that contains no '&' is returned as it is.
 */
package com.ixtetor.wifi.wispr.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Decodes the XML entities found in WISPr replies and HTML attributes.
 */
public class ACNXMLDecoder {
	private static final Pattern NUMERIC_ENTITY = Pattern.compile("&#([xX]?)([0-9a-fA-F]+);");

	public static String decode(String text) {
		if (text == null || text.indexOf('&') == -1) {
			return text;
		}
		String result = text.replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&apos;", "'");
		Matcher matcher = NUMERIC_ENTITY.matcher(result);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			// An empty x group means decimal: "&#65;" and "&#x41;" both give "A".
			int radix = matcher.group(1).isEmpty() ? 10 : 16;
			String replacement;
			try {
				replacement = new String(Character.toChars(Integer.parseInt(matcher.group(2), radix)));
			} catch (IllegalArgumentException e) {
				replacement = matcher.group();
			}
			// quoteReplacement stops a decoded '$' or backslash from being read as a group
			// reference.
			matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
		}
		matcher.appendTail(sb);
		// &amp; last, so that "&amp;lt;" stays "&lt;"
		return sb.toString().replace("&amp;", "&");
	}
}
