/*
 * Fetches the data plans offered to the user and caches the raw XML reply in shared preferences.
 * getDataPlans parses the cache and calls the server only when the cache is empty. A server reply
 * whose ResponseCode is IXTETOR_OK is written to the cache. Every parse clears and refills
 * dataPlanList, whose entries are then appended to the caller's list. startToRequest refreshes in
 * the background, and clearDataPlanCache forces the next getDataPlans to go to the server.
 */
package com.lordalin.wifi.android.auth;

import android.text.TextUtils;

import com.ixtetor.wifi.cookie.ACNSessionCookie;
import com.ixtetor.wifi.utility.ACNLog;
import com.lordalin.wifi.android.common.TelAccountTelActivity;
import com.lordalin.wifi.android.settings.TelSharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TelDataPlanLogic extends TelLogic {
    private static final String TAG = TelDataPlanLogic.class.getSimpleName();
    
    static TelDataPlanLogic instance;
    
    /**
     * Preference key holding the last successful raw XML reply; an empty string means no cache.
     */
    private static final String KEY_DATA_PLAN_LIST_CACHE = "DataPlanListCache";
    
    /**
     * Cleared at the start of parseDataPlanlist, so it only holds plans from the most recent
     * parse.
     */
    private List<TelDataPlan> dataPlanList = new ArrayList<TelDataPlan>();
    
    public TelDataPlanLogic() {
        URL += "/api/v1/dataplan/acquire?ssid=" + homeOpSsid;
    }
    
    public static TelDataPlanLogic getInstance() {
        if (instance == null) {
            synchronized (TelDataPlanLogic.class) {
                if (instance == null) {
                    instance = new TelDataPlanLogic();
                }
            }
        }
        
        return instance;
    }
    
    /**
     * Parsing goes through the singleton, while the plans appended to planList come from this
     * instance's list. A null planList still lets the call run and return the code.
     */
    public int getDataPlans(ArrayList<TelDataPlan> planList) {
        String cachedDataPlanList = new TelSharedPreferences().getString(KEY_DATA_PLAN_LIST_CACHE, "");
        int responseCode;
        
        // A non-empty cache is re-parsed and returns the code stored in it, with no network call.
        if (!TextUtils.isEmpty(cachedDataPlanList)) {
            responseCode = getInstance().parseDataPlanlist(cachedDataPlanList);
        } else {
            responseCode = requestDataPlan();
        }
        
        if (planList != null) {
            planList.addAll(dataPlanList);
        }
        return responseCode;
    }
    
    public Map<String, String> getRequestMap() {
        Map<String, String> requestMap = new HashMap<String, String>();
        
        requestMap.put("SessionID", new ACNSessionCookie().getSessionID());
        requestMap.put("MessageType", "1");
        requestMap.put("Version", "2");
        requestMap.put("HomeOpSSID", homeOpSsid);
        requestMap.put("MSISDN",
                TelAccountTelActivity
                        .appendPhoneNumberPrefix(mPreferences.getPhoneNo()));
        requestMap.put(KEY_USERNAME, mPreferences.getUserName());
        requestMap.put(KEY_PASSWORD, mPreferences.getPassword());
        requestMap.put("MACAddress", macAddress);
        requestMap.put("Platform", "Android");
        
        return requestMap;
    }
    
    public List<String> getResponseTagList() {
        List<String> responseTagList = new ArrayList<String>();
        
        responseTagList.add("SessionID");
        responseTagList.add("MessageType");
        responseTagList.add("ResponseCode");
        responseTagList.add("ResponseMessage");
        
        return responseTagList;
    }
    
    /**
     * Returns at once; the request runs on a new thread and its result code is dropped, leaving
     * only the cache and dataPlanList updated.
     */
    public void startToRequest() {
        new Thread(new Runnable() {
            public void run() {
                requestDataPlan();
            }
        }).start();
    }
    
    public void clearDataPlanCache() {
        // Storing an empty string makes getDataPlans see no cache, so its next call requests from
        // the server.
        new TelSharedPreferences().commitString(KEY_DATA_PLAN_LIST_CACHE, "");
    }
    
    private int requestDataPlan() {
        String responseText = requestText(getRequestMap());
        int resultCode = parseDataPlanlist(responseText);
        // Only an IXTETOR_OK reply replaces the cache, so an error reply never overwrites a good
        // cached list.
        if (resultCode == TelVerificationErrorCode.IXTETOR_OK) {
            new TelSharedPreferences().commitString(KEY_DATA_PLAN_LIST_CACHE, responseText);
        }
        
        return resultCode;
    }
    
    /**
     * Builds one TelDataPlan from the child nodes of a DataPlan element, matched by exact tag
     * name. Other tags are ignored, a missing tag leaves its field null, and a repeated tag keeps
     * its last value. An element with no child nodes adds no plan.
     */
    private void parseDataPlanListNode(Node rootNode) {
        if (rootNode == null) {
            return;
        }
        
        NodeList nodeList = rootNode.getChildNodes();
        if (nodeList == null || nodeList.getLength() == 0) {
            return;
        }
        
        TelDataPlan dataPlan = new TelDataPlan(); 
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            String name = node.getNodeName();
            if ("PackageID".equals(name)) {
                dataPlan.setPackageId(node.getTextContent());
            } else if ("PackageIconUrl".equals(name)) {
                dataPlan.setPackageIconUrl(node.getTextContent());
            } else if ("PackageIconAction".equals(name)) {
                dataPlan.setPackageIconAction(node.getTextContent());
            } else if ("PackageName".equals(name)) {
                dataPlan.setPackageName(node.getTextContent());
            } else if ("PackageDescription".equals(name)) {
                dataPlan.setPackageDescription(node.getTextContent());
            }
        }
        
        dataPlanList.add(dataPlan);
    }
    
    /**
     * Example: a reply with ResponseCode 0 and two DataPlan elements returns 0 and leaves two
     * plans in dataPlanList, while ResponseCode 21 returns 21 with the list empty.
     */
    public int parseDataPlanlist(String dataPlanXml) {
        dataPlanList.clear();
        if (TextUtils.isEmpty(dataPlanXml)) {
            return TelVerificationErrorCode.ERR_UNKNOWN;
        }
        
        int responseCode = TelVerificationErrorCode.ERR_UNKNOWN;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Do not expand entity references from the server response
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder;
            
            builder = factory.newDocumentBuilder();
            // getBytes uses the platform default charset; tags are found at any depth, and only
            // the first ResponseCode counts.
            Document doc = builder.parse(new ByteArrayInputStream(dataPlanXml.getBytes()));
            NodeList responceCodeList = doc.getElementsByTagName("ResponseCode");
            if (responceCodeList != null && responceCodeList.getLength() > 0) {
                // A non-numeric ResponseCode throws NumberFormatException, which the catches below
                // do not handle.
                responseCode = Integer.parseInt(responceCodeList.item(0).getTextContent());
            }
            
            // Plans are read only when the code is IXTETOR_OK; with no ResponseCode tag the result
            // stays ERR_UNKNOWN.
            if (responseCode != TelVerificationErrorCode.IXTETOR_OK) {
                return responseCode;
            }
            
            NodeList nodeList = doc.getElementsByTagName(KEY_DATA_PLAN);
            if (nodeList == null) {
                return responseCode;
            }
            
            for (int i = 0; i < nodeList.getLength(); i++) {
                parseDataPlanListNode(nodeList.item(i));
            }
        } catch (ParserConfigurationException e) {
            // Parser errors are only logged; the method then returns the code read so far, or
            // ERR_UNKNOWN if none was read.
            ACNLog.e(TAG, e);
        } catch (SAXException e) {
            ACNLog.e(TAG, e);
        } catch (IOException e) {
            ACNLog.e(TAG, e);
        }
        
        return responseCode;
    }
}
