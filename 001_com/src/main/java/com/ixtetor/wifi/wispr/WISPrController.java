/*
 * Runs a captive-portal login session. login checks connectivity and follows redirects and WISPr
 * replies to find a login URI. It then checks that URI against the phone-book record's security
 * settings, posts the credentials, and follows result links until a WISPr reply or a second
 * connectivity check decides the outcome. Abort and logoff URIs learned along the way are held in
 * instance fields, so loginAbort only works on the instance that ran login, while logoff reads its
 * URL from a cookie saved on success and can run on a fresh instance. Every outcome is returned as
 * an integer status code.
 */
package com.ixtetor.wifi.wispr;

import android.net.Uri;
import android.text.TextUtils;

import com.ixtetor.wifi.database.ACNPhoneBookDb;
import com.ixtetor.wifi.database.ACNPhoneBookDbRecord;
import com.ixtetor.wifi.roaming.ACNLoginCollectedInfo;
import com.ixtetor.wifi.roaming.ActivationResponse;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.ACNTimeoutChecker;
import com.ixtetor.wifi.wispr.net.ACNInternetChecker;
import com.ixtetor.wifi.wispr.net.URLSplit;
import com.ixtetor.wifi.wispr.net.VisitPage;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class WISPrController
{
    public final static int WISPR_ACTIVATE_RESPONSE_REDIRECT        = 100;
    public final static int WISPR_ACTIVATE_RESPONSE_PROXY           = 110;

    public final static int WISPR_AUTH_RESPONSE_REPLY               = 120;

    public final static int WISPR_LOGOFF_RESPONSE                   = 130;

    public final static int WISPR_AUTH_RESPONSE_POLLING             = 140;

    /**
     * Gateway response codes, compared against the parser's response code in login, logoff and
     * loginAbort. Several names share a value (200 twice, 255 three times), so those names cannot
     * be told apart once a code is received.
     */
    public static final int RESPONSE_CODE_NO_ERROR                  = 0;

    public static final int RESPONSE_CODE_PROXY_DETECTION           = 200;

    public static final int RESPONSE_CODE_REPEAT_OPERATION          = 200;

    /**
     * RESPONSE_CODE_LOGIN_AUTH_PENDING is the one value that keeps login's post-login loop polling
     * even when the reply is WISPr.
     */
    public static final int RESPONSE_CODE_LOGIN_OK                  = 50;
    public static final int RESPONSE_CODE_LOGIN_REJECTED            = 100;
    public static final int RESPONSE_CODE_LOGIN_RADIUS_ERROR_OR_TIMEOUT = 102;
    public static final int RESPONSE_CODE_RADIUS_NOT_ENABLED        = 105;
    public static final int RESPONSE_CODE_LOGIN_AUTH_PENDING        = 201;
    public static final int RESPONSE_CODE_LOGIN_ABORT               = 151;
    public static final int RESPONSE_CODE_LOGIN_GW_NTERNAL_ERROR    = 255;

    public static final int RESPONSE_CODE_GW_INTERNAL_ERROR         = 255;

    public static final int RESPONSE_CODE_LOGOFF_OK                 = 150;
    public static final int RESPONSE_CODE_LOGOFF_GW_NTERNAL_ERROR   = 255;

    public static final int PARSE_XML_DATA_OK                       = 0;
    /**
     * Both error values have the top bit set, so they are negative as Java ints.
     */
    public static final int PARSE_XML_DATA_ERROR                    = 0x90000000;
    public static final int PARSE_XML_DATA_EMPTY                    = 0x90000001;
    

    /**
     * Abort URI from the last activation reply that carried one. It persists across calls on this
     * instance, and loginAbort returns 1027 while it is still null.
     */
    private URI mLoginAbortUri                          = null;
    /**
     * Set from the page returned by login's connectivity check, and substituted as the third
     * format argument in buildLoginMsgBody.
     */
    private URI mOriginatingUri                         = null;
    /**
     * Overwritten by every parsed reply that carries a logoff URI, or by the phone-book logout URL
     * on the customized path. It is copied into the cookie only when login succeeds.
     */
    private URI mLogoffUri                              = null;
    
    private String TAG                                  = "WISPrController";
    /**
     * Used both as the fresh recursion budget that getActivationResponse hands to doActivate and
     * as the pass limit for the loops in login and logoff.
     */
    private int MAX_REDIRECT_NUM                        = 10;

    public WISPrController()
    {

    }

    /**
     * GETs url and follows next links recursively until a reply carries a login URI. It returns
     * null when ssid is empty, url or collectedInfo is null, no phone-book record matches the
     * SSID, the timeout expires after the fetch, or the fetch yields no result. Each recursion
     * passes maxRedirectCount - 1, so starting from 10 there are at most ten fetches and the
     * eleventh call returns code 1071.
     */
    public ActivationResponse doActivate(String ssid, URI url, int timeout, ACNLoginCollectedInfo collectedInfo, int maxRedirectCount) throws IOException, URISyntaxException
    {
        ActivationResponse response = null;

        if(TextUtils.isEmpty(ssid))
            return response;

        if(url == null)
            return response;

        if(collectedInfo == null)
            return response;

        if(maxRedirectCount <= 0)
        {
            ACNLog.d(TAG,"Reaches max redirection time, activate failed");
            response = new ActivationResponse();
            response.setResponseCode(1071);
            return response;
        }

        // The record is looked up by the SSID column, and its user agent is sent with the fetch.
        ACNPhoneBookDbRecord pbRecord = ACNPhoneBookDb.getInstance().getRecord("SSID", ssid);
        if(pbRecord == null)
            return response;

        // The timer starts before the fetch, so the recursive call gets only what is left. For
        // example, with a timeout of 30 and a fetch that uses 12, the next hop gets 18.
        ACNTimeoutChecker checker = new ACNTimeoutChecker(new Date(), timeout);

        VisitPage vp = new VisitPage(url, pbRecord.getUserAgent());
        PageResult result = vp.get(timeout, false, false, null);
        // An expired timer discards even a successfully fetched page and returns null.
        if(checker.isExpiredNow())
        {
            ACNLog.d(TAG,"Do activiate timeout");
            return response;
        }

        if(result != null)
        {
            ACNHttpResponseParser responseParser = result.getParser();

            // is wispr ?
            if(responseParser.hasWispr())
            {
            	String strLocationName = responseParser.getLocationName();
            	// Only non-empty names overwrite collectedInfo, so a name seen on an earlier hop
            	// survives a later hop that has none.
            	if(!TextUtils.isEmpty(strLocationName))
            	{
            		collectedInfo.setWisprLocationName(strLocationName);
            	}
            }

            // The logoff URI is taken from any hop, whether or not that hop has a login URI. A
            // later non-null value replaces an earlier one.
            URI tmpLogoffUri = responseParser.getLogoffUri();
            if(tmpLogoffUri != null)
            {
                mLogoffUri = tmpLogoffUri;
            }

            URI loginUri = responseParser.getLoginUri();
            // A login URI ends the chain. The caller gets this reply's message type and code, and
            // collectedInfo records the URL as a string.
            if(loginUri != null)
            {
                collectedInfo.setLoginURL(loginUri.toString());
                int messageType = responseParser.getMessageType();
                int responseCode = responseParser.getResponseCode();

                response = new ActivationResponse();
                response.setLoginUrl(loginUri);

                URI abortTmpUri = responseParser.geAbortUri();
                if(abortTmpUri != null)
                {
                    mLoginAbortUri = abortTmpUri;
                }
                
                // The response gets this reply's abort URI even when it is null, while
                // mLoginAbortUri keeps the last non-null value.
                response.setAbortLoginUri(abortTmpUri);
                response.setMessageType(messageType);
                response.setResponseCode(responseCode);
            }
            else
            {
                if(responseParser.hasWispr())
                    collectedInfo.setFoundWispr(true);

                URI nextUri = responseParser.getNextUriInWISPr();
                ACNLog.d(TAG,"Next URL: " + nextUri);
                // The in-WISPr next link is preferred, and the out-of-WISPr link is used only when
                // the first is absent.
                if (nextUri == null) 
                { 
                	nextUri = responseParser.getNextUriOutOfWISPr(); 
				}
                if(nextUri == null)
                {
                    // A dead end with neither a login URI nor a next link is reported as 1023.
                    response = new ActivationResponse();
                    response.setResponseCode(1023);
                }
                else
                {
                    response = doActivate(ssid, nextUri, checker.getRemainTime(), collectedInfo, maxRedirectCount - 1);
                }
            }
        }

        return response;
    }

    /**
     * Interprets the first page returned by login's connectivity check. If the page has a login
     * URI, the response is built directly from it. Otherwise the next link is followed through
     * doActivate with a full MAX_REDIRECT_NUM budget and the caller's remaining time. It returns
     * null for a null parser, or when doActivate returns null.
     */
    private ActivationResponse getActivationResponse(ACNHttpResponseParser responseParser, String ssid, int timeout, ACNLoginCollectedInfo collectedInfo) throws URISyntaxException, IOException
    {
        ActivationResponse activateResponse = null;
        if(responseParser == null)
            return null;

        URI nexUri = null;
        URI loginUri = responseParser.getLoginUri();
        if(loginUri != null)
        {
            URI abortTmpUri = responseParser.geAbortUri();
            if(abortTmpUri != null)
            {
                mLoginAbortUri = abortTmpUri;
            }

            URI tmpLogoffUri = responseParser.getLogoffUri();
            if(tmpLogoffUri != null)
            {
                mLogoffUri = tmpLogoffUri;
            }

            activateResponse = new ActivationResponse();
            // Unlike doActivate, this path fills in the abort URI from the field (the last
            // non-null one seen), plus the delay, location name and next URI.
            activateResponse.setAbortLoginUri(mLoginAbortUri);
            activateResponse.setDelay(responseParser.getDelaySec());
            String strLocationName = responseParser.getLocationName();
            activateResponse.setLocaitonName(strLocationName);
            // This overwrites collectedInfo's location name unconditionally, even with an empty or
            // null value.
            collectedInfo.setWisprLocationName(strLocationName);
            activateResponse.setLoginUrl(responseParser.getLoginUri());
            activateResponse.setMessageType(responseParser.getMessageType());
            activateResponse.setNextUri(responseParser.getNextUriInWISPr());
            activateResponse.setResponseCode(responseParser.getResponseCode());
        }
        else
        {
        	nexUri = responseParser.getNextUriInWISPr();
        	if(nexUri == null)
        	{
                nexUri = responseParser.getNextUriOutOfWISPr();
        	}

            if (nexUri == null) 
            {
                activateResponse = new ActivationResponse();
                // With no next link, a WISPr page yields 1031 and a plain page yields 1023.
                if(responseParser.hasWispr())
                {
                	collectedInfo.setFoundWispr(true);
                    activateResponse.setResponseCode(1031);
                }
                else
                {
                    activateResponse.setResponseCode(1023);
                }
            } else {
                activateResponse = doActivate(ssid, nexUri, timeout, collectedInfo, MAX_REDIRECT_NUM);
            }
        }

        return activateResponse;
    }

    /**
     * Case-insensitive suffix match. A domain starting with a dot matches any host ending with it:
     * "a.example.com" matches ".example.com", but "example.com" does not. Without the dot, the
     * host must equal the domain or end at a label boundary: "example.com" and "login.example.com"
     * match "example.com", while "badexample.com" does not. A null host or domain throws
     * NullPointerException on toUpperCase.
     */
    public static boolean isHostInDomain(String host, String domain)
    {
        String upperHost = host.toUpperCase();
        String upperDomain = domain.toUpperCase();
        if(upperDomain.startsWith("."))
        {
            return upperHost.endsWith(upperDomain);
        }
        return upperHost.equals(upperDomain) || upperHost.endsWith("." + upperDomain);
    }

    /**
     * Runs the checks enabled in the record in a fixed order (scheme, domain, IP, CA names) and
     * returns the first failing code, or 0 when all enabled checks pass.
     */
    private int checkSecurity(ACNPhoneBookDbRecord customerInfo, URI loginUri, ACNLoginCollectedInfo collectedInfo, List<String> trustedCAs)
    {
        if(customerInfo.isSchemeCheckingEnabled())
        {
            ACNLog.d(TAG,"SchemeCheckingEnabled");
            String scheme = loginUri.getScheme();
            // Only the scheme "https" passes, in any letter case. A missing scheme fails as well.
            if( TextUtils.isEmpty(scheme) || !"https".equalsIgnoreCase(scheme) )
            {
                ACNLog.w(TAG, "ERR_LOGIN_URL_NOT_HTTPS");
                return IxtetorWifiRoaming.ERR_LOGIN_URL_NOT_HTTPS;
            }
        }

        if(customerInfo.isDomainCheckingEnabled())
        {
            ACNLog.d(TAG, "DomainCheckingEnabled");
            boolean foundDomain = false;
            String host = loginUri.getHost();
            // An empty trusted-domain list can never set foundDomain, so enabling the check with
            // no domains always yields 1053.
            for(String domain : customerInfo.getTrustedLoginDomain())
            {
                if(isHostInDomain(host, domain))
                {
                    foundDomain = true;
                    break;
                }
            }

            if(foundDomain == false)
            {
                ACNLog.e(TAG, "ERR_LOGIN_URL_DOMAIN_NOT_MATCH");
                return 1053;
            }
        }

        if(customerInfo.isIPAddrCheckingEnabled())
        {
            ACNLog.d(TAG, "IPAddrCheckingEnabled");
            InetAddress inetAdd;
            String host = loginUri.getHost();

            try {
                // getByName resolves to a single address, and only that address is compared. It is
                // stored in collectedInfo before the comparison, so it is recorded even when the
                // check fails.
                inetAdd = InetAddress.getByName(host);
                String inetIp = "";
                if ( inetAdd != null )
                {
                    inetIp = inetAdd.getHostAddress();
                }
                
                collectedInfo.setLoginURLip(inetIp);

                boolean foundHostIP = false;

                for(InetAddress trustedIP : customerInfo.getTrustedLoginIpAddr())
                {
                    // InetAddress.equals compares the raw addresses, so a trusted entry matches
                    // whatever hostname it was created from.
                    if(trustedIP.equals(inetAdd))
                    {
                        foundHostIP = true;
                        break;
                    }
                }
                if(foundHostIP == false)
                {
                    ACNLog.e(TAG, "ERR_LOGIN_URL_IP_NOT_MATCH");
                    return 1054;
                }
            } catch(UnknownHostException e) {
                ACNLog.w(TAG, "resolve ip failed for " + host + e);
                return 1054;
            }
        }

        if(customerInfo.isCANameCheckingEnabled())
        {
            ACNLog.d(TAG, "CANameCheckingEnabled");
            List<String> trustedCA = customerInfo.getTrustedCANames();
            // Here the check only requires that at least one CA name is configured. login passes
            // the list itself to the credential post.
            if(trustedCA == null || trustedCA.size() == 0)
            {
                ACNLog.e(TAG,"CAName checking: no configed CA names");
                return 1051;
            }
        }

        // Certificate checking is only logged here. login passes the flag into the post.
        ACNLog.d(TAG, "Certificate checking:" + customerInfo.isCertificateCheckingEnabled()  );

        return 0;
    }

    /**
     * Returns 0 on success; the gateway codes 100, 151, 102 or 255; or another numeric code for
     * local failures. Every timeout returns 1035. A successful login saves the cookie that logoff
     * later depends on, so a login that fails to save its cookie leaves logoff returning 1024.
     */
    public int login(String ssid, String username, String password, int timeout, ACNLoginCollectedInfo collectedInfo)  throws IOException, URISyntaxException
    {
        int loginStatus = 0;
        PageResult pgResult = null;
        ACNInternetChecker.Result result = null;
        ACNTimeoutChecker timeoutChecker = new ACNTimeoutChecker(new Date(),timeout);

        // re-check internet connectivity again to make sure there is no redirect ap
        result = ACNInternetChecker.checkInternet(ssid, false,  timeoutChecker.getRemainTime());
        // A result code of 0 here returns 1040 before any portal traffic, and 2 returns 1070.
        // After the post, code 0 is taken as proof of a successful login.
        if(result.getCheckInetResultCode() == 0 )
        {
            return 1040;
        } else if(result.getCheckInetResultCode() == 2 ) {
            return 1070;
        }

        if(timeoutChecker.isExpiredNow())
        {
            return 1035;
        }

        pgResult = result.getPageResult();
        if(pgResult ==  null)
        {
            return 1070;
        }

        URI loginUri = null;
        // This is the default status when activation yields no response.
        loginStatus = 1000;
        // Recorded before activation so buildLoginMsgBody can embed it as the originating URL.
        mOriginatingUri = pgResult.getUri();

        try
        {
            ActivationResponse activateResponse = getActivationResponse(pgResult.getParser(), ssid, timeoutChecker.getRemainTime(), collectedInfo);
            if(activateResponse != null)
            {
                loginUri = activateResponse.getLoginUri();
                loginStatus = activateResponse.getResponseCode();
                // A code of -1 becomes 1000. A 1023 becomes 1031 when WISPr was seen anywhere in
                // the redirect chain.
                if(-1 == loginStatus)
                    loginStatus = 1000;
                else if(1023 == loginStatus && collectedInfo.isFoundWispr())
                    loginStatus = 1031;
            }
        } catch(IOException e) {
        	ACNLog.d(TAG, e);
            loginStatus = 1072;
            return loginStatus;
        }

        if( timeoutChecker.isExpiredNow() )
        {
            return 1035;
        }

        ACNPhoneBookDbRecord pbRecord = null;
        
        if(loginUri == null)
        {
            // Without a login URI, the record is selected by SSID alone. Only a record with
            // customized protocol 2 supplies a login URL. Any other record returns the activation
            // status, for example 1023 or 1031.
            pbRecord = ACNPhoneBookDb.getInstance().selectRecord(ssid,null);
            if(pbRecord == null)
                return 1029;
            
            if(pbRecord.getCustomizedProtocol() != 2) //isn't customerize with this ssid
            {
            	return loginStatus; 
            }
            
        
            String strLogin =  pbRecord.getLoginUrl();
            String strLogoff = pbRecord.getLogoutUrl();
            if ( TextUtils.isEmpty(strLogin) )
            	return 1023;
            // A malformed login URL in the record throws URISyntaxException out of login.
            loginUri = new URI(strLogin);
            
            if ( !TextUtils.isEmpty( strLogoff) )
                mLogoffUri = new URI(strLogoff);
        }
        else
        {
            // When a portal supplied the URI, a record marked as protocol 2 is switched to 0 on
            // this object. buildLoginMsgBody then uses the WISPr parameters instead of the
            // non-WISPr ones.
            pbRecord = ACNPhoneBookDb.getInstance().selectRecord(ssid, loginUri.toString());
            if(pbRecord != null && pbRecord.getCustomizedProtocol() == 2) // customerized
            {
                pbRecord.setCustomizedProtocol(0);// change to none
            }
        }
        
        if(pbRecord == null)
            return 1029;

        collectedInfo.setLoginURL(loginUri.toString());
        collectedInfo.setPbRecord(pbRecord);

        // The CA list is null unless CA-name checking is enabled. The same value goes to
        // checkSecurity and to the post.
        List<String> caCerts = pbRecord.isCANameCheckingEnabled() ? pbRecord.getTrustedCANames() : null;
        int checkingCode = checkSecurity(pbRecord, loginUri , collectedInfo, caCerts );
        if(checkingCode != 0)
        {
            loginStatus = checkingCode;
            return loginStatus;
        }

        String strBody = "";
        strBody = buildLoginMsgBody(pbRecord, loginUri, username, password);

        VisitPage vp = new VisitPage(loginUri, pbRecord.getUserAgent());
        // Credentials are posted with the remaining time, the certificate-checking flag and the CA
        // list. A null result falls through to 1009.
        pgResult = vp.post(strBody, timeoutChecker.getRemainTime(), false, pbRecord.isCertificateCheckingEnabled(), caCerts);
        if( timeoutChecker.isExpiredNow() )
        {
            loginStatus = 1035;
            return loginStatus;
        }

        if(pgResult != null)
        {
            // The loop makes up to MAX_REDIRECT_NUM passes. Each pass records any logoff URI and
            // takes the response code. It stops on a WISPr reply that is not auth-pending, and
            // otherwise waits and follows the next link.
            int maxRetryCount = MAX_REDIRECT_NUM;
            
            ACNHttpResponseParser parser = pgResult.getParser();
            while(maxRetryCount > 0)
            {
                maxRetryCount --;
                
                URI tmpLogoffUri = parser.getLogoffUri();
                if(tmpLogoffUri != null)
                {
                    mLogoffUri = tmpLogoffUri;
                }
                
                loginStatus = parser.getResponseCode();
                if(parser.hasWispr() && loginStatus != RESPONSE_CODE_LOGIN_AUTH_PENDING )
                {
                    break;
                }
                
                int delay = parser.getDelaySec();
                // Delays from 1 to 19 seconds are honoured; 0, negative or 20-and-above delays are
                // skipped rather than capped. For example, a delay of 5 sleeps 5000 ms and a delay
                // of 30 does not sleep. The timeout is only checked after the following fetch.
                if(delay > 0 && delay < 20)
                {
                    try{
                        Thread.sleep(delay* 1000);
                    }
                    catch (InterruptedException e)
                    {
                        ACNLog.d(TAG,"Delay sleep interrupted: " + e);
                    }
                }
                
                // The login-results link is tried first, then the in-WISPr next link, then the
                // out-of-WISPr link. Having none ends the loop with the current parser.
                URI nexToGo = parser.getLoginResultsUri();
                if(nexToGo == null)
                    nexToGo = parser.getNextUriInWISPr();
                
				if (nexToGo == null) 
				{
					nexToGo = parser.getNextUriOutOfWISPr();
				}
                
                if(nexToGo == null)
                    break;
                
                VisitPage redirectVisit = new VisitPage(nexToGo, pbRecord.getUserAgent());
                pgResult = redirectVisit.get(timeoutChecker.getRemainTime(), false, false, null);
                if( timeoutChecker.isExpiredNow() )
                {
                    loginStatus = 1035;
                    return loginStatus;
                }
                if(pgResult == null)
                {
                    ACNLog.d(TAG,"Cannot get login response, not redirect url to proceed");
                    // A failed follow-up fetch is reported as 1000 rather than 1009.
                    loginStatus = 1000;
                    return loginStatus;
                }
                parser = pgResult.getParser();
            }
            
            // A WISPr reply decides the status by its code. Otherwise a fresh connectivity check
            // decides it: code 0 maps to RESPONSE_CODE_LOGIN_OK and anything else to 1000. If the
            // passes run out while still auth-pending, 201 falls to the default 1000.
            if(parser.hasWispr())
            {
                loginStatus = parser.getResponseCode();
                ACNLog.d(TAG, "Login  wispr response code:" + loginStatus);
            }
            else
            {
                // Determin login status by calling checkInternet to verify Login
                result = ACNInternetChecker.checkInternet(ssid, false,  timeoutChecker.getRemainTime());
                if(result.getCheckInetResultCode() == 0 )
                {
                    loginStatus = RESPONSE_CODE_LOGIN_OK;    
                }
                else
                {
                    loginStatus = 1000;
                }
                ACNLog.d(TAG, "Login  non-wispr response code:" + loginStatus);
            }
            
            switch(loginStatus)
            {
                case RESPONSE_CODE_LOGIN_OK:
                {
                    // The cookie holds the logoff URL when known, the record's SSID, the username
                    // and the connection time in epoch milliseconds. The abort URL is left empty.
                    ACNWISPrCookie cookie = new ACNWISPrCookie();
                    cookie.setAbortURL("");
                    if(mLogoffUri != null)
                    {
                        cookie.setLogoffURL(mLogoffUri.toString());
                    }
                    cookie.setSSID(pbRecord.getSSID());
                    cookie.setUsername(username);
                    cookie.setConnectedTime((new Date()).getTime());

                    ACNWISPrCookieManager cookieManager = new ACNWISPrCookieManager(IxtetorWifiRoaming.sharedInstance().getContext());
                    // A failed save is only logged, and login still returns 0.
                    if( -1 == cookieManager.saveWISPrCookie(cookie))
                    {
                        ACNLog.e(TAG,"Failed to save cookie info, this may lead to logoff error");
                    }
                    return  0;
                }
                case RESPONSE_CODE_LOGIN_REJECTED:
                    return   100;

                case RESPONSE_CODE_LOGIN_ABORT:
                    return   151;

                case RESPONSE_CODE_LOGIN_RADIUS_ERROR_OR_TIMEOUT:
                    return  102;

                case RESPONSE_CODE_LOGIN_GW_NTERNAL_ERROR:
                    return  255;

                default:
                    return   1000;
            }
        } // if(pgResult != null)
        else
        {
            return  1009;
        }
    }

    /**
     * Reads the cookie saved by a successful login and GETs its logoff URL, following out-of-WISPr
     * links for up to MAX_REDIRECT_NUM fetches. A WISPr reply decides the result by its code. A
     * chain that runs out of links is decided by a connectivity check. It returns 0 on success,
     * 1024 with no cookie, and 1000 otherwise.
     */
    public int logoff(int timeout) throws IOException, URISyntaxException
    {
    	ACNLog.d(TAG,"===>logoff");
    	
        int logoffStatus = 1000;
        ACNTimeoutChecker timeoutChecker = new ACNTimeoutChecker(new Date(),timeout);
        
        ACNWISPrCookieManager cookieManager = new ACNWISPrCookieManager(IxtetorWifiRoaming.sharedInstance().getContext());
        ACNWISPrCookie cookie = cookieManager.getWISPrCookie();
        // Without a cookie or logoff URL, no network call is made.
        if( cookie == null || TextUtils.isEmpty(cookie.getLogoffURL())  )
        {
            ACNLog.d(TAG,"No wispr cookie found, can not obtain logoff url");
            return 1024;
        }

        URI logoffUri = new URI(cookie.getLogoffURL());
        
        // This user agent is used only when no phone-book record matches the cookie's SSID.
        String userAgent = "ixtetor";
        String ssid = cookie.getSSID();
        ACNPhoneBookDbRecord  dbRecord = ACNPhoneBookDb.getInstance().getRecord("SSID", ssid);
        if(dbRecord != null)
        {
        	userAgent = dbRecord.getUserAgent();
        }
        
        URI nexToGo = logoffUri;
        int maxRetryCount = MAX_REDIRECT_NUM;
        while( maxRetryCount > 0 )
        {
            maxRetryCount --;
            
            if(nexToGo == null)
            {
                // Here connectivity code 1 counts as logged off, whereas login treats code 0 as
                // logged in.
                ACNInternetChecker.Result result = ACNInternetChecker.checkInternet(ssid, false,  timeoutChecker.getRemainTime());
                if(result.getCheckInetResultCode() == 1 )
                {
                    logoffStatus = 0;
                }        
                else
                {
                    logoffStatus = 1000;
                }
                break;
            }
            
            VisitPage vp = new VisitPage(nexToGo,userAgent);
            PageResult pgResult =  vp.get(timeoutChecker.getRemainTime(),false,false,null);
            
        	if(pgResult == null)
        	{
        		ACNLog.d(TAG,"Cannot get page result from: " + nexToGo);
    			logoffStatus = 1000;
    			break;
        	}
        	
        	ACNHttpResponseParser parser = pgResult.getParser();
        	// A plain page is followed through its out-of-WISPr link, and a null link is handled
        	// at the top of the next pass. Ten plain pages in a row end the loop with 1000.
        	if(!parser.hasWispr())
        	{
        		nexToGo = parser.getNextUriOutOfWISPr();
        		continue;
        	}
        	else // wispr response
        	{
            	int logoffResponseCode = parser.getResponseCode();
				// Codes 150 and 0 count as success. Any other code, including -1, leaves the
				// status at 1000.
				if (logoffResponseCode == RESPONSE_CODE_LOGOFF_OK || logoffResponseCode == RESPONSE_CODE_NO_ERROR)
				{
					logoffStatus = 0;
				} 
				else if ( logoffResponseCode == -1) 
	            {
			    	logoffStatus = 1000;
	            }
            	
            	break;
        	}
        }
        
        // The cookie is cleared only on success, so a failed logoff can be retried with the same
        // URL.
        if(logoffStatus == 0)
        {
            if( -1 == cookieManager.clearCookie())
            {
                ACNLog.e(TAG,"Failed to clear WISPr cookie");
            }
        }
        
        return logoffStatus;
    }

    /**
     * Uses the abort URI captured by an earlier activation on this instance. Code 151 returns 0,
     * and codes 255 and 50 are passed back unchanged. Any other code, a non-WISPr page or a failed
     * fetch returns 1000. The timeout is passed straight to the fetch, with no expiry check
     * afterwards.
     */
    public int loginAbort(int timeout) throws IOException
    {
        int resultCode = 1027;
        
    	if(mLoginAbortUri == null)
    	{
    		return resultCode;
    	}
    	
        PageResult pgResult = null;

        VisitPage vp = new VisitPage(mLoginAbortUri, "ixtetor");
        pgResult = vp.get(timeout, false, false, null);

        if(pgResult != null)
        {
            ACNHttpResponseParser parser = pgResult.getParser();
            if(parser.hasWispr())
            {
                int loginResponseCode = parser.getResponseCode();
                
                switch(loginResponseCode)
                {
                    case RESPONSE_CODE_LOGIN_ABORT:
                        resultCode = 0;
                        break;

                    case RESPONSE_CODE_LOGIN_GW_NTERNAL_ERROR:
                    case RESPONSE_CODE_LOGIN_OK:
                        resultCode = loginResponseCode;
                        break;

                    default:
                        resultCode = 1000;
                }
            }
            else
            {
                resultCode = 1000;	
            }
        }
        else
        {
            resultCode = 1000;
        }
        return resultCode;
    }

    /**
     * Picks a format string by customized protocol. Protocol 2 uses the non-WISPr parameters.
     * Protocol 1 uses the WISPr parameters pre-filled from the login URL's query by
     * BuildPCCWLoginUrlFilter. Any other value uses the WISPr parameters as they are. The string
     * is filled with the encoded username, the encoded password and the originating URL. For
     * example, "user=%s&pass=%s" with username "bob" and prefix "X/" gives
     * "user=X%2Fbob&pass=...".
     */
    private String buildLoginMsgBody(ACNPhoneBookDbRecord customerInfo, URI loginUri, String userName, String password)
    {
        String login_url = loginUri.toString();
        String loginFormatString = customerInfo.getWisprLoginParameters();
        
        int customizedProtocol = customerInfo.getCustomizedProtocol();
        if(customizedProtocol == 2)
        {
            loginFormatString = customerInfo.getNonWisprLoginParameters();
        }
        else if(customizedProtocol == 1)
        {
            loginFormatString = BuildPCCWLoginUrlFilter(loginFormatString, login_url, customizedProtocol);   
        }
        
        String fullUserName = "";
        // Recognised formats are PREFIX, SUFFIX and BOTH in any letter case. Any other value sends
        // the username unchanged.
        if(customerInfo.getUserNameFormat().compareToIgnoreCase("PREFIX") == 0)
        {
            fullUserName += customerInfo.getUserNamePrefix();
            fullUserName += userName;
        }
        else if(customerInfo.getUserNameFormat().compareToIgnoreCase("SUFFIX") == 0)
        {
            fullUserName += userName;
            fullUserName += customerInfo.getUserNameSuffix();
        }
        else if(customerInfo.getUserNameFormat().compareToIgnoreCase("BOTH") == 0)
        {
            fullUserName += customerInfo.getUserNamePrefix();
            fullUserName += userName;
            fullUserName += customerInfo.getUserNameSuffix();
        }
        else
        {
            fullUserName += userName;
        }

        // the form is URL-encoded (UTF-8), so '+', '&', '%' and '=' reach the gateway as typed
        fullUserName = Uri.encode(fullUserName);
        String encodedPwd = Uri.encode(password);
        String temp = "";
        String originalUrl = "";
        try
        {
        	// The originating URL is substituted as is; only the username and password go through
        	// Uri.encode.
        	if ( mOriginatingUri != null )
        	{
                originalUrl = mOriginatingUri.toString();
        	}
            // String.format ignores surplus arguments, so a template with two placeholders simply
            // drops the URL. More placeholders than arguments throw, which leads to the fallback
            // below.
            temp = String.format(loginFormatString,fullUserName,encodedPwd,originalUrl );
        }
        catch (Exception e)
        {
            ACNLog.e(TAG,"Failed to build post body with format error: " + e);
            ACNLog.e(TAG,"Format string: " + loginFormatString);
            
            try {
            // The fallback always uses the WISPr template. If that also fails, temp stays empty
            // and the body is only the login URL's query.
            loginFormatString = customerInfo.getWisprLoginParameters();
            temp = String.format(loginFormatString,fullUserName,encodedPwd, originalUrl);
            }catch(Exception ex) {
                ACNLog.e(TAG,"Failed to build post body with format error: " + e);
                ACNLog.e(TAG,"Format string: " + loginFormatString);
            }
        }

        // The raw, still-encoded query is prepended, so "?id=7" yields "id=7&user=...".
        String queryStringInLoginUrl = loginUri.getRawQuery();
        
        if(!TextUtils.isEmpty(queryStringInLoginUrl))
        {
            temp = queryStringInLoginUrl + "&" + temp;
        }
        return temp;
    }

    private String BuildPCCWLoginUrlFilter(String strFormatString, String strRecvUrl, int protocol)
    {
    	String finalFormatString = "";
        URLSplit parser = new URLSplit(strRecvUrl);
        // Lookups use the exact keys "UURL", "OS", "SC", "MA", "UI" and "RN", so parameters in a
        // different letter case are treated as absent.
        Hashtable mapParamters = parser.getParameters();
        
        try
        {
            String strUUrl = "";
            Object obj = mapParamters.get("UURL");
            if ( obj != null )
            {
            	strUUrl = URLDecoder.decode(obj.toString(),"UTF-8");
            }
            
            String strOS = "";
            obj = mapParamters.get("OS");
            if ( obj != null )
            {
            	strOS = URLDecoder.decode(obj.toString(),"UTF-8");
            }
            
            String strSC = "";
            obj = mapParamters.get("SC");
            if ( obj != null )
            {
            	strSC = URLDecoder.decode(obj.toString(),"UTF-8");
            }
            
            long TT = System.currentTimeMillis();
            // The session id starts with the current epoch milliseconds, so it differs on every
            // call. Decoded MA, UI and RN values are appended in that order when present.
            String strSID = Long.valueOf(TT).toString();
            
            obj = mapParamters.get("MA");
            if ( obj != null )
            {
            	strSID = strSID + URLDecoder.decode(obj.toString(),"UTF-8");
            }
            
            obj = mapParamters.get("UI");
            if ( obj != null )
            {
            	strSID = strSID + URLDecoder.decode(obj.toString(),"UTF-8");
            }
            
            obj = mapParamters.get("RN");
            if ( obj != null )
            {
            	strSID = strSID + URLDecoder.decode(obj.toString(),"UTF-8");
            }
            
            finalFormatString = String.format(strFormatString,"%s", "%s", strUUrl,strOS,strSC,strSID);
        }
        catch(Exception e)
        {
            // Any failure above, whether in decoding or formatting, refills the template with
            // empty values. This second format sits outside the try block.
            finalFormatString = String.format(strFormatString,"%s", "%s", "","","","");
        }
        return finalFormatString;
    }
}
