/*
 * Builds the SOAP request bodies for the device token service and reads the header fields back out
 * of its replies. The three generators concatenate the same envelope and differ in the messageType
 * code (10, 20 or 30) and in which device details they carry. Each value is fetched from AppUtils
 * or LocaleUtils at call time, so every call reflects the device's current state. parseResponse
 * turns a reply into a map keyed by the element names. The only state is a lazily created
 * singleton, and GCMServerConnector posts these bodies and passes the replies back to
 * parseResponse.
 */
package com.ixtetor.wifi.android.gcmutility;

import com.ixtetor.wifi.android.news.AppUtils;
import com.ixtetor.wifi.android.utils.LocaleUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Response codes of the device token service:
 *
 * 0: SUCCESS
 * 42: WSDL parameters error
 * 43: Internal error
 * 44: DB error
 * 46: Device token already exists
 * 47: Device token does not exist
 */

public class GCMCommonUtils {
    /**
     * Created on the first getInstance call and never reset in this class.
     */
    private static GCMCommonUtils instance;

    /**
     * Private, so instances come only through getInstance.
     */
    private GCMCommonUtils() {
    };

    /**
     * The outer null check skips the lock once the instance exists; the inner check, made under
     * the class lock, stops two threads that both saw null from each creating an instance.
     */
    public static GCMCommonUtils getInstance() {
        if (instance == null) {
            synchronized (GCMCommonUtils.class) {
                if (instance == null)
                    instance = new GCMCommonUtils();
            }
        }
        return instance;
    }

    /**
     * Log tag that GCMServerConnector also uses for all of its log lines.
     */
    static final String TAG = "GCMNotificationPush";

    /**
     * Default endpoint that GCMServerConnector falls back to when the config database holds no
     * URL.
     */
    public static final String SERVER_URL = "https://push.example/update/services/UpdateDeviceToken?wsdl";

    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * These names are the tags searched for in a reply and also the keys of the map that
     * parseResponse returns.
     */
    public static final String RESPONSE_CODE = "responseCode";
    public static final String RESPONSE_MESSAGE = "responseMsg";

    /**
     * Codes are compared as strings because parseResponse returns raw element text, so "0" matches
     * but "00" or " 0" would not.
     */
    public static final String SUCCESS = "0";

    public static final String MESSAGE_TYPE = "messageType";
    public static final String MESSAGE_VERSION = "messageVersion";

    /**
     * Goes into the messageVersion element of every request.
     */
    public static final String MessageVersion = "2";

    public static final String ERROR_PARAMS_ERROR = "42";
    public static final String ERROR_INTERNAL_ERROR = "43";
    public static final String ERROR_DB_ERROR = "44";
    public static final String ERROR_DEVICETOKEN_EXIST = "46";
    public static final String ERROR_DEVICETOKEN_NOT_EXIST = "47";

    public static final String DISPLAY_MESSAGE_ACTION = "com.google.android.gcm.demo.app.DISPLAY_MESSAGE";
    public static final String EXTRA_MESSAGE = "message";

    /**
     * Register request with messageType 10. It carries the fullest set of device details,
     * including MSISDN, IMSI, test flag and locale. A null regID or a null getter result is
     * concatenated as the text null, for example <deviceToken>null</deviceToken>.
     */
    public String generateRegisterXML(String regID) {

        String xml = 
                "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
                + "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                + "<soap:Body>"
                + "<registerToken xmlns=\"http://pushportal.example/\">"
                + "<ACNRegisterTokenRequest xmlns=\"\">"
                + "<messageType>10</messageType>"
                + "<messageVersion>"
                + MessageVersion
                + "</messageVersion>"
                + "<CID>"
                + AppUtils.getCID()
                + "</CID>"
                + "<platform>"
                + AppUtils.getOS()
                + "</platform>"
                + "<applicationID>"
                + AppUtils.getAppPackageName()
                + "</applicationID>"
                + "<OSVersion>"
                + AppUtils.getOSVersion()
                + "</OSVersion>"
                + "<appVersion>"
                + AppUtils.getAppVersion()
                + "</appVersion>"
                + "<macAddress>"
                + AppUtils.getMacAddress()
                + "</macAddress>"
                + "<userName></userName>" 
                + "<MSISDN>"
                + AppUtils.getMSISDN()
                + "</MSISDN>"
                + "<IMSI>"
                + AppUtils.getIMSI()
                + "</IMSI>"
                + "<testFlag>"
                + AppUtils.getTestFlag()
                + "</testFlag>"
                + "<locale>"
                +LocaleUtils.getLocaleInIxtetorFormat()
                +"</locale>"
                + "<deviceToken>"
                + regID
                + "</deviceToken>"
                + "</ACNRegisterTokenRequest>" 
                + "</registerToken>"
                + "</soap:Body>" 
                + "</soap:Envelope>";

        return xml;
    }

    /**
     * Unregister request with messageType 20. It carries only CID, platform, application id, OS
     * version and the token, with no app version, MAC, MSISDN, IMSI, test flag or locale.
     */
    public String generateUnregisterXML(String regID) {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
                + "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                + "<soap:Body>"
                + "<registerToken xmlns=\"http://pushportal.example/\">"
                + "<ACNRegisterTokenRequest xmlns=\"\">"
                + "<messageType>20</messageType>"
                + "<messageVersion>"
                + MessageVersion
                + "</messageVersion>"
                + "<CID>"
                + AppUtils.getCID()
                + "</CID>"
                + "<platform>"
                + AppUtils.getOS()
                + "</platform>"
                + "<applicationID>"
                + AppUtils.getAppPackageName()
                + "</applicationID>"
                + "<OSVersion>"
                + AppUtils.getOSVersion()
                + "</OSVersion>"
                + "<deviceToken>"
                + regID 
                + "</deviceToken>"
                + "</ACNRegisterTokenRequest>"
                + "</registerToken>" 
                + "</soap:Body>" 
                + "</soap:Envelope>";

        return xml;
    }

    /**
     * Update request with messageType 30. The parameters come new first and old second, but the
     * XML writes formerDeviceToken before newDeviceToken. App version and MAC are included;
     * MSISDN, IMSI, test flag and locale are not.
     */
    public String generateUpdateXML(String newRegID, String formerRegID) {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
                + "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                + "<soap:Body>"
                + "<registerToken xmlns=\"http://pushportal.example/\">"
                + "<ACNRegisterTokenRequest xmlns=\"\">"
                + "<messageType>30</messageType>"
                + "<messageVersion>"
                + MessageVersion
                + "</messageVersion>"
                + "<CID>"
                + AppUtils.getCID()
                + "</CID>"
                + "<platform>"
                + AppUtils.getOS()
                + "</platform>"
                + "<applicationID>"
                + AppUtils.getAppPackageName()
                + "</applicationID>"
                + "<OSVersion>"
                + AppUtils.getOSVersion()
                + "</OSVersion>"
                + "<appVersion>"
                + AppUtils.getAppVersion()
                + "</appVersion>"
                + "<macAddress>"
                + AppUtils.getMacAddress()
                + "</macAddress>"
                + "<formerDeviceToken>"
                + formerRegID
                + "</formerDeviceToken>"
                + "<newDeviceToken>"
                + newRegID
                + "</newDeviceToken>"
                + "</ACNRegisterTokenRequest>"
                + "</registerToken>" 
                + "</soap:Body>" 
                + "</soap:Envelope>";

        return xml;
    }

    /**
     * Returns null only when the input is null. A reply that fails to parse still returns an empty
     * map after printing the stack trace, so a caller reads a null response code. register and
     * updateRegId treat that null code as retryable.
     */
    public Map<String, Object> parseResponse(String str) {

        Document doc;
        Map<String, Object> map = null;

        if (str == null) {
            return null;
        } else {
            map = new HashMap<String, Object>();
        }

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // With DOCTYPE declarations refused, a reply cannot declare entities. A parser
                // that lacks this feature throws here, and the error is ignored, which leaves only
                // the setExpandEntityReferences setting below.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // feature not supported by this parser
            }
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            doc = builder.parse(new ByteArrayInputStream(str.getBytes()));
            // Each key is put even when its element is missing, with a null value. For example, a
            // reply holding <responseCode>46</responseCode> and no responseMsg gives responseCode
            // "46" and responseMsg null.
            map.put(MESSAGE_TYPE, getNodeValue(doc, MESSAGE_TYPE));
            map.put(MESSAGE_VERSION, getNodeValue(doc, MESSAGE_VERSION));
            map.put(RESPONSE_CODE, getNodeValue(doc, RESPONSE_CODE));
            map.put(RESPONSE_MESSAGE, getNodeValue(doc, RESPONSE_MESSAGE));
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return map;
    }

    /**
     * Takes the first element with this tag name anywhere in the document. The factory is not
     * namespace-aware, so the name must match as written, and a prefixed name such as
     * ns:responseCode would not match. Returns null when the element is absent or empty. Only the
     * first child node is read, so text split by a comment or a CDATA section yields only its
     * first piece.
     */
    private String getNodeValue(Document doc, String tag) {
        String str = null;
        if (doc.getElementsByTagName(tag).item(0) != null) {
            Node node = doc.getElementsByTagName(tag).item(0).getFirstChild();
            if (node != null)
                str = node.getNodeValue();
        }
        return str;
    }

}
