/*
 * Carries one phone book network entry as mutable fields: SSID and operator data, user-name
 * shaping, WISPR and non-WISPR login settings, trust lists and EAP methods. The constructor fills
 * defaults, then pulls the phone book's default security level and trusted CA names from
 * ACNPhoneBookDb, so that singleton must be reachable before any record is built. Callers then
 * overwrite fields through the setters. The int securityLevel is read as a bit mask by the five
 * is...Enabled methods, with -1 meaning unset, and dump() logs everything except the WEP key.
 */
package com.ixtetor.wifi.database;

import com.ixtetor.wifi.auth.ACNEapMethod;
import com.ixtetor.wifi.roaming.IxtetorNetworkAuthType;
import com.ixtetor.wifi.roaming.data.ACNCheckingPage;
import com.ixtetor.wifi.utility.ACNLog;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class ACNPhoneBookDbRecord {

    private IxtetorNetworkAuthType authType;

    private int _id;

    /**
     * Bit mask of login checks: 1 domain, 2 URL scheme, 4 certificate, 8 IP address, 0x10 CA
     * names. -1 is the unset value; it turns scheme and certificate checks on and the other three
     * off.
     */
    private int    securityLevel = -1;
    private String ssid;
    private int    ccbSSID;
    private String operatorName;
    private String countryName;

    private String userNamePrefix;
    private String userNameSuffix;
    private String userNameFormat;

    private String wepKey;

    private String wisprLoginParameters;
    private String nonWisprLoginParameters;
    private String userAgent;
    private String loginUrl;
    private String logoutUrl;
    private String checkingPage;
    private String checkingPageContent;
    private String loginURLSubstr;
    private int    whiteListed;
    private int    customizedProtocol;
    private String simWebServer;
    private String retailRate;
    private long   commercialTime;
    private long   expiredTime;
    private int    roamingPriority;
    private String fullName;
    /**
     * The four trust lists start empty rather than null so dump() and callers can iterate them;
     * the setters below replace them wholesale, and setDefaultValues may swap mTrustedCANames for
     * the phone book's list.
     */
    private List<ACNCheckingPage> optionCheckingPages         = new ArrayList<ACNCheckingPage>();
    private List<String> mTrustedLoginDomains = new ArrayList<String>();
    private List<String> mTrustedCANames      = new ArrayList<String>();
    private List<InetAddress> mTrustedLoginIpAddrs = new ArrayList<InetAddress>();

    // EAP-Methods related information
    private List<ACNEapMethod> mEapMethodList;

    private static final String TAG = "ACNPhoneBookDbRecord";

    /**
     * Logs every field, then each optional checking page and trust list entry, then the check
     * flags derived from securityLevel. It throws NullPointerException if a trust list was set to
     * null or a null checking page was added.
     */
    public void dump() {
        ACNLog.d(TAG, "id = " + this._id);
        ACNLog.d(TAG, "ssid = " + this.ssid);
        ACNLog.d(TAG, "operatorName = " + this.operatorName);
        ACNLog.d(TAG, "countryName = " + this.countryName);
        ACNLog.d(TAG, "ccbSSID = " + this.ccbSSID);
        ACNLog.d(TAG, "userNamePrefix = " + this.userNamePrefix);
        ACNLog.d(TAG, "userNameSuffix = " + this.userNameSuffix);
        ACNLog.d(TAG, "userNameFormat = " + this.userNameFormat);
        ACNLog.d(TAG, "wisprLoginParameters = " + this.wisprLoginParameters);
        ACNLog.d(TAG, "nonWisprLoginParameters = " + this.nonWisprLoginParameters);
        ACNLog.d(TAG, "userAgent = " + this.userAgent);
        ACNLog.d(TAG, "checkingPage = " + this.checkingPage);
        ACNLog.d(TAG, "checkingPageContent = " + this.checkingPageContent);
        ACNLog.d(TAG, "loginURLSubstr = " + this.loginURLSubstr);
        ACNLog.d(TAG, "whiteListed = " + this.whiteListed);
        ACNLog.d(TAG, "customizedProtocol = " + this.customizedProtocol);
        ACNLog.d(TAG, "simWebServer = " + this.simWebServer);
        ACNLog.d(TAG, "retailRate = " + this.retailRate);
        ACNLog.d(TAG, "commercialTime = " + this.commercialTime);
        ACNLog.d(TAG, "exipredTime = " + this.expiredTime);
        ACNLog.d(TAG, "roamingPriority = " + this.roamingPriority);
        // The key itself is never written to the log
        ACNLog.d(TAG, "wepKey = " + (this.wepKey == null ? "null" : "***"));
        ACNLog.d(TAG, "fullName = " + this.fullName);
        for (ACNCheckingPage item : this.optionCheckingPages) {
            ACNLog.d(TAG, "URL: " + item.getCheckingPageURI() + " Key: "
                    + item.getCheckingPageContentKey());
        }
        ACNLog.d(TAG, "securityLevel = " + this.securityLevel);
        for (String domain : mTrustedLoginDomains) {
            ACNLog.d(TAG, "Tursted Domain: " + domain);
        }
        for (String name : mTrustedCANames) {
            ACNLog.d(TAG, "CAName: " + name);
        }

        for (InetAddress addr : mTrustedLoginIpAddrs) {
            ACNLog.d(TAG, "Trusted IP: " + addr.toString());
        }
        // These five values are computed from securityLevel on each call, not stored.
        ACNLog.d(TAG, "Check URL schema: " + this.isSchemeCheckingEnabled());
        ACNLog.d(TAG, "Check IP address: " + this.isIPAddrCheckingEnabled());
        ACNLog.d(TAG, "Check domain: " + this.isDomainCheckingEnabled());
        ACNLog.d(TAG, "Check certificate: " + this.isCertificateCheckingEnabled());
        ACNLog.d(TAG, "Check CA names: " + this.isCANameCheckingEnabled());
    }

    /**
     * Field initializers run before this body, so the trust lists already exist when
     * setDefaultValues may replace mTrustedCANames.
     */
    public ACNPhoneBookDbRecord() {
        setDefaultValues();
    }

    /*
     * Force some default values for empty columns
     */
    private void setDefaultValues() {
        // Each default here is a plain field write, so a later setter call with null clears it
        // rather than restoring the default.
        setUserNameFormat("NOTHING");
        // The template holds three %s slots, after UserName=, Password= and OriginatingServer=, so
        // whatever fills it must pass three values in that order.
        setWisprLoginParameters("button=Login&UserName=%s&Password=%s"
                + "&FNAME=0&OriginatingServer=%s");
        setUserAgent("ixtetor");
        setWhiteListed(0);
        setRoamingPriority(1);
        setAuthType(IxtetorNetworkAuthType.IXTETOR_AUTH_TYPE_WISPR);

        // This lookup runs on every construction, not once per class.
        ACNPhoneBookDb pb = ACNPhoneBookDb.getInstance();
        ACNPbInfo       info   = pb.getPhoneBookInfo();

        // With no config info, securityLevel stays -1 and mTrustedCANames stays the empty list, so
        // the record keeps the unset-level check behaviour.
        if (info == null) {
            // Failed to get information in config table
            ACNLog.w(TAG, "Cannot get config table from phonebook");
        }
        else {
            // The phone book's own default is also -1 unless it was set, so a record can still end
            // up unset here.
            setSecurityLevel(info.getDefaultSecurityLevel());
            List<String> caNames = info.getDefaultTrustedCANames();
            // A null list from the phone book is skipped, keeping the empty list so dump() can
            // still iterate it.
            if (caNames != null) {
                // The same list object is stored, not a copy, so adding to this record's CA names
                // also changes the list held by the ACNPbInfo it came from.
                setTrustedCANames(caNames);
            }
        }
    }

    public void setId(int id) {
        _id = id;
    }

    public int getId() {
        return _id;
    }

    public void setSSID(String ssid) {
        this.ssid = ssid;
    }

    public String getSSID() {
        return ssid;
    }

    public void setOperatorName(String opname) {
        this.operatorName = opname;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    /**
     * @return the ccbSSID
     */
    public int getCcbSSID() {
        return ccbSSID;
    }

    /**
     * @param ccbSSID
     *            the ccbSSID to set
     */
    public void setCcbSSID(int ccbSSID) {
        this.ccbSSID = ccbSSID;
    }

    /**
     * @return the userNamePrefix
     */
    public String getUserNamePrefix() {
        return userNamePrefix;
    }

    /**
     * @param userNamePrefix
     *            the userNamePrefix to set
     */
    public void setUserNamePrefix(String userNamePrefix) {
        this.userNamePrefix = userNamePrefix;
    }

    /**
     * @return the userNameSuffix
     */
    public String getUserNameSuffix() {
        return userNameSuffix;
    }

    /**
     * @param userNameSuffix
     *            the userNameSuffix to set
     */
    public void setUserNameSuffix(String userNameSuffix) {
        this.userNameSuffix = userNameSuffix;
    }

    /**
     * @return the userNameFormat
     */
    public String getUserNameFormat() {
        return userNameFormat;
    }

    /**
     * @param userNameFormat
     *            the userNameFormat to set
     */
    public void setUserNameFormat(String userNameFormat) {
        this.userNameFormat = userNameFormat;
    }

    /**
     * @return the wisprLoginParameters
     */
    public String getWisprLoginParameters() {
        return wisprLoginParameters;
    }

    /**
     * @param parameters
     *            the wisprLoginParameters to set
     */
    public void setWisprLoginParameters(String parameters) {
        this.wisprLoginParameters = parameters;
    }

    /**
     * @return the nonWisprLoginParameters
     */
    public String getNonWisprLoginParameters() {
        return nonWisprLoginParameters;
    }

    /**
     * @param nparams
     *            the nonWisprLoginParameters to set
     */
    public void setNonWisprLoginParameters(String nparams) {
        this.nonWisprLoginParameters = nparams;
    }

    /**
     * @return userAgent
     */
    public String getUserAgent() {
        return userAgent;
    }

    /**
     * @param
     *            userAgent
     */
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * @param logoutUrl
     */
    public void setLogoutUrl(String logoutUrl) {
        this.logoutUrl = logoutUrl;
    }

    /**
     * @param loginUrl
     *            login URL
     */
    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    /**
     * @return loginUrl to get
     */
    public String getLoginUrl() {
        return this.loginUrl;
    }

    public String getLogoutUrl() {
        return this.logoutUrl;
    }

    /**
     * @return the checkingPage
     */
    public String getCheckingPage() {
        return checkingPage;
    }

    /**
     * @param checkingPage
     *            the checkingPage to set
     */
    public void setCheckingPage(String checkingPage) {
        this.checkingPage = checkingPage;
    }

    /**
     * @return the checkingPageContent
     */
    public String getCheckingPageContent() {
        return checkingPageContent;
    }

    /**
     * @param checkingPageContent
     *            the checkingPageContent to set
     */
    public void setCheckingPageContent(String checkingPageContent) {
        this.checkingPageContent = checkingPageContent;
    }

    /**
     * @return the loginURLSubstr
     */
    public String getLoginURLSubstr() {
        return loginURLSubstr;
    }

    /**
     * @param loginURLSubstr
     *            the loginURLSubstr to set
     */
    public void setLoginURLSubstr(String loginURLSubstr) {
        this.loginURLSubstr = loginURLSubstr;
    }

    /**
     * @return whiteListed
     */
    public int getWhiteListed() {
        return whiteListed;
    }

    /**
     * @param whiteListed
     */
    public void setWhiteListed(int whiteListed) {
        this.whiteListed = whiteListed;
    }

    /**
     * @return customizedProtocol
     */
    public int getCustomizedProtocol() {
        return customizedProtocol;
    }

    /**
     * @param customizedProtocol
     */
    public void setCustomizedProtocol(int customizedProtocol) {
        this.customizedProtocol = customizedProtocol;
    }

    /**
     * @return simWebServer
     */
    public String getSimWebServer() {
        return simWebServer;
    }

    /**
     * @param simWebServer
     */
    public void setSimWebServer(String simWebServer) {
        this.simWebServer = simWebServer;
    }

    /**
     * @return retailRate
     */
    public String getRetailRate() {
        return retailRate;
    }

    /**
     * @param retailRate
     */
    public void setRetailRate(String retailRate) {
        this.retailRate = retailRate;
    }

    /**
     * @return commercialTime
     */
    public long getCommercialTime() {
        return commercialTime;
    }

    /**
     * @param commercialTime
     */
    public void setCommercialTime(long commercialTime) {
        this.commercialTime = commercialTime;
    }

    /**
     * @return expiredTime
     */
    public long getExpiredTime() {
        return expiredTime;
    }

    /**
     * @param expiredTime
     */
    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    /**
     * @return roamingPriority
     */
    public int getRoamingPriority() {
        return roamingPriority;
    }

    /**
     * @param roamingPriority
     */
    public void setRoamingPriority(int roamingPriority) {
        this.roamingPriority = roamingPriority;
    }

    /**
     * @return wepKey
     */

    public String getWepKey() {
        // Returns the raw key, unlike dump(), which prints only *** or null.
        return wepKey;
    }

    /**
     * @param wepKey
     */

    public void setWepKey(String wepKey) {
        this.wepKey = wepKey;
    }

    /**
     * @return fullName
     */
    public String getFullName() {
        return fullName;
    }

    /**
     * @param fullName
     */
    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    /**
     * @return optionCheckingPages
     */
    public List<ACNCheckingPage> getOptionalCheckingPages() {
        // Returns the live list, so edits by a caller change this record.
        return optionCheckingPages;
    }

    /**
     * @param page
     */
    public void addOptionalCheckingPage(ACNCheckingPage page) {
        // Appends with no duplicate check; a null page is accepted but makes dump() throw.
        optionCheckingPages.add(page);
    }

    public int getSecurityLevel() {
        return securityLevel;
    }

    /**
     * Example: securityLevel 5 (binary 101) gives domain and certificate checks on, and scheme, IP
     * address and CA names off.
     */
    public boolean isDomainCheckingEnabled() {
        return ((securityLevel == -1) ? false : (((securityLevel & 1)
                > 0) ? true : false));
    }

    /**
     * Scheme and certificate checks default to on when the level is -1, the reverse of the other
     * three checks.
     */
    public boolean isSchemeCheckingEnabled() {
        return ((securityLevel == -1) ? true : (((securityLevel & 2)
                > 0) ? true : false));
    }

    /**
     * Example: level 6 (binary 110) sets bits 2 and 4, so this and isSchemeCheckingEnabled return
     * true while domain checking is off.
     */
    public boolean isCertificateCheckingEnabled() {
        return ((securityLevel == -1) ? true : (((securityLevel & 4)
                > 0) ? true : false));
    }

    /**
     * Example: level 12 (binary 1100) gives IP address and certificate checks on, domain and
     * scheme off.
     */
    public boolean isIPAddrCheckingEnabled() {
        return ((securityLevel == -1) ? false : (((securityLevel & 8)
                > 0) ? true : false));
    }

    /**
     * 0x10 is bit 16, the highest bit read; higher bits in securityLevel affect no check.
     */
    public boolean isCANameCheckingEnabled() {
        return ((securityLevel == -1) ? false : (((securityLevel & 0x10)
                > 0) ? true : false));
    }

    /**
     * These three getters return the stored lists themselves, not copies.
     */
    public List<String> getTrustedCANames() {
        return mTrustedCANames;
    }

    public List<InetAddress> getTrustedLoginIpAddr() {
        return mTrustedLoginIpAddrs;
    }

    public List<String> getTrustedLoginDomain() {
        return mTrustedLoginDomains;
    }

    /**
     * Stores the caller's list itself; passing null is accepted but makes dump() throw when it
     * loops over the IP addresses.
     */
    public void setTrustedLoginIpAddr(List<InetAddress> trustedLoginIPs) {
        mTrustedLoginIpAddrs = trustedLoginIPs;
    }

    /**
     * Also called by setDefaultValues with the phone book's list; null makes dump() throw on the
     * CA name loop.
     */
    public void setTrustedCANames(List<String> names) {
        mTrustedCANames = names;
    }

    /**
     * Same rules as the other list setters: the list is shared, and null breaks dump().
     */
    public void setTrustedLoginDomain(List<String> domains) {
        mTrustedLoginDomains = domains;
    }

    /**
     * No range check: -1 restores the unset behaviour, and other negatives are read as bit
     * patterns, so -2 (every bit set but 1) turns on every check except domain.
     */
    public void setSecurityLevel(int level) {
        securityLevel = level;
    }

    /**
     * @return the authType
     */
    public IxtetorNetworkAuthType getAuthType() {
        return authType;
    }

    /**
     * @param authType
     *            the authType to set
     */
    public void setAuthType(IxtetorNetworkAuthType authType) {
        this.authType = authType;
    }

    /**
     * @return the mEapMethodList
     */
    public List<ACNEapMethod> getEapMethodList() {
        // Null until setEapMethodList is called, since the field has no initializer and
        // setDefaultValues does not touch it.
        return mEapMethodList;
    }

    /**
     * @param mEapMethodList
     *            the mEapMethodList to set
     */
    public void setEapMethodList(List<ACNEapMethod> mEapMethodList) {
        this.mEapMethodList = mEapMethodList;
    }
}
