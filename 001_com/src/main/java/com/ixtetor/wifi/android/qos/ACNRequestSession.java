/*
 * Holds one request session, made of an id, a start timestamp and the ACNRequest entries added to
 * it, and renders them as JSON for storage.
 */
package com.ixtetor.wifi.android.qos;

import com.ixtetor.wifi.utility.ACNLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ACNRequestSession {

    private static final String TAG = ACNRequestSession.class.getSimpleName();
    private String sessionid;
    private String timestamp;
    /**
     * Kept in insertion order, which is also the order of the requests in the JSON array.
     */
    private List<ACNRequest> requestList = new ArrayList<ACNRequest>();

    public void addRequest(ACNRequest request)
    {
        requestList.add(request);
    }
    
    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
    
    /**
     * Produces sessionid, timestamp and a requests array built from each request's own JSON. A
     * JSONException is logged, and the object built up to that point is returned.
     */
    public JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            
            obj.put("sessionid", sessionid);
            
            obj.put("timestamp", timestamp);
            // request array
            JSONArray argsA = new JSONArray();
            for (ACNRequest acnRequest : requestList) {
                argsA.put(acnRequest.toJSONObject());
            }
            obj.put("requests", argsA);
        } catch (JSONException e) {
            ACNLog.e(TAG, e);
        }
        return obj;
    }
}
