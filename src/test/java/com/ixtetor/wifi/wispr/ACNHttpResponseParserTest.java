/*
 * Feeds ACNHttpResponseParser two pages, one with a WISPr XML block inside an HTML comment and one
 * without. The parser gets the visited URI and the page text. It must unescape entities, resolve
 * relative links against the visited URI, and report missing WISPr fields as -1 or null.
 */
package com.ixtetor.wifi.wispr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lordalin.wifi.android.AppTestRunner;

import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class ACNHttpResponseParserTest {
	private static final URI VISITED = URI.create("http://127.0.0.1:8080/check/page");

	@Test
	public void gatewayPageGivesLoginUrlAndMessageType() throws Exception {
		// The text starts with an HTTP status line and a blank line before the HTML; the XML sits
		// inside an HTML comment, and &amp; within the CDATA must still come out as &.
		String page = "HTTP/1.1 200 OK\r\n\r\n<html><!--<?xml version=\"1.0\"?>"
				+ "<WISPAccessGatewayParam><Redirect><MessageType>100</MessageType>"
				+ "<ResponseCode>0</ResponseCode><LocationName>Cafe &amp; Bar</LocationName>"
				+ "<LoginURL><![CDATA[/login?a=1&amp;b=2]]></LoginURL>"
				+ "<AbortLoginURL>http://127.0.0.1:8080/abort</AbortLoginURL>"
				+ "</Redirect></WISPAccessGatewayParam>--></html>";
		ACNHttpResponseParser parser = new ACNHttpResponseParser(VISITED, null, page);
		assertTrue(parser.hasWispr());
		assertEquals(100, parser.getMessageType());
		assertEquals(0, parser.getResponseCode());
		assertEquals("Cafe & Bar", parser.getLocationName());
		assertEquals(URI.create("http://127.0.0.1:8080/login?a=1&b=2"), parser.getLoginUri());
		assertEquals(URI.create("http://127.0.0.1:8080/abort"), parser.geAbortUri());
		assertNull(parser.getLogoffUri());
	}

	@Test
	public void pageWithoutWisprGivesNoneButItsRedirect() throws Exception {
		String page = "<html><head><meta http-equiv=\"refresh\" content=\"0; url=/portal?x=1&amp;y=2\">"
				+ "</head><body>Welcome</body></html>";
		ACNHttpResponseParser parser = new ACNHttpResponseParser(VISITED, null, page);
		assertFalse(parser.hasWispr());
		assertEquals(-1, parser.getMessageType());
		assertNull(parser.getLoginUri());
		// Without WISPr the meta refresh target after "url=" is the next hop, resolved against the
		// visited URI and unescaped.
		assertEquals(URI.create("http://127.0.0.1:8080/portal?x=1&y=2"), parser.getNextUriOutOfWISPr());
		// The boolean chooses whether case is ignored: true finds "WELCOME" in "Welcome", false
		// does not.
		assertTrue(parser.isTextFound("WELCOME", true));
		assertFalse(parser.isTextFound("WELCOME", false));
	}
}
