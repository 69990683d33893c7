/*
 * Runs a captive-portal login that follows the WISPr XML protocol over HTTP. activate walks the
 * probe page and its redirects until a WISPr message yields a login URL, and stores it in the
 * shared activation response. login then POSTs credentials, built from the phone-book record and
 * the login request, to that URL, follows redirects until a WISPr reply appears, and polls while
 * the gateway reports authentication pending. logoff and loginAbort reuse the logoff and abort
 * URLs captured by those earlier calls, so the expected order is activate, then login, then logoff
 * or loginAbort. Parsing is plain tag searching in the page text, and each parse updates the three
 * response objects in place.
 */
package com.ixtetor.wifi.wispr;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.ixtetor.wifi.database.ACNPhoneBookDb;
import com.ixtetor.wifi.database.ACNPhoneBookDbRecord;
import com.ixtetor.wifi.roaming.ACNLoginConnectedInfo;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.ACNTimeoutChecker;
import com.ixtetor.wifi.utility.ACNUtility;
import com.ixtetor.wifi.wispr.net.URLSplit;
import com.ixtetor.wifi.wispr.net.VisitPage;
import com.ixtetor.wifi.wispr.util.ACNXMLDecoder;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//WISPr client: activation (finding the login URL), login, logoff and login abort.
public class WISPrController
{ 
    /**
     * WISPr MessageType values. parseResponseDataByString uses them to pick which response object
     * to fill, and any other value makes it throw.
     */
    public static final int WISPR_ACTIVATE_RESPONSE_REDIRECT    = 100;
    public static final int WISPR_ACTIVATE_RESPONSE_PROXY       = 110;
    public static final int WISPR_AUTH_RESPONSE_REPLY           = 120;
    public static final int WISPR_LOGOFF_RESPONSE               = 130;
    public static final int WISPR_AUTH_RESPONSE_POLLING         = 140;
    /**
     * Gateway ResponseCode values. Several share a number (200 twice, 255 three times), so a
     * switch can use only one name per value; loginAbort tests 255, 50 and 151.
     */
    public static final int RESPONSE_CODE_NO_ERROR                        = 0;
    public static final int RESPONSE_CODE_PROXY_DETECTION                 = 200;
    public static final int RESPONSE_CODE_RADIUS_NOT_ENABLED              = 105;
    public static final int RESPONSE_CODE_LOGIN_RADIUS_ERROR_OR_TIMEOUT   = 102;
    public static final int RESPONSE_CODE_LOGIN_OK                        = 50;
    public static final int RESPONSE_CODE_LOGIN_REJECTED                  = 100;
    public static final int RESPONSE_CODE_LOGIN_AUTH_PENDING              = 201;
    public static final int RESPONSE_CODE_LOGOFF_OK                       = 150;
    public static final int RESPONSE_CODE_LOGIN_ABORT                     = 151;
    public static final int RESPONSE_CODE_LOGIN_GW_NTERNAL_ERROR          = 255;
    public static final int RESPONSE_CODE_LOGOFF_GW_NTERNAL_ERROR         = 255;
    public static final int RESPONSE_CODE_GW_INTERNAL_ERROR               = 255;
    public static final int RESPONSE_CODE_REPEAT_OPERATION                = 200;
    /**
     * Codes for _nLastErrorCode from parsing; only PARSE_XML_DATA_EMPTY is assigned in this class.
     */
    public static final int PARSE_XML_DATA_OK                             = 0;
    public static final int PARSE_XML_DATA_ERROR                          = 0x90000000;
    public static final int PARSE_XML_DATA_EMPTY                          = 0x90000001;
 
    /**
     * Phone-book record that supplies the user agent, the login parameter template and the user
     * name format. activate, login and the login builders dereference it, so it must be set first;
     * logoff fills it from the database by SSID when it is absent.
     */
    private ACNPhoneBookDbRecord _customer;
    /**
     * Touched only by the getter and setter pair below; the login flow reads its URLs from the
     * response objects instead.
     */
    private String _strWISPrLoginUrl = "";
    private String _strWISPrLogoffUrl = "";
	
    /**
     * Set when activation ends with no WISPr message and no page to follow, or when a parse is
     * given an empty message.
     */
    private int _nLastErrorCode;
	
    private String TAG = "WISPrController";
    /**
     * Depth limit for the redirect-following recursions. Each hop passes this value minus one, so
     * one chain fetches at most ten pages.
     */
    private int MAX_REDIRECT_NUM = 10;
    /**
     * Probe URL for activation. When it is empty, activate fills it from the customer's checking
     * page, and it then stays set for later calls.
     */
    private String _strActivateURL = "";
    /**
     * Single response objects reused across calls: activation results feed login and loginAbort,
     * login results feed logoff, and each parse overwrites their fields in place.
     */
    private ActivationResponse _activationResponse = new ActivationResponse();
    private LoginResponse _loginResponse = new LoginResponse();
    private LogoffResponse _logoffResponse = new LogoffResponse();
    /**
     * The caller fills user name, password and originating server through getLoginRequest; login
     * builds its body from them.
     */
    private LoginRequest _loginRequest = new LoginRequest();
    
    public WISPrController(){
    	
    }
    
    /**
     * Chains to the no-argument constructor; field initializers run for either constructor, so
     * this adds only the customer.
     */
    public WISPrController(ACNPhoneBookDbRecord customer) {
        this();
        _customer = customer;
    }
    
    public ACNPhoneBookDbRecord getCustomer(){
    	return _customer;
    }
    
    public void setCustomer(ACNPhoneBookDbRecord customerData){
    	_customer = customerData;
    }
    
    public String getActivationURL()
    {
    	return _strActivateURL;
    }
    
    public void setActivationURL(String url)
    {
    	_strActivateURL = url;
    }
    
    /**
     * The timeout covers the whole redirect chain, because each hop receives only the time left
     * over from the previous one.
     */
    public void activate(int timeout, ACNLoginConnectedInfo collectedInfo) {
    	ACNLog.d(TAG,"===>activate");
        //Use the configuration URL if strActivateUrl is empty.
        if (TextUtils.isEmpty(_strActivateURL) && _customer != null ){
            _strActivateURL = _customer.getCheckingPage();    
        }
        doActivate(_strActivateURL, timeout, collectedInfo, MAX_REDIRECT_NUM);   	
    }
    
    /**
     * Fetches one page, then either records a login URL or recurses to the next page. A WISPr
     * LoginURL ends the search; otherwise a WISPr NextURL is followed; with no WISPr message, a
     * 301/302 Location or a meta-refresh or script URL is followed. Recursion stops on an empty
     * URL, a count of zero, a timeout, or a page with neither WISPr data nor a redirect.
     */
    private void doActivate(String url, int timeout, ACNLoginConnectedInfo collectedInfo, int maxRedirectCount) {
    	if ( TextUtils.isEmpty(url) )
    		return;
    	
    	if ( maxRedirectCount <= 0 ) {
    		ACNLog.d(TAG,"Reaches max redirection time, activate failed, can not find login url");
    		return;
    	}
    	
    	ACNLog.d(TAG,"doActivate: " + url);
    	
    	// Started before the fetch, so getRemainTime later reflects the time this hop spent.
    	ACNTimeoutChecker timeoutChecker = new ACNTimeoutChecker(new Date(), timeout);
    	
    	VisitPage vp = new VisitPage(url, _customer.getUserAgent());
        vp.get(timeout, false);
        // A fetch that used up the whole budget stops the chain without parsing what arrived.
        if (timeoutChecker.isExpiredNow()) {
    		ACNLog.d(TAG,"Do activiate timeout");
    		return;
        }
        
        PageResult result = new PageResult(vp);
        
        ACNLog.d("WISPrController", "The next_url is:" + _activationResponse.getNextUrl() + "\r\n");
		// Cleared after logging the old value, so a NextURL from an earlier hop cannot be followed
		// again when this page gives none.
		_activationResponse.setNextUrl("");

        boolean bWISPrFound = false;
        // Any XML-format WISPr data in the page counts as found, even when it lacks the tags read
        // below.
        if ( !TextUtils.isEmpty(result.getXmlFormatData()) )
        	bWISPrFound = true;
        
        if ( bWISPrFound ) {
        	//Get nextURL
            String next_url = URLDecoder.decode(getTagValue(result.getXmlFormatData(), "NextURL", ""));
            _activationResponse.setNextUrl(next_url.trim());
            
            //Get loginURL
            String login_url = URLDecoder.decode(getTagValue(result.getXmlFormatData(), "LoginURL", ""));
            _activationResponse.setLoginUrl(login_url.trim());
            
            //Get abortLoginURL
            String abort_url = URLDecoder.decode(getTagValue(result.getXmlFormatData(), "AbortLoginURL", ""));
            // Stored untrimmed, unlike the next and login URLs.
            _activationResponse.setAbortLoginUrl(abort_url);

            //Get LocationName and add to CollectedInfo
            String locationName = getTagValue(result.getXmlFormatData(),"LocationName","");
            // collectedInfo must be non-null whenever the page holds WISPr data; an absent
            // LocationName is stored as empty.
            collectedInfo.setWisprLocationName(locationName);
            
            //Get other values. put the values to ActivateResponse
            if ( !TextUtils.isEmpty(_activationResponse.getLoginUrl()) ){
                //Keep the whole response string.
            	_activationResponse.setResponseString(result.getXmlFormatData());
            	// Reaching this branch ends activation successfully; login later reads the login
            	// URL stored here.
            	ACNLog.i("WISPrController", "The WISPr URL to login:" + _activationResponse.getLoginUrl());

                //Get message type
                String tempStr = getTagValue(result.getXmlFormatData(), "MessageType", "");
                if ( !TextUtils.isEmpty(tempStr) )
                    _activationResponse.setMessageType(Integer.valueOf(tempStr));

                //Get response code
                tempStr = getTagValue(result.getXmlFormatData(), "ResponseCode", "");
                if ( !TextUtils.isEmpty(tempStr) )
                    _activationResponse.setResponseCode(Integer.valueOf(tempStr));
                
                return;
            }
        }
        
        // Go to next URL
        if ( !TextUtils.isEmpty(_activationResponse.getNextUrl()) ) {
        	//Continue finding loginURL
        	int remainTime = timeoutChecker.getRemainTime();
        	// Example: a first call with count 10 that follows a NextURL calls again with 9; when
        	// the count reaches 0 the chain stops with a log line.
        	doActivate(_activationResponse.getNextUrl(), remainTime, collectedInfo,
        			maxRedirectCount-1);
        } else if ( !bWISPrFound 
        		&& TextUtils.isEmpty(_activationResponse.getLoginUrl()) 
        		&& TextUtils.isEmpty(_activationResponse.getNextUrl()) ) {
    		// Computed before the status check, because a refresh or script URL alone also marks
    		// the page as a redirect, even with status 200.
    		String refreshUrl = diggRedirectUrl(result.getRawResponseData());
    		boolean isRedirectStatus = false;
    		if ( result.getStatusCode() == 302 || result.getStatusCode() == 301
    				|| !TextUtils.isEmpty(refreshUrl) ) {
    			isRedirectStatus = true;
    		} 
    		
    		if ( isRedirectStatus && !bWISPrFound ) { 
    			//No wispr message, page is to redirect another page
    			//1. ACG return "Location", redirect to Location
    			//2. Return refreshUrl, redirect to refreshUrl
    			//3. Redirect to plain URL, continue find login url
				if ( !TextUtils.isEmpty(result.getLocation()) ) {
					// A Location header wins over a URL dug out of the body.
					_activationResponse.setNextUrl(result.getLocation());
				} else if ( !TextUtils.isEmpty(refreshUrl) ) {
					_activationResponse.setNextUrl(refreshUrl);
				} else {
		        	//Continue finding loginURL
					_activationResponse.setNextUrl(result.getLocation());
				}
	        	int remainTime = timeoutChecker.getRemainTime();
	        	// When neither Location nor a refresh URL exists (a bare 301 or 302), the next URL
	        	// is empty and the recursive call returns at its empty-URL check.
	        	doActivate(_activationResponse.getNextUrl(), remainTime, collectedInfo, 
	        			maxRedirectCount-1);	
    		} else {
    			//No WISPr message, also no next page, stop status
    			_activationResponse.setNextUrl("");
    			_activationResponse.setLoginUrl("");
    			// Only this path records a failure code. A page with WISPr data but no LoginURL
    			// and no NextURL falls through with nothing set.
    			_nLastErrorCode = VisitPage.VISIT_PAGE_NOT_FOUND_LOGIN_URL;
    		}
        }
    }
    
    /**
     * Requires a prior successful activate, so that the activation response holds a login URL, and
     * a filled login request. Results land in _loginResponse; failures only log and return, so
     * callers inspect getLoginResponse afterward.
     */
    public void login(int timeout) {
    	ACNLog.d(TAG, "===>login");
    	
    	ACNLog.v(TAG,"Activate info:" + getActivationResponse());
    	
    	ACNTimeoutChecker timeoutChecker = new ACNTimeoutChecker(new Date(), timeout);
    	
    	//Do authentication
    	String login_url = getActivationResponse().getLoginUrl();
        if ( ACNUtility.isStringEmptyOrNull(login_url) ) {
        	ACNLog.d(TAG,"No login url, can not do login");
        	return;
        }
        
        //Check the login URL in debug level.
        String provider_url = buildLoginUrl();
        // The built URL is used only in this log line. The regex blanks the password before
        // logging, e.g. ...&Password=abc&x=1 is logged as ...&Password=&x=1.
        ACNLog.v(TAG,"buildLoginUrl:" + provider_url.replaceAll("&Password=[^&]*", "&Password="));
        
        
    	// Only exactly two parts count below, so a URL containing a second '?' adds none of its
    	// query to the body.
    	String[] hostParts = login_url.split("\\?");
        
        //Build parameters
        String parameters_in_login_url = buildLoginParameters();
        if (hostParts.length == 2)	
            parameters_in_login_url = hostParts[1] + "&" + parameters_in_login_url;
        
        //check time out
        timeoutChecker.getRemainTime();
        
    	String userAgent = _customer.getUserAgent();
        String body = parameters_in_login_url;
        // The reply must contain this text, compared case-insensitively, to count as a WISPr
        // answer; pages without it are followed as redirects.
        String[] queryStrings = {"WISPAccessGatewayParam"};

        int remainTimeout = timeoutChecker.getRemainTime();
        FoundResult foundResult = doRedirectUntilFoundMatchedWISPr(userAgent, 
        		login_url, "POST", body, queryStrings, remainTimeout, MAX_REDIRECT_NUM);
        
        // A non-null result always has a non-empty foundIndex, because
        // doRedirectUntilFoundMatchedWISPr returns a result only after a match.
        if ( foundResult != null && foundResult.foundIndex.size() > 0 ) {
        	try {
                // The parse fills _loginResponse for message types 120 and 140. Another known type
                // updates a different object and leaves the loop condition below on the older
                // code.
                parseResponseDataByString(foundResult.wisprString);
            } catch (ACNWISPrParseException e) {
            	ACNLog.d(TAG, "Can't parse response WISPr message with exception: " + e);
            	return;
            }
        } else {
        	ACNLog.d(TAG, "Can't get login response.");
        	return;
        }
        
        ACNLog.d(TAG, "Login response:" + _loginResponse);

        //Poll the login result while authentication is pending, at most 5 times
        int count = 0;
        // Code 201 means authentication pending. Example: a reply with Delay 5 sleeps 5000 ms,
        // then GETs LoginResultsURL; this repeats at most five times or until the code changes.
        while ( _loginResponse.getResponseCode() == RESPONSE_CODE_LOGIN_AUTH_PENDING && count < 5 ) {
        	count++;
        	
        	int delaySeconds = _loginResponse.getDelay();
        	ACNLog.d(TAG, "Authentication pending, send back delay time: " + delaySeconds);

        	// A delay outside 1 to 19 seconds skips the sleep and polls at once.
        	if ( delaySeconds > 0 && delaySeconds < 20 ) {
        		try {
        			Thread.sleep(delaySeconds*1000);
        		} catch (InterruptedException e) {
        			// An interruption only ends the wait early; the poll still goes ahead.
        			ACNLog.d(TAG, "sleep interrupted");
        		}
        	}

    		String nextToGo = _loginResponse.getLoginResultUrl();

        	queryStrings = new String[]{"WISPAccessGatewayParam"};
        	
        	remainTimeout = timeoutChecker.getRemainTime();
        	// A failed fetch leaves _loginResponse unchanged, so the loop spends one of its five
        	// tries and polls again.
        	foundResult = doRedirectUntilFoundMatchedWISPr(userAgent, 
            		nextToGo, "GET", null, queryStrings, remainTimeout, MAX_REDIRECT_NUM);
            
            if ( foundResult != null && foundResult.foundIndex.size() > 0 ) {
            	try {
                    parseResponseDataByString(foundResult.wisprString);
                } catch (ACNWISPrParseException e) {
                	ACNLog.d(TAG, "Can't parse response WISPr message with exception: " + e);
                	return;
                }
            } 
            
            ACNLog.d(TAG, "Login response in pending model:" + _loginResponse);
        }
        
        return;
    }
    
    /**
     * Fetches startURL with GET or POST and follows redirects until a body contains one of
     * queryStrings. Returns the matching indices with the page's WISPr XML. Returns null for an
     * unknown method, an exhausted count, or a page with no match and nowhere to go. Each
     * recursive hop is a GET with no body and the time remaining.
     */
    private FoundResult doRedirectUntilFoundMatchedWISPr(String userAgent, String startURL,
    		String startMethod, String startBody, String[] queryStrings, int timeout,
    		int maxRedirectCount) {
    
    	ACNLog.d(TAG, "doRedirectUntilFoundMatchedWISPr count: " + maxRedirectCount);
    	
    	if ( maxRedirectCount <= 0 ) {
    		ACNLog.d(TAG, "Redirection reaches max count, stop jumping to other location.");
    		return null;
    	}
    	
    	ACNTimeoutChecker timeoutChecker = new ACNTimeoutChecker(new Date(), timeout);
    	
    	VisitPage vp = null;

    	// Method names compare case-insensitively; anything other than GET or POST returns null
    	// without sending a request.
    	if ( startMethod.equalsIgnoreCase("GET") ) {
    		vp = new VisitPage(startURL, userAgent);
    		vp.get(timeout, false);
    	} else if ( startMethod.equalsIgnoreCase("POST") ){
    		vp = new VisitPage(startURL, userAgent);
    		vp.post(startBody, timeout, false);
    	} else {
    		ACNLog.d(TAG, "Wrong HTTP method: " + startMethod);
    		return null;
    	}

        PageResult pageResult = new PageResult(vp);
        
        String responseBody = pageResult.getRawResponseData();
        
        // An empty body can still redirect through its Location header, as with a bare 302.
        if ( ACNUtility.isStringEmptyOrNull(responseBody) ) {
        	if ( !ACNUtility.isStringEmptyOrNull(pageResult.getLocation()) ) {
        		int remainTime = timeoutChecker.getRemainTime();
            	return doRedirectUntilFoundMatchedWISPr(userAgent, pageResult.getLocation(),
            			"GET", null, queryStrings, remainTime, maxRedirectCount-1);	
        	} else {
        		ACNLog.d(TAG, "No redirection info, and no response body, can not do redirect anymore.");
        		return null;
        	}
        }
        
        FoundResult result = new FoundResult();
        
        // Each match records its index into queryStrings. Example: queryStrings
        // {WISPAccessGatewayParam} and a body containing wispaccessgatewayparam give foundIndex
        // [0].
        for ( int i=0; i<queryStrings.length; i++ ) {
        	if ( responseBody.toUpperCase().contains(queryStrings[i].toUpperCase()) ) {
        		// Stays null when nothing matches; the null test below then decides between
        		// returning and redirecting.
        		if ( result.foundIndex == null )
        			result.foundIndex = new ArrayList<Integer>();
        		
        		result.foundIndex.add(i);
        	}
        }
        
    	String nextToGet = null;
    	String wisprMessage = pageResult.getXmlFormatData();
    	
        //If not any matched query string, try to continue redirect to nextToGo url
    	if ( !ACNUtility.isStringEmptyOrNull(wisprMessage) ) {
    		nextToGet = getTagValue(wisprMessage, "NextURL", "");
    		if ( !ACNUtility.isStringEmptyOrNull(nextToGet) )
    			nextToGet = getTagValue(wisprMessage, "LoginResultsURL", "");
    	}
    	
    	// Fallbacks in order: the Location header, then a refresh or script URL dug from the body.
    	if( ACNUtility.isStringEmptyOrNull(nextToGet) ) {
    		nextToGet = pageResult.getLocation();
    	}
    	
		if ( ACNUtility.isStringEmptyOrNull(nextToGet) ) {
			nextToGet = diggRedirectUrl(responseBody);
		}
		
		// A match returns at once, even if the page also names a next URL; that URL is handed back
		// in nextToGo.
		if ( result.foundIndex != null) {
			result.nextToGo = nextToGet;
			result.wisprString = pageResult.getXmlFormatData();
			return result;
		} else if (ACNUtility.isStringEmptyOrNull(nextToGet)){
			ACNLog.d(TAG, "Can not redirect to another web page");
			return null;
		} else {
			int remainTime = timeoutChecker.getRemainTime();
        	return doRedirectUntilFoundMatchedWISPr(userAgent, nextToGet,
        			"GET", null, queryStrings, remainTime, maxRedirectCount-1);	
		}
    }
    
    /**
     * Finds a logoff URL, fetches it, and returns the parsed response. Returns null when no URL is
     * known, nothing matched, or parsing failed. The URL comes from the last login reply, or else
     * from the saved WISPr cookie.
     */
    public ResponseInfo logoff(int timeout) {
    	ACNLog.d(TAG,"===>logoff");
		
		String logoffURL = _loginResponse.getLogoffUrl();
		
		// The SSID is used only to look up a phone-book record when no customer is set.
		String ssid = "";
		
		if ( ACNUtility.isStringEmptyOrNull(logoffURL) ) {
			ACNLog.d("WISPrController", "no logoff url found in memory");
			
			//_loginResponse has no logoff url, try to get it from wispr cookie
			ACNWISPrCookieManager cookieManager = new ACNWISPrCookieManager(
					IxtetorWifiRoaming.sharedInstance().getContext());
			
			// The cookie supplies both the URL and the SSID, so logoff can proceed when the
			// in-memory login response holds no logoff URL.
			ACNWISPrCookie cookie = cookieManager.getWISPrCookie();
			if ( cookie == null) {
				ACNLog.d(TAG,"No wispr cookie found, can not obtain logoff url");
				return null;
			}
			
			logoffURL = cookie.getLogoffURL();
			ssid = cookie.getSSID();
			
			if ( ACNUtility.isStringEmptyOrNull(logoffURL) ) {
				ACNLog.d(TAG,"No logoff url found in wispr cookie");
				return null;
			}
			
			ACNLog.d(TAG,"Use logoff url in wispr cookie");
		} else {
			ACNLog.d(TAG,"Use logoff url in memory");
			
			WifiManager wifiManage = (WifiManager)  
					IxtetorWifiRoaming.sharedInstance().getContext().getSystemService(Context.WIFI_SERVICE);
			// Android reports the SSID wrapped in double quotes when it is valid UTF-8. The quotes
			// are stripped so the lookup below uses the bare name, e.g. "CafeNet" becomes CafeNet.
			WifiInfo wifiInfo = wifiManage.getConnectionInfo();
			if ( wifiInfo != null ) {
				String prefix_value = "\"";
				String postfix_value = "\"";
				ssid = wifiInfo.getSSID();
				if (ssid.startsWith(prefix_value) && ssid.endsWith(postfix_value)) {
					ssid = ssid.substring(1, ssid.length() - 1);
				}
			}
		}
		
		if ( _customer == null ) {
			//Try to get custom from phone book database
			ACNLog.d(TAG,"_customer is null, try to query in phone book database");
			ACNPhoneBookDb pb = ACNPhoneBookDb.getInstance();
			// getRecord is keyed by a column name and a value; the result replaces the null
			// customer for later calls as well.
			_customer = pb.getRecord("SSID", ssid);
		}
		
		ACNLog.d(TAG,"Logoff URL: " + logoffURL);
        
        String[] queryStrings = new String[]{"WISPAccessGatewayParam"};
        
        // The logoff fetch gets the full timeout, unlike login, which splits its budget across
        // steps.
        FoundResult foundResult = doRedirectUntilFoundMatchedWISPr(_customer.getUserAgent(), 
        		logoffURL, "GET", null, queryStrings, timeout, MAX_REDIRECT_NUM);
        
        ResponseInfo result = null;
        if ( foundResult != null && foundResult.foundIndex.size() > 0 ) {
        	try {
                // A logoff reply (type 130) fills _logoffResponse; for any known type, the object
                // that was filled is returned here.
                result = parseResponseDataByString(foundResult.wisprString);
            } catch (ACNWISPrParseException e) {
            	ACNLog.d(TAG, "Can't parse response WISPr message with exception: " + e);
            }
        } 
         
        return result;
    }
   
    /**
     * Returns 0 when the gateway confirms the abort (151), and 255 or 50 as received. Returns 1000
     * when there are no URLs, no WISPr reply or an unknown code, and 1027 when a login URL exists
     * but the gateway gave no abort URL.
     */
    public int loginAbort(int timeout) {
    	int result = 0;
    	String abortURL = getActivationResponse().getAbortLoginUrl();
    	if (ACNUtility.isStringEmptyOrNull(abortURL)) {
    		String loginURL = getActivationResponse().getLoginUrl();
    		if (ACNUtility.isStringEmptyOrNull(loginURL)) {
    			//if we don't have login also
    			ACNLog.d(TAG, "No abort url and login url");
    			result =1000;
    			return result;    		
    		} else {
    			ACNLog.d(TAG, "No abort url returned from ACG");
    			result = 1027;
    			return result; 
    		}
    	} else {
    		// Uses a fixed user agent rather than the customer's, and passes true to get where the
    		// other fetches pass false.
    		VisitPage vp = new VisitPage(abortURL, "ixtetor");
            vp.get(timeout,true);
            PageResult visitPageResult = new PageResult(vp);
            boolean bWISPrFound = false;
            if ( !TextUtils.isEmpty(visitPageResult.getXmlFormatData()) )
            	bWISPrFound = true;
            if (bWISPrFound) {
      		  String tempStr = getTagValue(visitPageResult.getXmlFormatData(), "ResponseCode","");
      		  // A missing ResponseCode becomes -1, which the switch maps to 1000.
      		  result = TextUtils.isEmpty(tempStr) ? -1 : Integer.valueOf(tempStr);
      		  switch (result) {
      		  case RESPONSE_CODE_LOGOFF_GW_NTERNAL_ERROR:
      			  ACNLog.d(TAG, "Access gateway error");
      			  break;
      		  case RESPONSE_CODE_LOGIN_OK:
      			ACNLog.d(TAG, "Login succeeded already");
      			break;
      		  case RESPONSE_CODE_LOGIN_ABORT:
      			// 151 is the login-abort code, reported to the caller as 0.
      			result = 0;
      			break; 
      		 default:
      			ACNLog.d(TAG,"Abort return unknown response code in WISPr message");
      			result = 1000;
      			break;
      		  }
            } else {
    			ACNLog.d(TAG, "Login succeeded already");
    			// Without WISPr data the result is 1000, the same value used when there are no
    			// URLs at all.
    			result = 1000;
            }
    	}
    	return result;
    }

    /**
     * Form with no attribute text, so the opening tag must be exactly <tag>.
     */
    private String getTagValue(String xml, String tag){
    	return getTagValue(xml, tag, "");
    }
    
    //Get the value of the first tag.
    private String getTagValue(String xml, String tag, String attribute_string){
    	String begin_tag = "<" + tag;
    	if( !TextUtils.isEmpty(attribute_string) )
    		begin_tag += " " + attribute_string;
    	begin_tag += ">";
    	String end_tag = "</" + tag + ">";
    	
    	// Plain indexOf, so the search is case-sensitive and ignores nesting. Because begin_tag
    	// ends with '>', <Delay> does not match <DelayX>.
    	int pos1 = xml.indexOf(begin_tag);
    	int pos2 = xml.indexOf(end_tag);
    	
    	String val = "";
    	if (pos1 == -1 || pos2 == - 1)
    	    return val;
    	
    	val = xml.substring(pos1 + begin_tag.length(), pos2);
    	val = ACNXMLDecoder.decode(val).trim(); 
    	return val;
    }

    private String diggRedirectUrlByREFRESH(String content) {
    	//get the "URL='[url]'" string
    	String strData = content;
    	strData = strData.toUpperCase();
        int pos1 = strData.indexOf("REFRESH");
        if ( pos1 != -1 ) {
	        int pos2 = strData.indexOf("URL", pos1);
	        if ( pos2 != -1 ) {
	        	int pos3 = strData.indexOf(">", pos2);
	        	String ret = "";
		        if ( pos3 != -1 ) {
		        	ret = content.substring(pos2+4, pos3-1);
		        }	
		        return ret;
	        }
        }
        return "";
    }
    
    //Find a javascript redirect such as window.location = "...", window.location.href = "..." or window.location.replace("...")
    private String diggRedirectUrlByScript(String content) {
    	String ret = null;
    	// Empty input and no match both return null, not an empty string.
    	if ( ACNUtility.isStringEmptyOrNull(content) ){
    		return ret;
        }
    	    	
    	String regex = "window\\.location((\\s*=)|(\\.href\\s*=)|(\\.replace\\(\\s*))\\s*\"(.*)\"";
    	Pattern pattern = Pattern.compile(regex,Pattern.CASE_INSENSITIVE);
    	Matcher matcher = pattern.matcher(content);
			    	
    	if ( matcher.find() ){
    		ret = matcher.group(5);
    	}
    	
    	if (ret != null){
    		ret = ret.trim();
    	}
    	return ret;
    }
    
    /**
     * Meta refresh is tried first, and the script pattern only when that yields nothing, so the
     * result may be null.
     */
    private String diggRedirectUrl(String content) {
    	String url = diggRedirectUrlByREFRESH(content);
    	if ( ACNUtility.isStringEmptyOrNull(url) ) {
    		url = diggRedirectUrlByScript(content);
    	}
    	
    	return url;
    }
    
    
    //Build the parameters of the login.
    //Input: login_url, _customer
    //Output: Body string.
    private String buildLoginParameters() {
    	String strBody = "";
    	
    	String login_url = _activationResponse.getLoginUrl();
    	_customer.getWisprLoginParameters();
    	
    	// For customized protocol 1 the template comes back with its first two %s still in place
    	// for the format below.
    	String wispr_login_formatted_string = BuildLoginUrlFilter(_customer, login_url);
    	
    	//Handle the user name prefix.
    	String username = "";
    	
    	// The format comparison ignores case, and any other format sends the bare user name.
    	// Example: format SUFFIX, name alice and suffix @isp give alice@isp; empty prefixes and
    	// suffixes are skipped.
    	if (_customer.getUserNameFormat().compareToIgnoreCase("PREFIX") == 0 )  {
    		String prefix = _customer.getUserNamePrefix();
    		if( !TextUtils.isEmpty(prefix) )
    			username += prefix;
    		username += _loginRequest.getUserName();
    	} else if (_customer.getUserNameFormat().compareToIgnoreCase("SUFFIX") == 0 ) {
    		username += _loginRequest.getUserName();
    		String suffix = _customer.getUserNameSuffix();
    		if( !TextUtils.isEmpty(suffix) )
    			username += suffix;
    	} else if (_customer.getUserNameFormat().compareToIgnoreCase("BOTH") == 0 ) {
    		String prefix = _customer.getUserNamePrefix();
    		if( !TextUtils.isEmpty(prefix) )
    			username += prefix;
    		username += _loginRequest.getUserName();
    		String suffix = _customer.getUserNameSuffix();
    		if( !TextUtils.isEmpty(suffix) )
    			username += suffix;
    	} else {
    		username += _loginRequest.getUserName();
    	}
    	
    	// The template's %s slots take the user name, password and originating server in that
    	// order. String.format ignores extra arguments, so a template with only two slots also
    	// works.
    	String temp = String.format(wispr_login_formatted_string, 
    			username, _loginRequest.getPassword(), _loginRequest.getOriginatingServer());
    	
    	strBody += temp;
    	
    	ACNLog.v(TAG,"Build the body to login:" + strBody.replaceAll("&Password=[^&]*", "&Password="));
    	
    	return strBody;
    }
    
    //Build login URL.
    private String buildLoginUrl() {
    	String login_url = _activationResponse.getLoginUrl();
    	_customer.getWisprLoginParameters();
    	
    	String wispr_login_formatted_string = BuildLoginUrlFilter(_customer, login_url);
    	
    	// getLoginURL returns its input, so the base is the login URL as received.
    	login_url = getLoginURL(_customer, login_url);
    	//Build the url to login
    	if ( login_url.indexOf('?') != -1 )
			login_url += "&";
		else
			login_url += "?";
    	
    	
    	//Put parameters to the url
            	//Handle the user name prefix.
            	String username = "";
            	// Prefix and suffix are appended here without an empty check, whereas
            	// buildLoginParameters skips empty ones.
            	if (_customer.getUserNameFormat().compareToIgnoreCase("PREFIX") == 0 )  {
            		username += _customer.getUserNamePrefix();
            		username += _loginRequest.getUserName();
            	} else if (_customer.getUserNameFormat().compareToIgnoreCase("SUFFIX") == 0 ) {
            		username += _loginRequest.getUserName();
            		username += _customer.getUserNameSuffix();
            	} else if (_customer.getUserNameFormat().compareToIgnoreCase("BOTH") == 0 ) {
            		username += _customer.getUserNamePrefix();
            		username += _loginRequest.getUserName();
            		username += _customer.getUserNameSuffix();
            	} else {
            		username += _loginRequest.getUserName();
            	}
            	
            	//String userName, String password, String originatingServer
        		String temp = String.format(wispr_login_formatted_string, 
        				username, _loginRequest.getPassword(), _loginRequest.getOriginatingServer());
        		
        		login_url += temp;
        	
        ACNLog.v(TAG,"Build the url to login:" + login_url.replaceAll("&Password=[^&]*", "&Password="));
    	
    	return login_url;
    }

    //For customized protocol 1 the login parameters get extra values taken from the login URL.
    private String BuildLoginUrlFilter(ACNPhoneBookDbRecord c,String val) {
        String wisprLoginParameters = "";
        if (c.getCustomizedProtocol() == 1) {
        	// The protocol-1 template must hold six %s slots; UURL, OS and SC values from the
        	// login URL's query fill slots three to five.
        	URLSplit urlSplit = new URLSplit(val);
        	Hashtable mapParamters = urlSplit.getParameters();
            try {
            	String uurl = "";
            	Object obj = mapParamters.get("UURL");
            	if(obj!=null){
            		uurl = URLDecoder.decode(obj.toString(),"UTF-8");
            	}

            	String os = "";
            	obj = mapParamters.get("OS");
            	if(obj!=null){
            		os = URLDecoder.decode(obj.toString(),"UTF-8");
            	}

            	String scode = "";
            	obj = mapParamters.get("SC");
            	if(obj!=null){
            		scode = URLDecoder.decode(obj.toString(),"UTF-8");
            	}

            	// SID is the current time in milliseconds followed by any MA, UI and RN values, in
            	// that order, with no separator.
            	String sid = Long.valueOf(System.currentTimeMillis()).toString();
            	obj = mapParamters.get("MA");
            	if(obj!=null){
            		sid = sid + URLDecoder.decode(obj.toString(),"UTF-8");
            	}
            	obj = mapParamters.get("UI");
            	if(obj!=null){
            		sid = sid + URLDecoder.decode(obj.toString(),"UTF-8");
            	}
            	obj = mapParamters.get("RN");
            	if(obj!=null){
            		sid = sid + URLDecoder.decode(obj.toString(),"UTF-8");
            	}
           		// Passing literal %s for the first two slots keeps them as placeholders, so the
           		// result can be formatted again with user name and password.
           		wisprLoginParameters = String.format(c.getWisprLoginParameters(), 
           				"%s", "%s", uurl, os, scode, sid);
            } catch (Exception e) {
            	// Any exception falls back to empty values for the four extra slots.
            	wisprLoginParameters = String.format(c.getWisprLoginParameters(), "%s", "%s", "", "", "", "");
            }
        } else {
        	// Other protocols use the template verbatim, with every slot left for the caller's
        	// format.
        	wisprLoginParameters = c.getWisprLoginParameters();
        }

        return wisprLoginParameters;
     }
    
    //Returns the login url unchanged.
    private String getLoginURL(ACNPhoneBookDbRecord c, String val){
    	String url = val;
    	
    	return url;
    }
   
    //Parse the response for response code and other information.
    //Parameter: Response data as xml string.
    //Return the response object filled for the message type.
    private ResponseInfo parseResponseDataByString(String response_data) throws ACNWISPrParseException{
    	ACNLog.v(TAG,"Parse Response Data:");
    	
    	// Empty input records PARSE_XML_DATA_EMPTY before throwing, so the code is set even when
    	// callers catch the exception.
    	if ( TextUtils.isEmpty(response_data) ) {
    		_nLastErrorCode = PARSE_XML_DATA_EMPTY;
    		throw new ACNWISPrParseException("Empty WISPr message");
    	}
    	
    	ACNLog.v(TAG,response_data);
    	
    	// A missing or non-numeric MessageType gives -1, which reaches the default branch and
    	// throws.
    	int msg_type = getMessageType(response_data);
    	
    	//Recognize the message type
    	ACNLog.v(TAG,"msg_type = " + msg_type );
    	
    	ResponseInfo wisprResponse;
    	
    	//Parse the response based on the message type.
    	switch(msg_type)
    	{
    	// Fields are overwritten from tags. String fields become empty when a tag is absent, while
    	// numeric fields keep their old values because they are set only when the tag has text.
    	case WISPR_ACTIVATE_RESPONSE_REDIRECT:
    		_activationResponse.setMessageType(msg_type);
    		
    		_activationResponse.setResponseString(response_data);
    		
    		String tempStr = getTagValue(response_data, "ResponseCode");
    		if ( !TextUtils.isEmpty(tempStr) )
        		_activationResponse.setResponseCode(Integer.valueOf(tempStr));
    		
        	_activationResponse.setAccessProcedure(getTagValue(response_data, "AccessProcedure"));
        	_activationResponse.setAccessLocaiton(getTagValue(response_data, "AccessLocation"));
        	_activationResponse.setLocaitonName(getTagValue(response_data, "LocationName"));
        	_activationResponse.setLoginUrl(getTagValue(response_data, "LoginURL"));
        	_activationResponse.setAbortLoginUrl(getTagValue(response_data, "AbortLoginURL"));
        	
        	wisprResponse = _activationResponse;
    		break;
    		
    	// Proxy replies carry NextURL and Delay instead of a login URL; the login URL from earlier
    	// stays in place.
    	case WISPR_ACTIVATE_RESPONSE_PROXY:
    		_activationResponse.setMessageType(msg_type);
    		
    		_activationResponse.setResponseString(response_data);
    		
    		tempStr = getTagValue(response_data, "ResponseCode");
    		if ( !TextUtils.isEmpty(tempStr) )
        		_activationResponse.setResponseCode(Integer.valueOf(tempStr));
    		
    		_activationResponse.setNextUrl(getTagValue(response_data, "NextURL"));
    		
    		tempStr = getTagValue(response_data, "Delay");
    		if ( !TextUtils.isEmpty(tempStr) )
        		_activationResponse.setDelay(Integer.valueOf(tempStr));
    		
    		wisprResponse = _activationResponse;
    		break;
    		
    	// The LoginResultsURL from this reply is what the pending-poll loop in login fetches next.
    	case WISPR_AUTH_RESPONSE_REPLY:
    		_loginResponse.setMessageType(msg_type);
    		
    		_loginResponse.setResponseString(response_data);

        	tempStr = getTagValue(response_data, "ResponseCode");
    		if ( !TextUtils.isEmpty(tempStr) )
        		_loginResponse.setResponseCode(Integer.valueOf(tempStr));
    		
    		_loginResponse.setReplyMessage(getTagValue(response_data, "ReplyMessage"));
    		
    		_loginResponse.setLoginResultUrl(getTagValue(response_data, "LoginResultsURL"));
    		
    		_loginResponse.setLogoffUrl(getTagValue(response_data, "LogoffURL"));
        	
        	wisprResponse = _loginResponse;
    		break;
    		
    	case WISPR_LOGOFF_RESPONSE:
          	_logoffResponse.setMessageType(msg_type);
        	
        	_logoffResponse.setResponseString(response_data);
        	
        	tempStr = getTagValue(response_data, "ResponseCode");
    		if ( !TextUtils.isEmpty(tempStr) )
        		_logoffResponse.setResponseCode(Integer.valueOf(tempStr));
    		
    		wisprResponse = _logoffResponse;
    		break;
    	// Polling replies update the same _loginResponse as auth replies, including Delay, which
    	// login uses for its sleep.
    	case WISPR_AUTH_RESPONSE_POLLING:
    		_loginResponse.setMessageType(msg_type);
    		
    		_loginResponse.setResponseString(response_data);
    		
    		tempStr = getTagValue(response_data, "ResponseCode");
    		if ( !TextUtils.isEmpty(tempStr) )
        		_loginResponse.setResponseCode(Integer.valueOf(tempStr));
    		
    		_loginResponse.setReplyMessage(getTagValue(response_data, "ReplyMessage"));
    		
    		tempStr = getTagValue(response_data, "Delay");
    		if ( !TextUtils.isEmpty(tempStr) )
        		_loginResponse.setDelay(Integer.valueOf(tempStr));
    		_loginResponse.setLogoffUrl(getTagValue(response_data, "LogoffURL"));
    		_loginResponse.setLoginResultUrl(getTagValue(response_data, "LoginResultsURL"));
    		wisprResponse = _loginResponse;
    		break;
    		
    	default:
    		throw new ACNWISPrParseException("Unknown message type: " + msg_type);
    	}
    	
    	return wisprResponse;
    }
    
    /**
     * Empty or null input gives an empty string instead of reaching URLDecoder.
     */
    private String decodeURL(String encodedURL)
    {
    	if (TextUtils.isEmpty(encodedURL) )
    		return "";
    	
    	return URLDecoder.decode(encodedURL);
    }
    
    /**
     * Returns -1 for a missing or unparsable MessageType, a value that matches none of the
     * message-type constants.
     */
    private int getMessageType(String response_data)
    {
    	String val = "";
    	String return_val = getTagValue(response_data,"MessageType", val);
    	if ( TextUtils.isEmpty(return_val) ) {
    		return -1;
    	}
    	
    	try{
        	return Integer.valueOf(return_val);
    	} catch(Exception e) {
    		return -1;
    	}
    }
  
    /**
     * Returns the shared field itself, so changes made by the caller affect later login and
     * loginAbort calls.
     */
    public ActivationResponse getActivationResponse(){
    	return _activationResponse;
    }

    public String getWISPrLoginUrl(){
    	return _strWISPrLoginUrl;
    }
    
    public String getWISPrLogoffUrl(){
    	return _strWISPrLogoffUrl;
    }
    
    public void setWISPrLoginUrl(String url){
    	_strWISPrLoginUrl = url;
    }
    
    public void setWISPrLogoffUrl(String url){
    	_strWISPrLogoffUrl = url;
    }
    
    /**
     * Returns the shared request object; set credentials on it before calling login.
     */
    public LoginRequest getLoginRequest(){
    	return _loginRequest;
    }
    
    public LoginResponse getLoginResponse(){
    	return _loginResponse;
    }
    
    public LogoffResponse getLogoffResponse(){
    	return _logoffResponse;
    }
    
    /**
     * foundIndex holds the indices into queryStrings that matched; nextToGo and wisprString carry
     * the page's next URL and WISPr XML for the caller.
     */
    private class FoundResult {
    	public ArrayList<Integer> foundIndex;
    	public String nextToGo;
    	public String wisprString;
    }
}
