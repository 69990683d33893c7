/*
 * Decides whether the connected Wi-Fi network reaches the internet by fetching checking pages and
 * looking for an expected text in each reply. checkInternet builds the page list from the
 * phonebook record for the SSID, or from the config database default when there is no record, then
 * fetches the pages in order through VisitPage under one shared time budget. The first page that
 * returns a result decides OLINE or OFFLINE; pages that fail are skipped, and FAILED means none of
 * them answered.
 */
package com.ixtetor.wifi.wispr.net;

import android.text.TextUtils;

import com.ixtetor.wifi.common.ACNWifiManager;
import com.ixtetor.wifi.database.ACNConfigDb;
import com.ixtetor.wifi.database.ACNPbInfo;
import com.ixtetor.wifi.database.ACNPhoneBookDb;
import com.ixtetor.wifi.database.ACNPhoneBookDbRecord;
import com.ixtetor.wifi.roaming.data.ACNCheckingPage;
import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.ACNTimeoutChecker;
import com.ixtetor.wifi.wispr.ACNHttpResponseParser;
import com.ixtetor.wifi.wispr.PageResult;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class ACNInternetChecker {
    private static final String TAG = ACNInternetChecker.class.getSimpleName();

    /**
     * Outcome of one check: a code (OLINE, OFFLINE or FAILED) and the page that decided it, which
     * is null for FAILED and when Wi-Fi is down.
     */
    public static class Result {
        public static final int OLINE = 0;
        public static final int OFFLINE = 1;
        public static final int FAILED = 2;

        private int resultCode = FAILED;
        private PageResult mPageResult;

        Result(int code, PageResult pageResult) {
            resultCode = code;
            mPageResult = pageResult;
        }

        public PageResult getPageResult() {
            return mPageResult;
        }

        public int getCheckInetResultCode() {
            return resultCode;
        }
    }

    /**
     * When Wi-Fi is not connected, this returns OFFLINE with no page and without any network I/O.
     * isAutoHttpRedirect is not passed on; every page is fetched through VisitPage.get with both
     * flags false.
     */
    public static Result checkInternet(String ssid, boolean isAutoHttpRedirect,
            int timeoutMilliSec) {

        if (ACNWifiManager.getInstance().isWiFiConnected()) {
            // The clock starts here, and each page gets getRemainTime, so later pages get only
            // what earlier ones left.
            ACNTimeoutChecker timeoutChecker = new ACNTimeoutChecker(new Date(), timeoutMilliSec);
            List<ACNCheckingPage> checkingPageList = new ArrayList<ACNCheckingPage>();
            // Used only when the SSID has no phonebook record; otherwise the record's user agent
            // replaces it.
            String userAgent = "ixtetor";

            // Get unique page in phonebook
            ACNPhoneBookDbRecord pbRecord = ACNPhoneBookDb.getInstance().getRecord(
                    "SSID", ssid);
            if (pbRecord == null) {
                // Use default page as the only checking page
                ACNCheckingPage defaultStandardCheckPage = ACNConfigDb.getInstance()
                        .getDefaultCheckingPage();
                if (defaultStandardCheckPage == null) {
                    ACNLog.e(TAG, "Cannot get default checking page in config db!");
                } else {
                    checkingPageList.add(defaultStandardCheckPage);
                }
            } else {
                // Get default user agent from viewing phonebook record.
                userAgent = pbRecord.getUserAgent();

                // Add unique external checking page
                String pageURL = pbRecord.getCheckingPage();
                String pageContentkey = pbRecord.getCheckingPageContent();

                // The record's own page is added only when both its URL and its content key are
                // non-empty. An unparsable URL is logged and dropped, and the optional pages are
                // still considered afterwards.
                if (!TextUtils.isEmpty(pageURL) && !TextUtils.isEmpty(pageContentkey)) {
                    URI url;
                    try {
                        url = new URI(pageURL);
                        ACNCheckingPage checkPage = new ACNCheckingPage(url, pageContentkey);
                        checkingPageList.add(checkPage);
                    } catch (URISyntaxException e) {
                        ACNLog.e(TAG, "The checking page in phonebook is invalid!");
                    }
                }

                // Get optional checking pages from optional internet checking
                // table
                List<ACNCheckingPage> optionalPages = pbRecord.getOptionalCheckingPages();
                // The phonebook-wide default page is the fallback only when the record lists no
                // optional pages.
                if (optionalPages != null && optionalPages.size() > 0) {
                    checkingPageList.addAll(optionalPages);
                } else {
                    // Use default page as the only checking page
                    ACNPbInfo info = ACNPhoneBookDb.getInstance().getPhoneBookInfo();
                    if (info == null) {
                        ACNLog.w(TAG,
                                "Cannot get default checking page in config table of pb database");
                    } else {
                        ACNCheckingPage defaultPage = info.getDefaultCheckingPage();
                        if (defaultPage != null)
                            checkingPageList.add(defaultPage);
                    }
                }
            }

            // For each page, doGet() then determine if internet is on or off
            for (ACNCheckingPage checkPage : checkingPageList) {
                URI url;
                try {
                    // A random query defeats caches; for example, a checking page ending "/check"
                    // is fetched as "/check?r=4821", with a number from 0 to 9999.
                    url = new URI(checkPage.getCheckingPageURI().toString() + "?r="
                            + new Random().nextInt(10000));
                } catch (URISyntaxException e) {
                    ACNLog.e(TAG, e);
                    continue;
                }
                VisitPage vp = new VisitPage(url, userAgent);
                PageResult pgResult;
                try {
                    pgResult = vp.get(timeoutChecker.getRemainTime(), false, false, null);
                    // A null result, an IOException or a bad URI moves on to the next page rather
                    // than ending the check.
                    if (pgResult == null) {
                        continue;
                    }
                } catch (IOException e) {
                    ACNLog.e(TAG, e);
                    continue;
                }

                // If the we got the target page, then check the content
                // if content found, online else offline
                ACNHttpResponseParser parser = pgResult.getParser();
                // The first page that answers decides the outcome, and no further pages are tried
                // after it.
                if (parser.isTextFound(checkPage.getCheckingPageContentKey(), false)) {
                    return new Result(Result.OLINE, pgResult);
                } else {
                    return new Result(Result.OFFLINE, pgResult);
                }
            }

            // Reached when the list is empty or every page failed.
            return new Result(Result.FAILED, null);
        } else { // Wifi is off!
            return new Result(Result.OFFLINE, null);
        }
    }
}
