/*
 * Coordinates a hotspot login, logoff or abort and reduces each outcome to an integer result code,
 * where 0 means success. login and logoff check their inputs and the current scan result first.
 * Networks whose security is "EAP" or "IEEE8021X" go to ACNEapAuth; all others go to the shared
 * WISPrController, joining the partner hotspot first if needed. The isConnecting and
 * isDisconnecting flags turn away overlapping calls. When QoS is enabled in ACNConfigDb, each call
 * also records timing and a QoS session, and a successful login stores a session cookie for a
 * later logoff to read.
 */
package com.ixtetor.wifi.wispr.roaming;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ixtetor.wifi.android.qos.ACNLoginQoSInfo;
import com.ixtetor.wifi.android.qos.ACNLogoffQoSInfo;
import com.ixtetor.wifi.android.qos.ACNQoSHelper;
import com.ixtetor.wifi.android.qos.ACNQoSRecordManager;
import com.ixtetor.wifi.auth.ACNEapAuth;
import com.ixtetor.wifi.common.ACNWifiManager;
import com.ixtetor.wifi.cookie.ACNCookieManager;
import com.ixtetor.wifi.cookie.ACNSessionCookie;
import com.ixtetor.wifi.database.ACNConfigDb;
import com.ixtetor.wifi.database.ACNPhoneBookDb;
import com.ixtetor.wifi.database.ACNPhoneBookDbRecord;
import com.ixtetor.wifi.roaming.ACNLoginCollectedInfo;
import com.ixtetor.wifi.roaming.ActivationResponse;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.wispr.WISPrController;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public class WifiRoaming {

    /**
     * Upper bound on how long associatePartnerHotspot polls for the new Wi-Fi connection: 50 *
     * 1000 ms, which is 50 seconds.
     */
    private final static int MAX_SWICHING_AP_MILLISECONDS = 50 * 1000;

    /**
     * One controller instance serves activate, login, logoff and loginAbort, so any state it keeps
     * carries across these calls.
     */
    private WISPrController mWispr = new WISPrController();

    private String TAG = "WifiRoaming";

    /**
     * Set for the length of a login or logoff and cleared in its finally block. A second call made
     * while the flag is set returns 1041 at once. volatile makes the change visible to callers on
     * other threads.
     */
    private volatile boolean isConnecting;
    private volatile boolean isDisconnecting;

    public boolean isConnecting() {
        return isConnecting;
    }

    public boolean isDisconnecting() {
        return isDisconnecting;
    }

    public ActivationResponse activate(String activationUri, URI wisprLandingPageURI, int remainTime,
            ACNLoginCollectedInfo info, int relayWisprTimeout) throws IOException, URISyntaxException {

        // Passes straight through to the controller; its IOException and URISyntaxException reach
        // the caller unchanged.
        return this.mWispr.doActivate(activationUri, wisprLandingPageURI, remainTime, info, relayWisprTimeout);
    }

    /**
     * Looks up the SSID in the phone book, asks ACNWifiManager to associate using the stored WEP
     * key, then polls until Wi-Fi reports CONNECTED. Returns false for an empty SSID, a missing
     * record, a 50-second timeout, or a connection to a different SSID.
     */
    private boolean associatePartnerHotspot(String pHotspotSSID) {
        boolean rc = false;
        if (!TextUtils.isEmpty(pHotspotSSID)) {
            ACNPhoneBookDbRecord record = ACNPhoneBookDb.getInstance().getRecord("SSID", pHotspotSSID);
            if (null != record) {
                String pwd = record.getWepKey();
                ACNWifiManager.getInstance().associateAP(pHotspotSSID, pwd);

                long currentTime = SystemClock.elapsedRealtime();
                long endTime = currentTime + MAX_SWICHING_AP_MILLISECONDS;
                boolean switchAPFinished = false;
                ACNLog.v(TAG, "switch AP maxTime:" + MAX_SWICHING_AP_MILLISECONDS);

                ConnectivityManager cm = (ConnectivityManager) IxtetorWifiRoaming.sharedInstance().getContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                // Polls once per second. An interrupted sleep is ignored, so polling goes on. An
                // active network that is not Wi-Fi leaves the flag as it was, so polling
                // continues.
                while (currentTime < endTime && !switchAPFinished) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                    NetworkInfo info = cm.getActiveNetworkInfo();
                    if (null != info && info.getType() == ConnectivityManager.TYPE_WIFI) {
                        if (info.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                            switchAPFinished = true;
                        } else {
                            switchAPFinished = false;
                        }
                    }
                    currentTime = SystemClock.elapsedRealtime();
                }

                // CONNECTED alone is not enough, because the device may have joined some other
                // access point; the current SSID must equal the requested one.
                if (switchAPFinished == true) {
                    String ssid = ACNWifiManager.getInstance().getSSID();
                    if (pHotspotSSID.equals(ssid)) {
                        rc = true;
                    } else {
                        rc = false;
                    }
                } else {
                    ACNLog.v(TAG, "switch AP failed");
                    rc = false;
                }
            }
        }
        return rc;
    }

    /**
     * The guard checks run in a fixed order and their codes differ: remainTime <= 0 gives 1035, a
     * null collectedInfo or empty SSID gives 1028, and a login already running gives 1041. None of
     * these set the busy flag.
     */
    public int login(String ssid, String userName, String password, int remainTime, ACNLoginCollectedInfo collectedInfo) {

        ACNLog.d(TAG, "Do login, remain time: " + remainTime);

        int resultCode = 1000;

        if (remainTime <= 0) {
            return 1035;
        }

        if (collectedInfo == null) {
            return 1028;
        }

        if (TextUtils.isEmpty(ssid)) {
            ACNLog.d(TAG, "SSID is null, can not do login");
            return 1028;
        }

        if (this.isConnecting == true) {
            ACNLog.d(TAG, "login already, ignored this login");
            return 1041;
        }
        // From here on, every exit must clear isConnecting. The returns before the try clear it by
        // hand; the returns inside the try rely on finally.
        this.isConnecting = true;

        String errorMsg = "";
        String sslErrorMsg = "";

        long qosStartTime = 0;
        ACNLoginQoSInfo loginQosInfo = null;

        Context context = IxtetorWifiRoaming.sharedInstance().getContext();

        ScanResult scanResult = ACNWifiManager.getInstance().getScanResult(ssid);
        // The SSID must be present in the current scan results, otherwise 1006 is returned. This
        // check is also where the network's security type comes from.
        if (null == scanResult) {
            this.isConnecting = false;
            return 1006;
        }

        // Only phone-book partner SSIDs may be logged into; any other SSID returns 1029.
        if (false == ACNPhoneBookDb.getInstance().isPartner(ssid)) {
            this.isConnecting = false;
            return 1029;
        }

        String secutiry = ACNWifiManager.getInstance().getScanResultSecurity(scanResult);

        // The cookie is built up front so that QoS logging can refer to it, but it is saved only
        // if the final result is 0.
        ACNSessionCookie cookie = new ACNSessionCookie();
        cookie.setSSID(ssid);
        cookie.setUsername(userName);
        cookie.setAttemptTime(System.currentTimeMillis());

        if (ACNConfigDb.getInstance().isQosEnabled()) {
            loginQosInfo = new ACNLoginQoSInfo();
            ACNQoSHelper.addLoginQosInfo(context, ssid, cookie, userName, secutiry, loginQosInfo);
            // Start of the QoS timer. If QoS is disabled this stays 0, and the elapsed-time step
            // in finally is skipped as well.
            qosStartTime = SystemClock.elapsedRealtime();
        }

        try {

            // The EAP path needs neither the username/password checks nor the partner association
            // below; ACNEapAuth handles the connection itself and yields 0 or 1005.
            if ("EAP".equals(secutiry) || "IEEE8021X".equals(secutiry)) {
                ACNEapAuth auth = new ACNEapAuth(context);
                boolean isSuccess = auth.connectAndAuth(ssid, userName, password);
                if (isSuccess) {
                    resultCode = 0;
                } else {
                    resultCode = 1005;
                }
            } else {

                if (TextUtils.isEmpty(userName)) {
                    resultCode = 1021;
                    ACNLog.d(TAG, "user name is null, can not do login");
                    // Although this return sits inside the try, finally still clears isConnecting,
                    // logs the 1021 result and updates QoS.
                    return resultCode;
                }

                if (TextUtils.isEmpty(password)) {
                    resultCode = 1021;
                    ACNLog.d(TAG, "Password is null, can not do login");
                    return resultCode;
                }

                String currentSsid = ACNWifiManager.getInstance().getSSID();
                // If the device is already on the requested SSID, association is skipped and the
                // login proceeds directly.
                if (false == TextUtils.isEmpty(currentSsid) && currentSsid.equals(ssid)) {
                }

                else {
                    if (false == associatePartnerHotspot(ssid)) {
                        // The association failed or timed out, so the WISPr login is never
                        // attempted.
                        resultCode = 105;
                        return resultCode;
                    }
                }

                // The QoS session brackets the WISPr call and is ended with true for any non-zero
                // result.
                if (ACNConfigDb.getInstance().isQosEnabled()) {
                    ACNQoSRecordManager.getInstance().beginSession(cookie.getSessionID());
                }
                resultCode = this.mWispr.login(ssid, userName, password, remainTime, collectedInfo);

                if (ACNConfigDb.getInstance().isQosEnabled()) {
                    if (0 == resultCode) {
                        ACNQoSRecordManager.getInstance().endSession(false);
                    } else {
                        ACNQoSRecordManager.getInstance().endSession(true);
                    }

                }
            }

        } catch (SSLException e) {
            resultCode = 1056;
            sslErrorMsg = "login failed with exception: " + e;

        } catch (IOException e) {
            errorMsg = "login failed with exception: " + e;
            // A malformed URL maps to 1022; every other I/O failure, such as a socket error, maps
            // to 1009.
            if (e instanceof MalformedURLException) {
                resultCode = 1022;
            } else {
                resultCode = 1009;
            }

        } catch (URISyntaxException e1) {
            resultCode = 1022;
            errorMsg = "login failed with exception: " + e1;
            ACNLog.e(TAG, e1);

        } catch (Exception e1) {
            resultCode = 1000;
            errorMsg = "login failed with exception: " + e1;
            ACNLog.e(TAG, e1);

        } finally {
            // finally also runs for the early returns inside the try, and resultCode already holds
            // the returned value there, so logging and QoS see the real outcome.
            isConnecting = false;
            ACNLog.i(TAG, errorMsg);
            ACNLog.i(TAG, "login result:" + resultCode);

            if (ACNConfigDb.getInstance().isQosEnabled()) {
                long endTime = SystemClock.elapsedRealtime();
                // The cast applies to the millisecond difference and the division by 1000
                // truncates. For example, 12,999 ms becomes 12 seconds.
                int elapsedTime = (int) (endTime - qosStartTime) / 1000;
                ACNQoSHelper.updateLoginQosInfo(context, elapsedTime, resultCode, errorMsg, sslErrorMsg, loginQosInfo);
            }

            // Connected time is stored both as wall-clock time and as time since boot before the
            // cookie is saved.
            if (resultCode == 0) {
                cookie.setConnectedTime(System.currentTimeMillis());
                cookie.setConnectedTimeSinceBoot(android.os.SystemClock.elapsedRealtime());
                ACNCookieManager.getInstance().saveCookie(cookie);
            }
        }

        return resultCode;
    }

    /**
     * The guards run before isDisconnecting is set, so their early returns need no cleanup. They
     * give: 1041 while a logoff is running, 0 when no SSID is connected, 1006 when the SSID is not
     * in the scan results, and 1024 when no saved cookie exists.
     */
    public int logoff(int remainTime) {

        ACNLog.d(TAG, "Do logoff...");

        int resultCode = 1000;

        if (this.isDisconnecting == true) {
            ACNLog.d(TAG, "logoff already, ignored this logoff");
            return 1041;
        }

        String ssid = ACNWifiManager.getInstance().getSSID();
        if (TextUtils.isEmpty(ssid)) {
            // not connected to AP, no need to send STOP message
            return 0;
        }

        Context context = IxtetorWifiRoaming.sharedInstance().getContext();
        ScanResult scanResult = ACNWifiManager.getInstance().getScanResult(ssid);
        if (null == scanResult) {
            return 1006;
        }

        String secutiry = ACNWifiManager.getInstance().getScanResultSecurity(scanResult);
        // Relies on the cookie saved by a successful login. Its session ID and username feed the
        // QoS records.
        ACNSessionCookie cookie = ACNCookieManager.getInstance().getCookie();
        if (null == cookie) {
            return 1024;
        }

        this.isDisconnecting = true;

        long qosStartTime = 0;
        String errorMsg = "";
        ACNLogoffQoSInfo logoffQosInfo = null;

        if (ACNConfigDb.getInstance().isQosEnabled()) {

            logoffQosInfo = new ACNLogoffQoSInfo();
            ACNQoSHelper.addLogoffQosInfo(IxtetorWifiRoaming.sharedInstance().getContext(), cookie, cookie.getUsername(),
                    logoffQosInfo);
            qosStartTime = SystemClock.elapsedRealtime();
        }

        try {

            // The same security split as in login: EAP networks disconnect through ACNEapAuth,
            // while all others send the WISPr logoff.
            if (secutiry.equals("EAP") || secutiry.equals("IEEE8021X")) {
                ACNEapAuth auth = new ACNEapAuth(context);
                if (auth.disconnect()) {
                    resultCode = 0;
                } else {
                    resultCode = 1005;
                }
            } else {

                if (ACNConfigDb.getInstance().isQosEnabled()) {
                    ACNQoSRecordManager.getInstance().beginSession(cookie.getSessionID());
                }

                // The QoS session for this logoff wraps only the controller call, as it does in
                // login.
                resultCode = this.mWispr.logoff(remainTime);

                if (ACNConfigDb.getInstance().isQosEnabled()) {
                    if (0 == resultCode) {
                        ACNQoSRecordManager.getInstance().endSession(false);
                    } else {
                        ACNQoSRecordManager.getInstance().endSession(true);
                    }
                }

            }

        } catch (IOException e) {
            ACNLog.d(TAG, e);
            errorMsg = "error:" + e;
            if (e instanceof MalformedURLException) {
                resultCode = 1022;
            } else {
                resultCode = 1009;
            }

        } catch (URISyntaxException e1) {
            resultCode = 1022;
            ACNLog.d(TAG, e1);
            errorMsg = "error:" + e1;
        } catch (Exception e1) {
            resultCode = 1000;
            ACNLog.d(TAG, e1);
            errorMsg = "error:" + e1;
        } finally {

            // Cleared in finally so that a thrown exception cannot leave later logoffs permanently
            // rejected with 1041.
            this.isDisconnecting = false;

            if (ACNConfigDb.getInstance().isQosEnabled()) {
                // The same truncating seconds calculation as in login.
                int elapsedTime = (int) (SystemClock.elapsedRealtime() - qosStartTime) / 1000;
                ACNQoSHelper.updateLogoffQosInfo(elapsedTime, resultCode, errorMsg, logoffQosInfo);
            }

            ACNLog.i(TAG, "Logoff result code: " + resultCode);
        }

        return resultCode;
    }

    /**
     * Returns the controller's code directly, or maps an IOException by type. Non-I/O exceptions
     * are swallowed and the default 1000 is returned.
     */
    public int loginAbort(int remainTime) {
        int resultCode = 1000;
        try {
            resultCode = mWispr.loginAbort(remainTime);
        } catch (IOException e) {
            ACNLog.d(TAG, "login failed with exception: " + e);
            ACNLog.d(TAG, e);

            // SocketException and UnknownHostException both map to 1009, a timeout maps to 1035, a
            // malformed URL to 1022, and any other I/O error to 1000.
            if (e instanceof SocketException) {
                resultCode = 1009;
            } else if (e instanceof UnknownHostException) {
                resultCode = 1009;
            } else if (e instanceof SocketTimeoutException) {
                resultCode = 1035;
            } else if (e instanceof MalformedURLException) {
                resultCode = 1022;
            } else if (e instanceof ProtocolException) {
                resultCode = 1000;
            } else {
                resultCode = 1000;
            }
        } catch (Exception e) {
        }
        return resultCode;
    }
}
