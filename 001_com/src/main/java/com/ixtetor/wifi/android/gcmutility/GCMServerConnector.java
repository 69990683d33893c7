/*
 * Sends the register, update and unregister requests to the device token service over HTTP POST
 * and acts on the reply codes. Each public method builds its body with GCMCommonUtils, then calls
 * post, which opens the connection and writes the body, then getResponse, which reads the reply
 * and disconnects, and finally parseResponse. register and updateRegId retry up to five times with
 * a doubling backoff, while unregister tries once. A successful result is recorded through
 * GCMRegistrar. post and getResponse share the static mConnection, so each post must be followed
 * by its getResponse, with one request in flight at a time.
 */
package com.ixtetor.wifi.android.gcmutility;

import android.content.Context;
import android.text.TextUtils;

import com.ixtetor.wifi.database.ACNConfigDb;
import com.ixtetor.wifi.utility.ACNLog;
import com.google.android.gcm.GCMRegistrar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class GCMServerConnector {

    /**
     * Attempt limit for register and updateRegId; unregister makes a single attempt.
     */
    private static final int MAX_ATTEMPTS = 5;
    /**
     * Base delay in milliseconds. Each call adds 0 to 999 ms of jitter once and then doubles the
     * delay after every wait. For example, with 400 ms of jitter the waits are 2400, 4800, 9600
     * and 19200 ms.
     */
    private static final int BACKOFF_MILLI_SECONDS = 2000;
    private static final Random random = new Random();

    /**
     * Connect timeout of 8 s and read timeout of 10 s, applied in initHttpsConnection.
     */
    private static final int CONNECTION_TIME_OUT = 8000;
    private static final int READ_STREAM_TIME_OUT = 10000;

    /**
     * Written by initHttpsConnection and read by post and getResponse. It holds only the most
     * recent connection.
     */
    private static HttpURLConnection mConnection = null;
    public static final String DB_KEY_URL_REGISTER_DEVICE_TOKEN="URLRegisterDeviceToken";
    /**
     * Read from ACNConfigDb once, when the class is first loaded, so the database must be usable
     * by then. If the stored value is empty, the first public call replaces it with SERVER_URL,
     * and the database is not read again.
     */
    private static String serverUrl=ACNConfigDb.getInstance().getValueForKey(DB_KEY_URL_REGISTER_DEVICE_TOKEN);

    static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    };

    /**
     * Returns true on code 0 or 46, so a token that already exists counts as registered. A missing
     * code, 43 or 44 leads to a wait and another attempt. Any other code, such as 42, and a null
     * reply both go straight to the next attempt without waiting. After five attempts the method
     * returns false.
     */
    public static boolean register(final Context context, final String regId) {
        ACNLog.i(GCMCommonUtils.TAG, "registering device (regId = " + regId + ")");

        if (TextUtils.isEmpty(serverUrl)) {
            serverUrl = GCMCommonUtils.SERVER_URL;
        }

        String responseXML = null;
        String requestXML = GCMCommonUtils.getInstance().generateRegisterXML(regId);
        
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            ACNLog.d(GCMCommonUtils.TAG, "Attempt #" + i + " to register");
            try {
                ACNLog.d(GCMCommonUtils.TAG, "Trying to register device on Server.");

                post(serverUrl, requestXML);
                responseXML = getResponse();
                Map<String, Object> map = GCMCommonUtils.getInstance().parseResponse(responseXML);
                
                if (map != null) {
                    String responseCode = (String) map.get(GCMCommonUtils.RESPONSE_CODE);
                    if (responseCode == null || responseCode.equals(GCMCommonUtils.ERROR_INTERNAL_ERROR) || responseCode.equals(GCMCommonUtils.ERROR_DB_ERROR)) {
                        // The result is not checked here, so an interrupt only cuts this wait
                        // short and the loop goes on. The interrupt flag stays set, so the next
                        // Thread.sleep throws at once and delayDoAgain returns false.
                        delayDoAgain(backoff);
                        backoff *= 2;                        
                    } else if (responseCode.equals(GCMCommonUtils.ERROR_DEVICETOKEN_EXIST) || responseCode.equals(GCMCommonUtils.SUCCESS)) {
                        ACNLog.d(GCMCommonUtils.TAG, "From Third Party Server: Register success on Third Party Server.");
                        // Records through the GCM library that the server now holds this token.
                        GCMRegistrar.setRegisteredOnServer(context, true);
                        return true;
                    }
                }
            } catch (IOException e) {
                // Retry on any I/O error.
                if (i == MAX_ATTEMPTS) {
                    // On the last attempt the loop ends without a pointless wait.
                    break;
                }
                // An interrupted wait abandons the remaining attempts at once.
                if (!delayDoAgain(backoff)){
                    return false;                        
                }
                backoff *= 2;
            }
        }
        ACNLog.d(GCMCommonUtils.TAG, "Could not register device on Third Party Server");
        return false;
    }

    /**
     * Sleeps for the given backoff and returns false when interrupted.
     */
    private static boolean delayDoAgain(long backoff){
          
          ACNLog.d(GCMCommonUtils.TAG, "Sleeping for " + backoff + " ms before retry");
          try {
              Thread.sleep(backoff);
          } catch (InterruptedException e1) {
              // Interrupted - stop retrying.
              ACNLog.d(GCMCommonUtils.TAG, "Thread interrupted: abort remaining retries!");
              // Sets the interrupt flag again so that code further up the thread still sees the
              // interrupt.
              Thread.currentThread().interrupt();
              return false;
          }
        return true;
    }

    /**
     * Mirrors register() with the update request. Success also accepts 47 (token not found) and
     * marks the device as registered on the server under the new id.
     */
    public static boolean updateRegId(final Context context, final String newRegId, final String oldRegId) {
        ACNLog.i(GCMCommonUtils.TAG, "updatre device (regId = " + oldRegId + ") to new (regId = " + newRegId);

        if (TextUtils.isEmpty(serverUrl)) {
            serverUrl = GCMCommonUtils.SERVER_URL;
        }

        // Passes newRegId first, matching the parameter order of generateUpdateXML.
        String requestXML = GCMCommonUtils.getInstance().generateUpdateXML(newRegId, oldRegId);
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            ACNLog.d(GCMCommonUtils.TAG, "Attempt #" + i + " to register");
            try {
                post(serverUrl, requestXML);
                String responseXML = getResponse();
                Map<String, Object> map = GCMCommonUtils.getInstance().parseResponse(responseXML);
                if (map != null) {
                    String responseCode = (String) map.get(GCMCommonUtils.RESPONSE_CODE);
                    if (responseCode == null || responseCode.equals(GCMCommonUtils.ERROR_INTERNAL_ERROR) || responseCode.equals(GCMCommonUtils.ERROR_DB_ERROR)) {
                        delayDoAgain(backoff);
                        backoff *= 2;                        
                    } else if (responseCode.equals(GCMCommonUtils.ERROR_DEVICETOKEN_NOT_EXIST) || responseCode.equals(GCMCommonUtils.SUCCESS)) {
                        ACNLog.d(GCMCommonUtils.TAG, "From Third Party Server: successfully updated device!");
                        GCMRegistrar.setRegisteredOnServer(context, true);
                        return true;
                    }
                }
            } catch (IOException e) {
                if (i == MAX_ATTEMPTS) {
                    break;
                }
                if (!delayDoAgain(backoff)){
                    return false;                        
                }
                backoff *= 2;
            }
        }
        ACNLog.d(GCMCommonUtils.TAG, "Could not update device on Demo Server");
        return false;
    }

    /**
     * Makes one attempt and reports no result. The registered flag is cleared only on code 0 or
     * 47. A null reply, a null code, 43, 44, any other code or an I/O error leaves the flag
     * unchanged.
     */
    public static void unregister(final Context context, final String regId) {
        ACNLog.i(GCMCommonUtils.TAG, "unregistering device (regId = " + regId + ")");
        if (TextUtils.isEmpty(serverUrl)) {
            serverUrl = GCMCommonUtils.SERVER_URL;
        }

        String requestXML = GCMCommonUtils.getInstance().generateUnregisterXML(regId);
        try {
            post(serverUrl, requestXML);
            String responseXML = getResponse();
            Map<String, Object> map = GCMCommonUtils.getInstance().parseResponse(responseXML);
            if (map != null) {
                String responseCode = (String) map.get(GCMCommonUtils.RESPONSE_CODE);
                if (responseCode != null && !(responseCode.equals(GCMCommonUtils.ERROR_INTERNAL_ERROR) || responseCode.equals(GCMCommonUtils.ERROR_DB_ERROR))) {
                    if (responseCode.equals(GCMCommonUtils.ERROR_DEVICETOKEN_NOT_EXIST) || responseCode.equals(GCMCommonUtils.SUCCESS)) {
                        ACNLog.d(GCMCommonUtils.TAG, "From Third Party Server: successfully removed device!");
                        GCMRegistrar.setRegisteredOnServer(context, false);
                    }
                }
            }
        } catch (IOException e) {
            ACNLog.d(GCMCommonUtils.TAG, "Could not unregister device on third party Server");
        }
    }

    /**
     * Socket timeouts and other I/O failures reach the caller. Every other failure is logged and
     * swallowed, so the retry loops learn of it only through a null or empty response.
     */
    private static void post(String endpoint, String content) throws IOException {
        URL url;

        try {
            url = new URL(endpoint);
        } catch (MalformedURLException e) {
            // MalformedURLException is turned into an unchecked exception. The callers catch only
            // IOException, so it propagates out of register, updateRegId and unregister.
            throw new IllegalArgumentException("invalid url: " + endpoint);
        }

        String body = content;
        // The byte count becomes the fixed streaming length, so exactly this array must be
        // written.
        byte[] bytes = body.getBytes();

        try {
            // initHttpsConnection swallows its own errors. If it fails, mConnection is still null
            // or still holds an earlier connection, and the failure surfaces in the catches below.
            initHttpsConnection(url, bytes.length);
            OutputStream out = mConnection.getOutputStream();
            out.write(bytes);
            out.flush();
            out.close();

            // read the response status
            int status = mConnection.getResponseCode();

            ACNLog.d(GCMCommonUtils.TAG, "connection status: " + status);

        } catch (java.net.SocketTimeoutException e) {
            ACNLog.d(GCMCommonUtils.TAG, "SocketTimeOut");
            // A timeout is an IOException, so it reaches the callers' catch, which waits and
            // retries.
            throw new SocketTimeoutException("server request socket timeout");
        } catch (IOException e) {
            ACNLog.d(GCMCommonUtils.TAG, "connect exception: " + e.toString());
            throw e;
        } catch (Exception e) {
            ACNLog.d(GCMCommonUtils.TAG, "connect exception: " + e.toString());
        }
    }

    /**
     * Reads the whole body of mConnection and disconnects. Returns null when there is no
     * connection or the read throws; otherwise it returns the body, which may be empty. An empty
     * body fails to parse, which gives an empty map, a null code and therefore a retry.
     */
    private static String getResponse() {
        String responseXML = null;
        if (null != mConnection) {
            StringBuffer strResult = new StringBuffer();
            for (int i = 0; i < 10; i++) {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(mConnection.getInputStream()));

                    String line;
                    while ((line = in.readLine()) != null) {
                        // readLine strips line terminators, so a reply spread over several lines
                        // is joined into one string with no separators.
                        strResult.append(line);
                    }
                    in.close();
                } catch (Exception e) {
                    // Disconnects before returning, so a failed connection is not left open.
                    mConnection.disconnect();
                    ACNLog.d(GCMCommonUtils.TAG, "receive response error:" + e);
                    return responseXML;
                }

                if (null != strResult.toString()) {
                    break;
                } else {
                    ACNLog.d(GCMCommonUtils.TAG, "Failed to receive reponse, retry after 0.5s");
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        // nothing to do
                    }
                }
            }
            mConnection.disconnect();
            responseXML = strResult.toString();
        } else {
            ACNLog.d(GCMCommonUtils.TAG, "mConnection is null");
        }

        return responseXML;
    }

    /**
     * Opens the connection and sets it up for a fixed-length POST; nothing is sent until post asks
     * for the output stream. Any exception is only logged, which leaves mConnection unchanged or
     * only partly configured.
     */
    private static void initHttpsConnection(URL url, int len) {
        try {
            if (url.getProtocol().toLowerCase().equals("https")) {
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                mConnection = conn;
            } else {
                mConnection = (HttpURLConnection) url.openConnection();
            }

            mConnection.setConnectTimeout(CONNECTION_TIME_OUT);
            mConnection.setReadTimeout(READ_STREAM_TIME_OUT);
            mConnection.setDoOutput(true);
            mConnection.setDoInput(true);
            mConnection.setUseCaches(false);
            // The stream must receive exactly len bytes; writing more, or closing after fewer,
            // throws an IOException.
            mConnection.setFixedLengthStreamingMode(len);
            mConnection.setRequestMethod("POST");
            mConnection.setRequestProperty("Content-Type", "text/xml;charset=UTF-8");
            mConnection.setUseCaches(false);

        } catch (Exception e) {
            ACNLog.d(GCMCommonUtils.TAG, "init Https Connection failed");
        }

    }
}
