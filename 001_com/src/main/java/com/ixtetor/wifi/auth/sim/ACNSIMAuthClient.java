/*
 * Sends one encoded SIM authentication request to the auth server as an HTTP form POST and reads
 * back its text reply. sendRequest encodes the message through the shared parser and posts it,
 * leaving the open connection in mConnection. getResponse must then be called on the same
 * instance, because it reads from that connection, disconnects it and hands the body to the parser
 * for decoding. Results come back as int codes: 0 for success, -1 when encoding produced no body,
 * 1000 for setup or write failures and 1050 for a write timeout.
 */
package com.ixtetor.wifi.auth.sim;

import android.os.Build;

import com.ixtetor.wifi.database.ACNConfigDb;
import com.ixtetor.wifi.utility.ACNLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class ACNSIMAuthClient {
    private static final String TAG = "ACNSIMAuthClient";
    /**
     * Connect timeout in milliseconds for setConnectTimeout; 8000 is eight seconds.
     */
    private static final int ESTABLISH_CONNECTION_TIME_OUT = 8000;
    /**
     * Read timeout in milliseconds, so the reply may take up to forty seconds before
     * getInputStream or readLine throws.
     */
    private static final int READ_STREAM_TIME_OUT = 40000;

    private String authServerURL;
    private ACNSIMAuthParser mAuthParser;

    /**
     * Created by postMsg and read by receiveResponse, which relies on it being null after a failed
     * setup to know there is nothing to read.
     */
    HttpURLConnection mConnection = null;

    public ACNSIMAuthClient(String authServerURL, ACNSIMAuthParser authParser) {
        this.authServerURL = authServerURL;
        mAuthParser = authParser;
    }

    /**
     * The server URL is read from the config database singleton once, at construction, so an
     * existing client keeps the URL it started with.
     */
    public ACNSIMAuthClient(ACNSIMAuthParser authParser) {
        this(ACNConfigDb.getInstance().getAuthServer(), authParser);
    }

    /**
     * Returns postMsg's code, which is -1 when the parser returned null (for example when
     * encryption failed).
     */
    public int sendRequest(ACNSIMAuthMsg msg) {
        ACNLog.d(TAG, "SIM Request: " + msg.getValue(ACNSIMAuthMsg.REQ_KEY_MSG_TYPE));

        ACNLog.d(TAG, "Send SIM Request to web server at: " + authServerURL);
        String postBody = mAuthParser.encode(msg);

        return postMsg(postBody);
    }

    /**
     * Returns null when nothing was read or decoding failed; a non-null message may still lack a
     * response code, which callers must check.
     */
    public ACNSIMAuthMsg getResponse() {
        String response = receiveResponse();
        ACNSIMAuthMsg msg;

        if (response == null) {
            msg = null;
        } else {
            msg = mAuthParser.decode(response);

            if (msg != null)
                ACNLog.d(TAG, "Response: " + msg.getValue(ACNSIMAuthMsg.RES_KEY_CODE));
            else
                ACNLog.d(TAG, "Response: null");
        }

        return msg;
    }

    /**
     * Sets the process-wide http.keepAlive system property, and only on API levels below 8.
     */
    private void disableConnectionReuseIfNecessary() {
        int API_LEVEL = Integer.parseInt(Build.VERSION.SDK);

        if (API_LEVEL < 8) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    /**
     * Configures the POST connection without opening it; any exception, such as a malformed URL,
     * becomes code 1000.
     */
    private int initHttpConnection() {
        int errCode = 0;

        try {
            URL url = new URL(authServerURL);

            disableConnectionReuseIfNecessary();

            mConnection = (HttpURLConnection) url.openConnection();
            mConnection.setConnectTimeout(ESTABLISH_CONNECTION_TIME_OUT);
            mConnection.setReadTimeout(READ_STREAM_TIME_OUT);

            mConnection.setRequestMethod("POST");
            mConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            mConnection.setRequestProperty("User-Agent", "Ixtetor Wi-Fi");
            mConnection.setRequestProperty("Connection", "close");
            mConnection.setRequestProperty("Cache-Control", "no-cache");
            mConnection.setRequestProperty("allowKeepAlive", "false");

            // Redirect replies are not followed to another location.
            mConnection.setInstanceFollowRedirects(false);
            mConnection.setDoInput(true);
            mConnection.setDoOutput(true);
            mConnection.setUseCaches(false);
        } catch (Exception e) {
            e.printStackTrace();

            errCode = 1000;
        }

        return errCode;
    }

    private int postMsg(String body) {
        ACNLog.d(TAG, "Try to post body:" + body);
        int errCode = 0;

        // A null body means encoding failed; -1 is the only code login compares against.
        if (body == null)
            return -1;

        errCode = initHttpConnection();
        if (errCode != 0) {
            mConnection = null;
            return errCode;
        }
        // The encrypted text travels as the single form field q, e.g. body "abc" becomes "q=abc"
        // with Content-Length 5.
        String content = "q=" + body;

        // Counting chars matches the byte count because the body is URL-encoded ASCII and
        // writeBytes writes one byte per char.
        mConnection.setRequestProperty("Content-Length", String.valueOf(content.length()));

        try {
            OutputStream os = mConnection.getOutputStream();
            DataOutputStream dos = new DataOutputStream(os);

            dos.writeBytes(content);
            dos.flush();
            dos.close();
        } catch (SocketTimeoutException e) {
            ACNLog.e(TAG, "POST message time out");
            errCode = 1050;
        } catch (Exception e) {
            ACNLog.e(TAG, "POST message error:" + e);
            ACNLog.e(TAG, "Failed to send out POST message");
            errCode = 1000;
        }

        return errCode;
    }

    /**
     * Reads the reply body line by line and joins the lines with no separator. Returns null when
     * there is no connection or reading throws, which includes HTTP error statuses that make
     * getInputStream fail. Every path that has a connection disconnects it before returning.
     */
    private String receiveResponse() {
        ACNLog.d(TAG, "Try to receive response");

        String result = null;
        int MAX_TRIES = 10;

        if (mConnection != null) {
            StringBuffer strResult = new StringBuffer();

            /* try to receive response at most 10 times */
            for (int i = 0; i < MAX_TRIES; i++) {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(mConnection.getInputStream()));

                    String line;
                    while ((line = in.readLine()) != null) {
                        ACNLog.d(TAG, line);
                        strResult.append(line);
                    }

                    in.close();
                } catch (Exception e) {
                    mConnection.disconnect();

                    ACNLog.d(TAG, "receive response error:" + e);

                    return result;
                }

                if (strResult.toString() != null) {
                    break;
                }

                ACNLog.d(TAG, "Failed to receive reponse, retry after 0.5s");
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {}
            }

            mConnection.disconnect();

            return strResult.toString();
        } else {
            ACNLog.d(TAG, "mConnection is null");

            return result;
        }
    }

}
