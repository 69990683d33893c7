/*
 * Sends a map of fields to a server as one encrypted form parameter and decrypts the reply, with
 * ACNSIMAuthParser doing both directions. requestText builds the plain body, encrypts it, posts it
 * and decrypts the answer; requestXml calls requestText and then picks out element texts. A
 * subclass must set URL, KEY and IV before either call, because requestText reads them on every
 * request. Every failure is logged and returned as null or an empty map; nothing is thrown to the
 * caller.
 */
package com.ixtetor.wifi.android.utils;

import com.ixtetor.wifi.android.settings.ACNSharedPreferences;
import com.ixtetor.wifi.auth.sim.ACNSIMAuthParser;
import com.ixtetor.wifi.common.ACNWifiManager;
import com.ixtetor.wifi.database.ACNConfigDb;
import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.ACNUtility;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Form posts to a web server in the SIM web server's way: the fields as "k=v&k=v" (values URL
 * encoded), 3DES-CBC encrypted with KEY and IV, Base64, URL encoded, sent as "q=..."; the answer
 * is Base64 of the 3DES encrypted XML. A subclass sets URL, KEY and IV; homeOpSsid (the config
 * CustomerID) and macAddress (of the Wi-Fi) are set here for its requests.
 */
public class HttpPostUtils {

    private static final String TAG = HttpPostUtils.class.getSimpleName();
    /**
     * Both timeouts are in milliseconds: 8 seconds to connect and 40 seconds for each read.
     */
    private static final int CONNECT_TIMEOUT = 8000;
    private static final int READ_TIMEOUT = 40000;

    protected String URL;
    protected String KEY;
    protected String IV;
    protected String homeOpSsid;
    protected String macAddress;
    protected ACNSharedPreferences mPreferences;

    /**
     * The customer id and MAC address are read once, here. A MAC that changes later, for example
     * after Wi-Fi is turned on, is not picked up by this object.
     */
    public HttpPostUtils() {
        this.homeOpSsid = ACNConfigDb.getInstance().getValueForKey("CustomerID");
        this.macAddress = ACNUtility.trimMAC(ACNWifiManager.getInstance().getMacAddress());
        this.mPreferences = new ACNSharedPreferences();
    }

    /**
     * Posts the request and returns the text of each wanted tag of the answer; tags missing from
     * the answer, or every tag when the request fails, are absent from the map (never null).
     */
    public Map<String, String> requestXml(Map<String, String> request, List<String> responseTags) {
        Map<String, String> response = new HashMap<String, String>();
        String xml = this.requestText(request);
        if (xml == null) {
            return response;
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Entity references are kept as nodes rather than replaced by their text.
            factory.setExpandEntityReferences(false);
            // If parsing throws, the map stays empty. If a later step throws, the map keeps the
            // tags already added. Either way the error is logged and the map is returned.
            Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
            for (String tag : responseTags) {
                NodeList nodes = doc.getElementsByTagName(tag);
                // Only the first matching element counts, and getTextContent includes the text of
                // nested elements. For example, with two Status elements, the first one's full
                // text is used.
                if (nodes.getLength() > 0) {
                    response.put(tag, nodes.item(0).getTextContent());
                }
            }
        } catch (Exception e) {
            ACNLog.e(TAG, e);
        }
        return response;
    }

    /**
     * Posts the request and returns the decrypted XML answer, or null when the request fails.
     */
    public String requestText(Map<String, String> request) {
        ACNSIMAuthParser parser = new ACNSIMAuthParser(this.KEY, this.IV);
        StringBuilder plain = new StringBuilder();
        try {
            // Fields follow the map's iteration order, so a HashMap gives no fixed order while a
            // LinkedHashMap keeps insertion order. Only values are URL encoded, not keys. For
            // example, {a="x y", b=null} becomes "a=x+y&b=".
            for (Map.Entry<String, String> field : request.entrySet()) {
                if (plain.length() > 0) {
                    plain.append('&');
                }
                String value = field.getValue() == null ? "" : field.getValue();
                plain.append(field.getKey()).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
            String body = parser.do_encrypt(plain.toString());
            // A null result from encryption is treated as a failure, and no connection is opened.
            if (body == null) {
                return null;
            }
            // Whatever do_encrypt returns is appended after "q=" with no further encoding here.
            String content = "q=" + body;
            HttpURLConnection connection = (HttpURLConnection) new URL(this.URL).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setDoOutput(true);
            // Writing the body sends the request. getInputStream then throws for an HTTP error
            // status, which lands in the catch below.
            OutputStream os = connection.getOutputStream();
            os.write(content.getBytes("UTF-8"));
            os.close();
            StringBuilder answer = new StringBuilder();
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            // readLine drops line breaks, so a multi-line answer reaches decode2XML joined into
            // one line.
            while ((line = in.readLine()) != null) {
                answer.append(line);
            }
            in.close();
            connection.disconnect();
            return parser.decode2XML(answer.toString());
        } catch (Exception e) {
            // requestXml turns this null into an empty map.
            ACNLog.e(TAG, e);
            return null;
        }
    }
}
