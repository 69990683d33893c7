/*
 * Holds phone book metadata as plain settable fields: version, release date, a default checking
 * page, a default security level and default trusted CA names. ACNPhoneBookDbRecord seeds each new
 * record's security level and CA names from the instance ACNPhoneBookDb hands back, and dump()
 * logs the version, date and checking page.
 */
package com.ixtetor.wifi.database;

import com.ixtetor.wifi.roaming.data.ACNCheckingPage;
import com.ixtetor.wifi.utility.ACNLog;

import java.util.List;

public class ACNPbInfo {

    private static final String TAG = ACNPbInfo.class.getSimpleName();

    private String       mPbVersion;
    private String       mReleaseDate;
    private ACNCheckingPage mDefaultCheckingPage;
    /**
     * -1 means no level was set; a record that copies it treats -1 as scheme and certificate
     * checks on and the other checks off.
     */
    private int          mDefaultSecurityLevel = -1;

    private List<String> mDefaultTrustedCANames;

    private String mCustomerName;

    public String getPbVersion() {
        return mPbVersion;
    }

    public void setPbVersion(String pbVersion) {
        mPbVersion = pbVersion;
    }

    public String getReleaseDate() {
        return mReleaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        mReleaseDate = releaseDate;
    }

    public ACNCheckingPage getDefaultCheckingPage() {
        return mDefaultCheckingPage;
    }

    public void setDefaultCheckingPage(ACNCheckingPage checkingPage) {
        mDefaultCheckingPage = checkingPage;
    }

    public int getDefaultSecurityLevel() {
        return mDefaultSecurityLevel;
    }

    public void setDefaultSecurityLevel(int defaultSecurityLevel) {
        mDefaultSecurityLevel = defaultSecurityLevel;
    }

    public List<String> getDefaultTrustedCANames() {
        return mDefaultTrustedCANames;
    }

    /**
     * Keeps the caller's list itself, not a copy, so records seeded from it share that same list.
     */
    public void setDefaultTrustedCANames(List<String> mDefaultTrustedCANames) {
        this.mDefaultTrustedCANames = mDefaultTrustedCANames;
    }

    /**
     * A checking page must be set first, or the third log call throws NullPointerException.
     */
    public void dump() {
        ACNLog.d(TAG, "Version: " + getPbVersion());
        ACNLog.d(TAG, "Release Date: " + getReleaseDate());
        ACNLog.d(TAG, "Checking Page: " + getDefaultCheckingPage().getCheckingPageURI());
        ACNLog.d(TAG, "Checking Page content: " + getDefaultCheckingPage().getCheckingPageContentKey());
    }
}
