/*
 * A process-wide singleton from getInstance. searchHotspots stores the conditions and fetches the
 * first page and the total count. searchMoreHotspots then reads further pages from the stored
 * conditions, with an offset equal to the rows already held. getSurroundingGeoPoints replaces the
 * result with a one-shot list that has no further pages. Each call opens a new ACNHotspotDatbase.
 * Any RuntimeException in the searches is logged and turned into null or -1, and the
 * state-changing methods lock the instance so the result list and the count stay consistent.
 */
package com.ixtetor.wifi.android.map.search;

import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.map.data.ACNDatabaseScopeInfo;
import com.ixtetor.wifi.android.map.data.ACNHotspotInfo;
import com.ixtetor.wifi.android.map.data.ACNLocationType;
import com.ixtetor.wifi.android.map.data.HotspotComparator;
import com.ixtetor.wifi.utility.ACNLog;
import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runs the hotspot searches over the downloaded hotspot database files and keeps, in memory only,
 * what the map and list screens show again: the last search conditions, the hotspots found so far
 * (a keyword search pages on by PAGE_SIZE), and the last map centre.
 */
public class ACNHotspotInfoManager {

    private static final String TAG = ACNHotspotInfoManager.class.getSimpleName();

    /** Hotspots per page of a keyword search. */
    public static final int PAGE_SIZE = 200;

    /** Separates the fields of the last search value (read back by split("\b")). */
    private static final String SEPARATOR = "\b";

    /**
     * Created lazily inside the synchronized getInstance, so there is only ever one per process.
     */
    private static ACNHotspotInfoManager instance;

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private GeoPoint lastMapCenter;

    /** keyword, country code, city name and type name of the last keyword search, or null. */
    private String lastSearchValue;
    private String lastKeyword;
    private String lastCountryCode;
    private String lastCityName;
    private ACNLocationType lastType;

    /** Every hotspot found by the last search, pages appended; null before any search. */
    private List<ACNHotspotInfo> lastSearchResult;
    /** How many hotspots the last keyword search matches in all. */
    private int lastMatchedNum;

    public static synchronized ACNHotspotInfoManager getInstance() {
        if (instance == null) {
            instance = new ACNHotspotInfoManager();
        }
        return instance;
    }

    /**
     * Forgets the hotspots found so far; the search conditions stay for the search panel.
     */
    public synchronized void clearSearchCache() {
        lastSearchResult = null;
        lastMatchedNum = 0;
    }

    public synchronized GeoPoint getLastMapCenter() {
        return lastMapCenter;
    }

    public synchronized void setLastMapCenter(GeoPoint center) {
        lastMapCenter = center;
    }

    public synchronized String getLastSearchValue() {
        return lastSearchValue;
    }

    /**
     * The number of hotspots matching the conditions, -1 when the database can't be read.
     */
    public int getMatchedHotspotsNum(String keyword, String countryCode, String cityName, ACNLocationType type) {
        // Not synchronized and shares no state: it opens its own database for each call.
        try {
            return openDatabase(countryCode, cityName).getMatchedHotspotsNum(keyword, countryCode, cityName, type);
        } catch (RuntimeException e) {
            ACNLog.e(TAG, e);
            return -1;
        }
    }

    /**
     * The first page of hotspots matching the conditions (null when the database can't be read);
     * the conditions and the page become the last search.
     */
    public synchronized List<ACNHotspotInfo> searchHotspots(String keyword, String countryCode, String cityName, ACNLocationType type) {
        lastKeyword = keyword;
        lastCountryCode = countryCode;
        lastCityName = cityName;
        lastType = type;
        // type must not be null, because its name is read here before any search. A null keyword
        // becomes the text "null" by concatenation. For example, keyword "cafe", country "XX",
        // city "Town" and type name "All" give "cafe\bXX\bTown\bAll".
        lastSearchValue = keyword + SEPARATOR + countryCode + SEPARATOR + cityName + SEPARATOR + type.getName();

        List<ACNHotspotInfo> page = searchPage(0);
        // The count can never be below the rows already in hand. For example, a page of 200 with a
        // count of 950 gives 950, so 750 remain. A failed count of -1 gives 200, so none remain. A
        // failed page gives 0.
        lastMatchedNum = page == null ? 0 : Math.max(getMatchedHotspotsNum(keyword, countryCode, cityName, type), page.size());
        // A failed first page leaves the result null, so searchMoreHotspots returns null and
        // getRemainRecords gives 0.
        lastSearchResult = page;
        return page;
    }

    /**
     * The next page of the last search (null if there is none or it can't be read); the last
     * result becomes the whole list so far.
     */
    public synchronized List<ACNHotspotInfo> searchMoreHotspots() {
        if (lastSearchValue == null || lastSearchResult == null || !hasMoreRecords()) {
            return null;
        }
        // The offset is the number of rows held so far; after two full pages the next page starts
        // at 400.
        List<ACNHotspotInfo> page = searchPage(lastSearchResult.size());
        // A failed page leaves the list as it was, so a later call retries the same offset.
        if (page != null) {
            // a new list, so a list a screen is showing never changes under it
            List<ACNHotspotInfo> whole = new ArrayList<ACNHotspotInfo>(lastSearchResult);
            whole.addAll(page);
            lastSearchResult = whole;
        }
        return page;
    }

    private List<ACNHotspotInfo> searchPage(int offset) {
        try {
            // Reads only the last* fields, so searchHotspots must store them before its first
            // call.
            return openDatabase(lastCountryCode, lastCityName).searchHotspots(lastKeyword, lastCountryCode, lastCityName, lastType, offset,
                    PAGE_SIZE);
        } catch (RuntimeException e) {
            ACNLog.e(TAG, e);
            return null;
        }
    }

    /**
     * The database file of the country that covers the city: the city's own one, the country's
     * "All" one or its "Others" one.
     */
    private ACNHotspotDatbase openDatabase(String countryCode, String cityName) {
        // The city name goes through the server catalogue to get its code; no database is reused
        // between calls.
        String cityCode = IxtetorWifiApplication.getApplication().getServerDownloadManagerClass().cityName2CityCode(countryCode, cityName);
        return new ACNHotspotDatbase(countryCode, cityCode);
    }

    public synchronized List<ACNHotspotInfo> getLastSearchResult() {
        return lastSearchResult;
    }

    public synchronized int getRemainRecords() {
        if (lastSearchResult == null) {
            return 0;
        }
        // Clamped at 0 in case more rows are held than the stored count; for example, a count of
        // 950 with 1000 rows held gives 0, not -50.
        return Math.max(0, lastMatchedNum - lastSearchResult.size());
    }

    public synchronized boolean hasMoreRecords() {
        return getRemainRecords() > 0;
    }

    /**
     * The hotspots around the point from every downloaded database whose area holds it, sorted by
     * name and address; they become the last result, with no further page.
     */
    public List<ACNHotspotInfo> getSurroundingGeoPoints(GeoPoint point) {
        List<ACNHotspotInfo> result = new ArrayList<ACNHotspotInfo>();
        // The map point is held in microdegrees, so dividing by 1e6 gives degrees; 35681000
        // becomes 35.681.
        List<String> databaseNames = IxtetorWifiApplication.getApplication().getLocalDownloadManagerClass()
                .getDatabaseNameByLocation(point.getLatitudeE6() / 1e6, point.getLongitudeE6() / 1e6);
        for (String databaseName : databaseNames) {
            // "CC-City.dat": the country code ends at the first '-'
            String name = databaseName.endsWith(".dat") ? databaseName.substring(0, databaseName.length() - 4) : databaseName;
            int dash = name.indexOf('-');
            if (dash < 0) {
                continue;
            }
            // An unreadable file is logged and skipped, and the other files still add their
            // hotspots.
            try {
                List<ACNHotspotInfo> found = new ACNHotspotDatbase(name.substring(0, dash), name.substring(dash + 1))
                        .getSurroundingGeoPoints(point);
                if (found != null) {
                    result.addAll(found);
                }
            } catch (RuntimeException e) {
                ACNLog.e(TAG, e);
            }
        }
        Collections.sort(result, new HotspotComparator());
        // Sorting runs without the lock; only the swap is locked. The count equals the size, so
        // hasMoreRecords is false, and lastSearchValue is left untouched.
        synchronized (this) {
            lastSearchResult = result;
            lastMatchedNum = result.size();
        }
        return result;
    }

    /**
     * The area the database file of the country and city covers, named like its file
     * (country + "-" + city + ".dat"); null when it can't be read.
     */
    public ACNDatabaseScopeInfo getDatabaseScopeInfo(String countryCode, String city) {
        // Unlike the search methods, nothing here catches a RuntimeException from opening or
        // reading the database.
        ACNDatabaseScopeInfo scope = new ACNHotspotDatbase(countryCode, city).getDatabaseScopeInfo();
        if (scope != null) {
            // For example, "XX" and "Town" give "XX-Town.dat". A null scope gets no name and is
            // returned as null.
            scope.setDatabaseFileName(countryCode + "-" + city + ".dat");
        }
        return scope;
    }
}
