/*
 * Sends one GET or POST over either Apache DefaultHttpClient or HttpURLConnection and returns the
 * status line, headers and body as raw text wrapped in a PageResult. doHttp is the entry point: it
 * rejects non-positive timeouts, caps the rest at 20 seconds, logs the current Wi-Fi and DHCP
 * state, then picks a transport, switching HTTPSHackUtil's allow-all mode around the URLConnection
 * call. When ACNQoSRecordManager reports a valid session, each transport copies the request into
 * an ACNRequest before sending and the response into it afterwards, then hands that record to the
 * manager. The Apache path also stores the latest status code and Location header in instance
 * fields, so concurrent calls on one instance share them.
 */
package com.ixtetor.wifi.wispr.net;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.ixtetor.wifi.android.qos.ACNQoSRecordManager;
import com.ixtetor.wifi.android.qos.ACNRequest;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.ACNUtility;
import com.ixtetor.wifi.wispr.PageResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class ACNHttpClient {
    /**
     * Selects the transport in doHttp; every value other than APACHE_DEFAULT_CLIENT goes to
     * HttpURLConnection.
     */
    public enum HttpFramework {
        APACHE_DEFAULT_CLIENT,
        URL_CONNECTION
    }

    /**
     * Sent as the content type on every URLConnection request, whatever the verb, and on Apache
     * POSTs only.
     */
    private static String CONTENT_TYPE_URLENCODED = "application/x-www-form-urlencoded";

    /**
     * Written only by the Apache path, from the response status line; it stays 0 until the first
     * such response and otherwise keeps the value from the latest Apache call.
     */
    private int statusCode = 0;

    /**
     * Value of the first Location header of an Apache response; it is overwritten only when a
     * response carries that header, so a response without one leaves the earlier value in place.
     */
    private String mLocation;

    /**
     * Both transports use these fixed values, a 15 second connect timeout and the same 15 seconds
     * for reads, rather than the timeout argument of doHttp.
     */
    private static int CONNECT_TIMEOUT_MILLISECONDS = 15 * 1000;
    private static int IO_TIMEOUT_MILLISECONDS = CONNECT_TIMEOUT_MILLISECONDS;
    private String TAG = "HttpClient";

    private String mUserAgent;

    public ACNHttpClient(String userAgent) {
        mUserAgent = userAgent;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public String getMovedLocation() {
        return mLocation;
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    public void setUserAgent(String userAgent) {
        mUserAgent = userAgent;
    }

    /**
     * Returns null without any network I/O when timeout is zero or negative, and a value such as
     * 30000 is lowered to 20000 before use. IOExceptions from the transports propagate to the
     * caller. For URLConnection, checking certificates calls disableAllowAllSSL first; otherwise
     * allowAllSSL is switched on before the request. The Apache path instead configures
     * certificate handling on its own per-call client.
     */
    public PageResult doHttp(URI uri, String verb, String postData, int timeout,
            boolean isAutoHttpRedirect, HttpFramework httpFramework, boolean isCheckSSLCert,
            List<String> trustedCaNameList) throws IOException {
        PageResult ret = null;
        if (timeout <= 0) {
            ret = null;
        } else {
            // Cap the timeout at 20 seconds
            if (timeout > 20000)
                timeout = 20000;

            logNetworkInfo();

            if (httpFramework == HttpFramework.APACHE_DEFAULT_CLIENT) {
                ret = doHttpByUsingHttpClient(uri, verb, postData, timeout, isAutoHttpRedirect,
                        isCheckSSLCert, trustedCaNameList);
            } else {
                if (isCheckSSLCert) {
                    ACNLog.d(TAG, "check ssl certificatte for URLConnection");
                    HTTPSHackUtil.getInstance(trustedCaNameList).disableAllowAllSSL();
                } else {
                    ACNLog.d(TAG, "allow all ssl certificatte for URLConnection");
                    HTTPSHackUtil.getInstance(trustedCaNameList).allowAllSSL();
                }
                try {
                    ret = doHttpByUsingURLConnection(uri, verb, postData, timeout, isAutoHttpRedirect);
                } finally {
                    // Allow-all is undone here only when it was switched on above, and it is
                    // undone in finally so it ends even if the request throws; the checking branch
                    // already left it disabled.
                    if (!isCheckSSLCert) {
                        HTTPSHackUtil.getInstance(trustedCaNameList).disableAllowAllSSL();
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Must run before the connection connects, because HttpURLConnection.getRequestProperties
     * throws IllegalStateException once connected; that is why doHttpByUsingURLConnection calls it
     * before writing the body or calling connect. Each value of a multi-valued property is put
     * under the same key, and the body is recorded only when it is non-empty.
     */
    private void fillRequest(ACNRequest request, HttpURLConnection connection, String httpData) {
        request.setMethod(connection.getRequestMethod());
        request.setRequestTime(ACNUtility.getCurrentTime());
        request.setUrl(connection.getURL().toString());

        Map<String, List<String>> properties = connection.getRequestProperties();
        Entry<String, List<String>> entry = null;
        Iterator<String> value;
        for (Iterator<Entry<String, List<String>>> it = properties.entrySet().iterator(); it
                .hasNext();) {
            entry = it.next();
            for (value = entry.getValue().iterator(); value.hasNext();) {
                request.getRequestHeaders().put(entry.getKey(), value.next());
            }
        }

        if (!TextUtils.isEmpty(httpData)) {
            request.setRequestBody(httpData);
        }
    }

    /**
     * A null record or request is only logged; otherwise the method, time, URL, every header set
     * so far and a non-empty body are copied into the record.
     */
    private void fillRequest(ACNRequest request, HttpUriRequest httprequest, String httpData) {
        if (request != null && httprequest != null) {
            request.setMethod(httprequest.getMethod());
            request.setRequestTime(ACNUtility.getCurrentTime());
            request.setUrl(httprequest.getURI().toString());
            Header requestHeaders[] = httprequest.getAllHeaders();
            for (Header h : requestHeaders) {
                request.getRequestHeaders().put(h.getName(), h.getValue());
            }

            if (!TextUtils.isEmpty(httpData)) {
                request.setRequestBody(httpData);
            }
        } else {
            ACNLog.e(TAG, "Unexpected null request");
        }
    }

    /**
     * Status and response time are always recorded, body and error only when non-empty, and then
     * every value of every response header is copied from the connection.
     */
    private void fillResponse(ACNRequest request, HttpURLConnection connection, String httpStatus,
            String responseBody, String error) {
        request.setHttpstatus(httpStatus);
        request.setResponseTime(ACNUtility.getCurrentTime());

        if (!TextUtils.isEmpty(responseBody)) {
            request.setResponseBody(responseBody);
        }
        if (!TextUtils.isEmpty(error)) {
            request.setError(error);
        }

        Map<String, List<String>> headers = connection.getHeaderFields();
        Entry<String, List<String>> entry = null;
        Iterator<String> value;
        for (Iterator<Entry<String, List<String>>> it = headers.entrySet().iterator(); it
                .hasNext();) {
            entry = it.next();
            for (value = entry.getValue().iterator(); value.hasNext();) {
                request.getResponseHeaders().put(entry.getKey(), value.next());
            }
        }
    }

    /**
     * response is null when execute threw, and in that case only the status, time and any body or
     * error are recorded, without headers.
     */
    private void fillResponse(ACNRequest request, HttpResponse response, String httpStatus,
            String responseBody, String error) {
        request.setHttpstatus(httpStatus);
        request.setResponseTime(ACNUtility.getCurrentTime());

        if (!TextUtils.isEmpty(responseBody)) {
            request.setResponseBody(responseBody);
        }
        if (!TextUtils.isEmpty(error)) {
            request.setError(error);
        }

        if (response != null) {
            Header respHeaders[] = response.getAllHeaders();
            for (Header h : respHeaders) {
                request.getResponseHeaders().put(h.getName(), h.getValue());
            }
        }
    }

    /**
     * The connection is configured, the request is recorded for QoS, the body is sent or the
     * connection is opened, and then the status, headers and body are written into one raw string.
     * The method returns null when reading the body throws IOException, which HttpURLConnection
     * also does from getInputStream for error statuses such as 404. Failures before that point,
     * while connecting, writing or reading the status, propagate. Example raw text: "200
     * OK\r\nContent-Type: text/html\r\n\r\n\r\n" followed by the body.
     */
    private PageResult doHttpByUsingURLConnection(URI url, String method, String httpData,
            int timeout, boolean isAutoHttpRedirect) throws IOException {
        ACNLog.d(TAG, ">>>>>HTTP Request (" + HttpFramework.URL_CONNECTION + "): " + method + " : "
                + url);
        ACNLog.d(TAG, "SDK_INT:" + Build.VERSION.SDK_INT);
        // setFollowRedirects is static, so it changes redirect handling for every
        // HttpURLConnection created afterwards in the process, not only this one.
        HttpURLConnection.setFollowRedirects(isAutoHttpRedirect);
        ACNLog.d(TAG, "FollowRedirects:" + HttpURLConnection.getFollowRedirects());

        HttpURLConnection connection = (HttpURLConnection) url.toURL().openConnection();

        // Hook into Android HttpURLConnection to feed it cookies
        if (Build.VERSION.SDK_INT < 9) {
            CookieManager.getInstance().setCookies(connection);
        }

        // Caching is turned off on the connection and through request headers, so each call goes
        // to the network instead of returning a stored copy.
        connection.setUseCaches(false);
        connection.setRequestProperty("Pragma", "no-cache");
        connection.setRequestProperty("Cache-Control", "no-cache");
        connection.setRequestProperty("Expires", "-1");
        connection.setRequestProperty("User-Agent", mUserAgent);

        connection.setConnectTimeout(CONNECT_TIMEOUT_MILLISECONDS);
        connection.setReadTimeout(IO_TIMEOUT_MILLISECONDS);

        connection.setRequestMethod(method);
        connection.setRequestProperty("Content-type", CONTENT_TYPE_URLENCODED);

        // The record object is always created, but it is filled before sending and stored
        // afterwards only when the session is valid at each of those checks.
        ACNRequest qosRequest = new ACNRequest();
        if (ACNQoSRecordManager.getInstance().isSessionValid())
            fillRequest(qosRequest, connection, httpData);
        // setDoOutput has to be set before getOutputStream is called. A POST needs a non-null
        // httpData, which is sent as the platform-default bytes. Other verbs open the connection
        // explicitly.
        if (method.equalsIgnoreCase("POST")) {
            connection.setDoOutput(true);
            OutputStream httpos = connection.getOutputStream();
            httpos.write(httpData.getBytes());
            httpos.flush();
            httpos.close();
        } else {
            connection.connect();
        }

        // Hook into Android HttpURLConnection to update cookies
        if (Build.VERSION.SDK_INT < 9) {
            CookieManager.getInstance().storeCookies(connection);
        }

        ACNLog.d(TAG, "<<<<<<<<<HTTP Response from server: " + url);
        // Raw response text starts with the numeric code and the reason phrase, followed by one
        // "key: value" line per header value.
        StringWriter writer = new StringWriter();
        String responseCode = String.valueOf(connection.getResponseCode());
        writer.write(responseCode);
        writer.write(" ");
        String responseMessage = connection.getResponseMessage();
        writer.write(responseMessage);
        ACNLog.d(TAG, responseCode + " " + responseMessage);
        writer.write("\r\n");
        Map<String, List<String>> headers = connection.getHeaderFields();
        if (headers != null) {
            for (Iterator<Entry<String, List<String>>> it = headers.entrySet().iterator(); it
                    .hasNext();) {
                Entry<String, List<String>> entry = it.next();
                String key = entry.getKey();
                List<String> values = entry.getValue();
                if (values != null) {
                    for (String value : values) {
                        writer.write(key + ": " + value);
                        writer.write("\r\n");
                        ACNLog.d(TAG, key + ": " + value);
                    }
                }
            }
        }
        // After the last header's CRLF, this adds two more CRLFs before the body.
        writer.write("\r\n\r\n");

        String responseBody = null;
        String error = null;
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuffer sb = new StringBuffer();
            String read;
            // readLine drops line endings, and every line is re-ended with "\n", so CRLF bodies
            // come back with LF only and always end with a newline.
            while ((read = br.readLine()) != null) {
                sb.append(read).append("\n");
            }
            responseBody = sb.toString();
            ACNLog.d(TAG, responseBody);
            writer.write(responseBody);
            // The header object is built from the status code and the header map that were read
            // above.
            ACNUrlConnectionResponseHeader urlConnectionHeader = new ACNUrlConnectionResponseHeader(
                    connection.getResponseCode(), headers);
            return new PageResult(url, urlConnectionHeader, writer.toString());
        } catch (IOException e) {
            error = "Read response error: " + e;
            ACNLog.d(TAG, error);
        } finally {
            // The finally block also runs on success: it disconnects, then records the response
            // code string, the body (null if the read failed) and the error message in the QoS
            // record.
            connection.disconnect();
            if (ACNQoSRecordManager.getInstance().isSessionValid()) {
                fillResponse(qosRequest, connection, responseCode, responseBody, error);
                ACNQoSRecordManager.getInstance().addRequest(qosRequest);
            }
        }

        // Reached only after the body read failed and the error was logged.
        return null;
    }

    /**
     * Returns null, without sending anything, for a null URI, an empty verb, a non-positive
     * timeout, or a verb other than GET or POST, matched case-insensitively. An IOException from
     * execute or from reading the body is logged and rethrown after cleanup. A new client is built
     * for each call, and its connection manager is shut down in finally.
     */
    private PageResult doHttpByUsingHttpClient(URI url, String method, String httpData,
            int timeout, boolean isAutoHttpRedirect, boolean isCheckSSLCert,
            List<String> trustedCaNameList) throws IOException {
        PageResult pageResult = null;
        if (url == null) {
            ACNLog.w(TAG, "The URI is null");
        } else if (TextUtils.isEmpty(method)) {
            ACNLog.i(TAG, "The verb is null");
        } else if (timeout <= 0) {
            ACNLog.i(TAG, "Invalid timeout: " + timeout);
        } else {
            HttpUriRequest httprequest;
            if (method.equalsIgnoreCase("GET")) {
                httprequest = new HttpGet(url);
            } else if (method.equalsIgnoreCase("POST")) {
                httprequest = new HttpPost(url);
                ((HttpPost) httprequest).setEntity(new StringEntity(httpData));
            } else {
                ACNLog.e(TAG, "Unsupported HTTP method:" + method);
                return null;
            }

            // Connection: Close asks the server not to keep the connection open, since this client
            // is shut down after a single request.
            httprequest.setHeader("Accept", "*/*");
            httprequest.setHeader("Cache-Control", "no-cache");
            httprequest.setHeader("Connection", "Close");
            httprequest.setHeader("User-Agent", mUserAgent);
            if (method.equalsIgnoreCase("POST"))
                httprequest.setHeader("Content-Type", CONTENT_TYPE_URLENCODED);

            HttpParams optionalParameter = new BasicHttpParams();
            HttpProtocolParams.setUserAgent(optionalParameter, mUserAgent);

            // When redirects are off, a 3xx response is returned as is, and its target is captured
            // in mLocation below.
            HttpClientParams.setRedirecting(optionalParameter, isAutoHttpRedirect);

            HttpConnectionParams
                    .setConnectionTimeout(optionalParameter, CONNECT_TIMEOUT_MILLISECONDS);
            HttpConnectionParams.setSoTimeout(optionalParameter, IO_TIMEOUT_MILLISECONDS);
            HttpClient httpclient = new DefaultHttpClient(optionalParameter);
            HttpRequestRetryHandler retrymanager = new ACNHttpRetryHandler();
            ((DefaultHttpClient) httpclient).setHttpRequestRetryHandler(retrymanager);

            HttpContext localContext = new BasicHttpContext();
            // There are three certificate cases. Checking with a non-empty CA name list hands the
            // client to HTTPSHackUtil with that list. Checking without a list leaves the client's
            // default handling. Not checking hands the client to HTTPSHackUtil with no list.
            if (isCheckSSLCert) {
                ACNLog.d(TAG, "check ssl certificatte for httpClient");
                if (trustedCaNameList != null && trustedCaNameList.size() > 0) {
                    ACNLog.d(TAG, "check trustedCaNames");
                    HTTPSHackUtil.getInstance(trustedCaNameList).httpClientAllowSSL(httpclient);
                } else {
                    ACNLog.d(TAG, "check ssl by OS default");
                }
            } else {
                ACNLog.d(TAG, "trust all ssl for httpClient");
                HTTPSHackUtil.getInstance(null).httpClientAllowSSL(httpclient);
            }

            ACNLog.d(TAG, ">>>>>>>>>HTTP Request (HttpClient): " + method + " : " + url);
            if (httprequest.getAllHeaders() != null) {
                for (Header h : httprequest.getAllHeaders()) {
                    ACNLog.d(TAG, h.getName() + ": " + h.getValue());
                }
            }
            if (!TextUtils.isEmpty(httpData)) {
                // Case-insensitive masking for the log only; the value sent is unchanged. For
                // example, "user=a&password=secret" becomes "user=a&password=*******", because the
                // value stops at the first '&' or whitespace.
                String body = httpData.replaceAll("(?i)(password)([=:\\s]*)([^&\\s\\n]*)",
                        "$1$2*******");
                ACNLog.d(TAG, "body=" + body);
            }

            ACNRequest qosRequest = new ACNRequest();
            if (ACNQoSRecordManager.getInstance().isSessionValid())
                fillRequest(qosRequest, httprequest, httpData);
            String responseBody = null;
            String error = null;
            HttpResponse resp = null;
            try {
                // localContext is created fresh per call, so no cookies or auth state carry over
                // between calls.
                resp = httpclient.execute(httprequest, localContext);
                if (resp.getStatusLine() != null) {
                    ACNLog.d(TAG, "" + resp.getStatusLine());
                    this.statusCode = resp.getStatusLine().getStatusCode();
                } else {
                    ACNLog.w(TAG, "Response status line is null");
                }

                Header locationHeader = resp.getFirstHeader("Location");
                if (locationHeader != null) {
                    mLocation = locationHeader.getValue();
                }

                StringBuffer responseHeaders = new StringBuffer();
                if (resp.getAllHeaders() != null) {
                    ACNLog.d(TAG, "responseHeaders:");
                    for (Header h : resp.getAllHeaders()) {
                        // Each header is preceded by CRLF so that it follows the status line
                        // directly, giving for example "HTTP/1.1 302 Found\r\nLocation:
                        // /login\r\n\r\n" before the body.
                        responseHeaders.append("\r\n");
                        responseHeaders.append(h.getName()).append(": ").append(h.getValue());
                        ACNLog.d(TAG, h.getName() + ": " + h.getValue());
                    }
                }
                responseHeaders.append("\r\n\r\n");

                HttpEntity respentity = resp.getEntity();
                if (respentity != null) {
                    StringBuffer sb = new StringBuffer();
                    InputStream inputstream = respentity.getContent();
                    if (inputstream != null) {
                        BufferedReader bufferedreader = new BufferedReader(
                                new InputStreamReader(inputstream));
                        String nextReadLine = null;
                        while ((nextReadLine = bufferedreader.readLine()) != null) {
                            sb.append(nextReadLine).append("\n");
                        }
                        responseBody = sb.toString();
                        ACNLog.d(TAG, "response body:" + responseBody);
                    }
                }

                // The raw text is the status line, then the headers block, then the body read line
                // by line with LF endings.
                String raw = String.valueOf(resp.getStatusLine()) + responseHeaders.toString()
                        + responseBody;
                ACNHttpClientResponseHeader acnResponseHeaders = new ACNHttpClientResponseHeader(
                        resp);
                pageResult = new PageResult(url, acnResponseHeaders, raw);
            } catch (IOException ioException) {
                ACNLog.e(TAG, ioException);
                throw ioException;
            } finally {
                // Cleanup and the QoS record happen whether execute succeeded or threw; the
                // recorded status is whatever statusCode holds at that point.
                httpclient.getConnectionManager().shutdown();
                if (ACNQoSRecordManager.getInstance().isSessionValid()) {
                    fillResponse(qosRequest, resp, "" + statusCode, responseBody, error);
                    ACNQoSRecordManager.getInstance().addRequest(qosRequest);
                }
            }
        }
        return pageResult;
    }

    /**
     * Needs the IxtetorWifiRoaming shared instance to hold a context; it logs the current Wi-Fi
     * connection and DHCP details at debug level.
     */
    private void logNetworkInfo() {
        IxtetorWifiRoaming sdk = IxtetorWifiRoaming.sharedInstance();
        WifiManager wm = (WifiManager) sdk.getContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = wm.getConnectionInfo();
        ACNLog.d(TAG, "Wi-Fi Info: " + wi);
        DhcpInfo di = wm.getDhcpInfo();
        ACNLog.d(TAG, "DHCP Info: " + di);
    }
}
