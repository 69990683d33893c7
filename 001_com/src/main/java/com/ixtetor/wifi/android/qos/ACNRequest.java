/*
 * Collects one request and its reply field by field through setters and the two header maps, then
 * turns them into a JSON object for the report. Headers are added by writing into the maps the
 * getters return, since there are no header setters. LinkedHashMap keeps header insertion order in
 * the output. Fields never set are absent from the JSON, because JSONObject.put with a null value
 * drops the key instead of storing it.
 */
package com.ixtetor.wifi.android.qos;

import com.ixtetor.wifi.utility.ACNLog;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One HTTP request of a login session and its reply, as the error-flow QoS report records it.
 */
public class ACNRequest {
	private static final String TAG = ACNRequest.class.getSimpleName();

	private String method;
	private String url;
	private String requestTime;
	private String requestBody;
	/**
	 * Final and handed out directly: getRequestHeaders returns this very map, and a second put
	 * with the same name replaces the earlier value.
	 */
	private final Map<String, String> requestHeaders = new LinkedHashMap<String, String>();
	private String httpstatus;
	private String responseTime;
	private String responseBody;
	private final Map<String, String> responseHeaders = new LinkedHashMap<String, String>();
	private String error;

	public void setMethod(String method) {
		this.method = method;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setRequestTime(String requestTime) {
		this.requestTime = requestTime;
	}

	public void setRequestBody(String requestBody) {
		this.requestBody = requestBody;
	}

	public Map<String, String> getRequestHeaders() {
		return requestHeaders;
	}

	public void setHttpstatus(String httpstatus) {
		this.httpstatus = httpstatus;
	}

	public void setResponseTime(String responseTime) {
		this.responseTime = responseTime;
	}

	public void setResponseBody(String responseBody) {
		this.responseBody = responseBody;
	}

	public Map<String, String> getResponseHeaders() {
		return responseHeaders;
	}

	public void setError(String error) {
		this.error = error;
	}

	public JSONObject toJSONObject() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("method", method);
			obj.put("url", url);
			obj.put("requestTime", requestTime);
			obj.put("requestHeaders", toJSONObject(requestHeaders));
			obj.put("requestBody", requestBody);
			obj.put("httpstatus", httpstatus);
			obj.put("responseTime", responseTime);
			obj.put("responseHeaders", toJSONObject(responseHeaders));
			obj.put("responseBody", responseBody);
			obj.put("error", error);
		} catch (JSONException e) {
			// The keys put before the failure stay in the object, which is still returned; the
			// error is only logged.
			ACNLog.e(TAG, e);
		}
		return obj;
	}

	/**
	 * HttpURLConnection keeps the status line under a null header name; it is left out.
	 */
	private static JSONObject toJSONObject(Map<String, String> headers) throws JSONException {
		JSONObject obj = new JSONObject();
		for (Map.Entry<String, String> header : headers.entrySet()) {
			// A null name would make put fail, aborting this map and, through the caller's catch,
			// every field after it.
			if (header.getKey() != null) {
				obj.put(header.getKey(), header.getValue());
			}
		}
		return obj;
	}
}
