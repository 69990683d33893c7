/*
 * Reads hotspot records from a SQLite file that belongs to one downloaded country and city, found
 * through the application's download manager and storage manager. Every query opens that file
 * through openReadWriteDb, builds a WHERE clause, and copies cursor rows into ACNHotspotInfo
 * objects, a count, a bounding box or city names. It then closes the cursor and the database, so
 * no connection outlives a call. Map searches filter by a latitude/longitude box, and list
 * searches filter by country, optional type, city and keywords. getMatchedHotspotsNum and
 * searchHotspots share the same list filter, so a total and its pages agree. A file that cannot be
 * opened shows up as a null or -1 result rather than an exception.
 */
package com.ixtetor.wifi.android.map.search;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.ixtetor.wifi.android.common.ACNStorageManager;
import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.map.data.ACNDatabaseScopeInfo;
import com.ixtetor.wifi.android.map.data.ACNDownloadInfo;
import com.ixtetor.wifi.android.map.data.ACNHotspotInfo;
import com.ixtetor.wifi.android.map.data.ACNLocationType;
import com.ixtetor.wifi.android.map.data.HotspotType;
import com.ixtetor.wifi.database.ACNConfigDb;
import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.ACNUtility;
import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance is bound to one hotspot database, chosen by the country and city codes given at
 * construction, and it keeps no open connection between calls.
 */
public class ACNHotspotDatbase {

    /**
     * Half-width, in degrees, of the square searched around a map center; widened to double, this
     * float is about 0.0500000007 rather than exactly 0.05.
     */
    private static final float SEARCH_RANGE = 0.05f;
    
    private static final String TAG = ACNHotspotDatbase.class.getSimpleName();
    
    private static final String HOTSPOT_TABLE_NAME = "hotspots";
    
    /**
     * Column names of the hotspots table, used both to build SQL text and to look up cursor
     * columns by name; they are mutable statics, so reassigning one changes every later query of
     * every instance.
     */
    public static String FIELD_ID = "ID";
    public static String FIELD_LATITUDE = "Latitude";
    public static String FIELD_LONGTITUDE = "Longitude";
    public static String FIELD_OPID = "OpID";
    public static String FIELD_HOTSPOT_NAME = "HotspotName";
    public static String FIELD_HOTSPOT_SSID = "HotspotSSID";
    public static String FIELD_HOTSPOT_TYPE = "HotspotType";
    public static String FIELD_ADDRESS = "Address";
    public static String FIELD_ZIP = "Zip";
    public static String FIELD_CITY = "City";
    public static String FIELD_COUNTRY = "Country";
    public static String FIELD_LOCATIONID = "LocationID";
    
    /**
     * Key pair handed to the download manager to find which local hotspot file this instance
     * opens.
     */
    private String countryCode;
    private String cityCode;
    
    public ACNHotspotDatbase(String countryCode,String cityCode){
        this.countryCode = countryCode;
        this.cityCode = cityCode;
    }
    
    /***
     * open hotspot's database
     * @return the opened database, or null if it could not be opened
     */
    protected SQLiteDatabase openReadWriteDb(){
        // Only SQLiteException is caught, so a failed open yields null, which every caller checks
        // before querying.
        SQLiteDatabase mDb = null;
        try {
            ACNDownloadInfo downloadInfo = null;
            // Looks up the download record for this instance's country and city; its stored path
            // is passed through the storage manager's getHotspotFile to get the path that is
            // actually opened.
            downloadInfo = IxtetorWifiApplication.getApplication().getLocalDownloadManagerClass()
                    .getDownloadInfoByCountryCity(countryCode, cityCode);
            String localPath = downloadInfo.getLocalPath();
            if (localPath != null) {
                localPath = ACNStorageManager.getInstance().getHotspotFile(localPath).getPath();
            }
            // The flags hold no OPEN_CREATE, so a missing file raises SQLiteException instead of
            // creating an empty database; NO_LOCALIZED_COLLATORS skips setting up the locale
            // collator.
            mDb = SQLiteDatabase.openDatabase(localPath, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (SQLiteException e) {
        }
        return mDb;
    }

    /***
     * get available GeoPoint to show on the map.
     * @param centerPoint center of the search area
     * @return hotspots around the center, or null
     */
    public List<ACNHotspotInfo> getSurroundingGeoPoints(GeoPoint centerPoint) {
       
        // A null center returns null, as do a database that cannot be opened and a null cursor; an
        // area with no hotspots gives an empty list instead.
        if (centerPoint == null) {
            return null;
        }
        float rangeDiff = SEARCH_RANGE;
        
        // GeoPoint stores microdegrees, so dividing by 1e6 gives degrees: a latitudeE6 of 48137000
        // becomes 48.137, and the box then runs from about 48.087 to 48.187.
        double latitudeCenter = centerPoint.getLatitudeE6() / 1e6;
        double longitudeCenter = centerPoint.getLongitudeE6() / 1e6;
        
        double minLatitude = latitudeCenter - rangeDiff;
        double maxLatitude = latitudeCenter + rangeDiff;
        
        double minLongtitude = longitudeCenter - rangeDiff;
        double maxLongtitude = longitudeCenter + rangeDiff;
        SQLiteDatabase db = openReadWriteDb();
        
        if (db == null) {
            return null;
        }
        
        // Strict comparisons leave out points lying exactly on an edge of the box; the bounds
        // enter the SQL as the decimal text of the doubles.
        String scopeQuery = FIELD_LATITUDE + " > " + minLatitude + " and " + FIELD_LATITUDE + " < "
                + maxLatitude + " and " + FIELD_LONGTITUDE + " > " + minLongtitude +" and " 
                + FIELD_LONGTITUDE + " < " + maxLongtitude;
        String orderBy = " order by " + FIELD_HOTSPOT_NAME + ", " + FIELD_ADDRESS;
        // The config value must parse as an int, or Integer.valueOf throws NumberFormatException.
        // The limit applies after ordering by name and address, so with more matches than the
        // limit, the alphabetically first ones are kept, not the nearest.
        int limitNum = Integer.valueOf(ACNConfigDb.getInstance().getValueForKey("MaxSurroundingHotspotNumber"));
        Cursor c = db.rawQuery("select * from " + HOTSPOT_TABLE_NAME + " where " + scopeQuery
                + orderBy + " limit " + limitNum, null);

        if (c == null) {
            db.close();
            return null;
        }

        List<ACNHotspotInfo> result = new ArrayList<ACNHotspotInfo>();
        while (c.moveToNext()) {
            // Columns are looked up by name on each row, so the order of columns returned by
            // select * does not matter.
            int id = c.getInt(c.getColumnIndex(FIELD_ID));
            double latitude = c.getDouble(c.getColumnIndex(FIELD_LATITUDE));
            double longitude = c.getDouble(c.getColumnIndex(FIELD_LONGTITUDE));
            int opId = c.getInt(c.getColumnIndex(FIELD_OPID));
            String siteName = c.getString(c.getColumnIndex(FIELD_HOTSPOT_NAME));
            String ssid = c.getString(c.getColumnIndex(FIELD_HOTSPOT_SSID));
            int siteType = c.getInt(c.getColumnIndex(FIELD_HOTSPOT_TYPE));
            String siteAddressLocal = c.getString(c.getColumnIndex(FIELD_ADDRESS));
            String zip = c.getString(c.getColumnIndex(FIELD_ZIP));
            String city = c.getString(c.getColumnIndex(FIELD_CITY));
            String country = c.getString(c.getColumnIndex(FIELD_COUNTRY));
            String locationId = c.getString(c.getColumnIndex(FIELD_LOCATIONID));
            
            ACNHotspotInfo hotspot = new ACNHotspotInfo();
            
            // The int cast truncates toward zero, so a stored latitude of 48.1370009 becomes
            // 48137000 microdegrees.
            GeoPoint geoPoint = new GeoPoint((int)(latitude * 1e6), 
                        (int)(longitude * 1e6));
            hotspot.setHotspotSSID(ssid);
            hotspot.setCity(city);
            hotspot.setCountry(country);
            hotspot.setHotspotName(siteName);
            hotspot.setHotspotType(HotspotType.convertToHotspotType(siteType));
            hotspot.setAddress(siteAddressLocal);
            hotspot.setGeoPoint(geoPoint);
            hotspot.setId(id);
            hotspot.setLocationID(locationId);
            hotspot.setOpId(opId);
            hotspot.setZip(zip);
            // The coordinates are also kept as the string form of the full double read from the
            // table.
            hotspot.setLatitude(String.valueOf(latitude));
            hotspot.setLongtitude(String.valueOf(longitude));
            result.add(hotspot);
        }

        // The cursor is closed before the database that produced it.
        c.close();
        db.close();

        return result;
    }
    
    /***
     *  count the number of hotspot
     * @param name
     * @param address
     * @param hotspotCountry
     * @param hotspotCity
     * @param locationType
     * @return the number of hotspots, or -1 if the count could not be read
     */
    public int countHotspots(String name, String address, String hotspotCountry, 
            String hotspotCity,ACNLocationType locationType){
        // Stays -1 when the database cannot be opened, the cursor is null or no row is read.
        int result = -1;
        SQLiteDatabase db = openReadWriteDb();
        if (db != null) {
            List<String> selectionArgs = new ArrayList<String>();
            StringBuffer selection = new StringBuffer();
            // Country is always a filter. Every value goes in as a ? argument, added to
            // selectionArgs in the same order as its placeholder, which positional binding relies
            // on.
            selection.append(FIELD_COUNTRY + " = ? ");
            selectionArgs.add(hotspotCountry);
            // A location type id of 0 means no type filter; locationType must not be null because
            // getId is called on it.
            if (locationType.getId() != 0) {
                selection.append(" and " + FIELD_HOTSPOT_TYPE + " = ? ");
                selectionArgs.add(String.valueOf(locationType.getId()));
            }
            if (!ACNUtility.isStringEmptyOrNull(hotspotCity)) {
                // upper() on both sides makes the city match ignore case for ASCII letters, so
                // berlin matches Berlin.
                selection.append(" and upper(" + FIELD_CITY + ") = upper(?)");
                selectionArgs.add(hotspotCity);
            }
            if(!ACNUtility.isStringEmptyOrNull(address)){
                selection.append(" and " + FIELD_ADDRESS + " like ?");
                // Wrapping the text in % turns LIKE into a substring match; a % or _ inside the
                // user text still acts as a wildcard.
                selectionArgs.add("%" + address + "%");
            }
            if (!ACNUtility.isStringEmptyOrNull(name)) {
                selection.append(" and " + FIELD_HOTSPOT_NAME + " like ?");
                selectionArgs.add("%" + name + "%");
            }
            // Example: country DE, type id 0, city berlin and name cafe give Country = ? and
            // upper(City) = upper(?) and HotspotName like ?, with arguments DE, berlin and %cafe%.
            String[] args = new String[selectionArgs.size()];
            for (int j = 0; j < selectionArgs.size(); j++) {
                args[j] = selectionArgs.get(j);
            }
            // COUNT(*) without grouping returns a single row, whose value is read at index 0.
            String[] colums = new String[] { "COUNT(*)" };
            Cursor c = db.query(HOTSPOT_TABLE_NAME, colums, selection.toString(), args, null, null, null);
            if (c == null) {
                db.close();
            } else {
                if (c.moveToNext()) {
                    result = c.getInt(0);
                }
                c.close();
                db.close();
            }
        }
        return result;
    }
    
    /***
     *  search hotspots by conditions
     * @param keyword space separated words matched against name, address and SSID
     * @param hotspotCountry
     * @param hotspotCity
     * @param locationType
     * @param hotspotIndex offset of the first result
     * @param hotspotPageSize maximum number of results
     * @return hotspots list, or null if the database could not be queried
     */
    public List<ACNHotspotInfo> searchHotspots(String keyword, String hotspotCountry,
            String hotspotCity, ACNLocationType locationType,
            int hotspotIndex, int hotspotPageSize) {
        // Null when the database cannot be opened or the cursor is null; otherwise an empty list
        // means nothing matched.
        List<ACNHotspotInfo> result = null;
        SQLiteDatabase db = openReadWriteDb();
        if (db != null) {
            List<String> selectionArgs = new ArrayList<String>();
            StringBuffer selection = new StringBuffer();
            selection.append(FIELD_COUNTRY + " = ? ");
            selectionArgs.add(hotspotCountry);
            if (locationType.getId() != 0) {
                selection.append(" and " + FIELD_HOTSPOT_TYPE + " = ? ");
                selectionArgs.add(String.valueOf(locationType.getId()));
            }
            if (!ACNUtility.isStringEmptyOrNull(hotspotCity)) {
                selection.append(" and upper(" + FIELD_CITY + ") = upper(?)");
                selectionArgs.add(hotspotCity);
            }
            // Snapshot of the base filter, used unchanged when no keyword is given.
            String selectionStr = selection.toString();
            if (!ACNUtility.isStringEmptyOrNull(keyword)) {
                // Words are split on single spaces, and each word may match the name, the address
                // or the SSID. All these terms are joined with or, so a row that contains any one
                // word in any of the three columns is returned.
                String[] keywordArray = keyword.split(" ");
                selection.append(" and (");
                for (int i = 0; i < keywordArray.length; i++) {
                    if (keywordArray[i] != null) {
                        selection.append(FIELD_HOTSPOT_NAME + " like ?" + " or ");
                        selectionArgs.add("%" + keywordArray[i] + "%");
                        selection.append(FIELD_ADDRESS + " like ?" + " or ");
                        selectionArgs.add("%" + keywordArray[i] + "%");
                        selection.append(FIELD_HOTSPOT_SSID + " like ?" + " or ");
                        selectionArgs.add("%" + keywordArray[i] + "%");
                    }
                }
                // Example for keyword cafe: the buffer ends in HotspotSSID like ? or, and cutting
                // at that last or gives (HotspotName like ? or Address like ? or HotspotSSID like
                // ?), with three %cafe% arguments.
                selectionStr = selection.toString();
                // drop the trailing "or" and close the bracket
                selectionStr = selectionStr.substring(0, selectionStr.lastIndexOf("or")).trim()
                        + ")";
            }
            String[] args = new String[selectionArgs.size()];
            for (int j = 0; j < selectionArgs.size(); j++) {
                args[j] = selectionArgs.get(j);
            }
            // The paging clause is carried by the orderBy argument and yields ORDER BY
            // HotspotName, Address limit 20, 10; in SQLite's offset, count form, this skips 20
            // rows and returns the next 10.
            Cursor c = db.query(HOTSPOT_TABLE_NAME, null, selectionStr, args, null, null,
                    FIELD_HOTSPOT_NAME + ", " + FIELD_ADDRESS + " limit " + hotspotIndex + ", "
                            + hotspotPageSize);

            if (c == null) {
                db.close();
                return null;
            }
            result = new ArrayList<ACNHotspotInfo>();
            while (c.moveToNext()) {
                int id = c.getInt(c.getColumnIndex(FIELD_ID));
                double latitude = c.getDouble(c.getColumnIndex(FIELD_LATITUDE));
                double longitude = c.getDouble(c.getColumnIndex(FIELD_LONGTITUDE));
                int opId = c.getInt(c.getColumnIndex(FIELD_OPID));
                String siteName = c.getString(c.getColumnIndex(FIELD_HOTSPOT_NAME));
                String ssid = c.getString(c.getColumnIndex(FIELD_HOTSPOT_SSID));
                int siteType = c.getInt(c.getColumnIndex(FIELD_HOTSPOT_TYPE));
                String siteAddressLocal = c.getString(c.getColumnIndex(FIELD_ADDRESS));
                String zip = c.getString(c.getColumnIndex(FIELD_ZIP));
                String city = c.getString(c.getColumnIndex(FIELD_CITY));
                String country = c.getString(c.getColumnIndex(FIELD_COUNTRY));
                String locationId = c.getString(c.getColumnIndex(FIELD_LOCATIONID));

                ACNHotspotInfo hotspot = new ACNHotspotInfo();

                GeoPoint geoPoint = new GeoPoint((int) (latitude * 1e6), (int) (longitude * 1e6));
                hotspot.setHotspotSSID(ssid);
                hotspot.setCity(city);
                hotspot.setCountry(country);
                hotspot.setHotspotName(siteName);
                hotspot.setHotspotType(HotspotType.convertToHotspotType(siteType));
                hotspot.setAddress(siteAddressLocal);
                hotspot.setGeoPoint(geoPoint);
                hotspot.setId(id);
                hotspot.setLocationID(locationId);
                hotspot.setOpId(opId);
                hotspot.setZip(zip);
                hotspot.setLatitude(String.valueOf(latitude));
                hotspot.setLongtitude(String.valueOf(longitude));
                result.add(hotspot);
            }
            c.close();
            db.close();
        }
        return result;
    }
    
    
    /***
     * search hotspots by address key word.
     * @param key
     * @param minLatitude
     * @param maxLatitude
     * @param minLongtitude
     * @param maxLongtitude
     * @param zoomLevel
     * @return matching hotspots, or null
     */
    public List<ACNHotspotInfo> searchHotspotsByAddress(String key, double minLatitude,
            double maxLatitude, double minLongtitude, double maxLongtitude, int zoomLevel) {
        
        //escape single quotes in the input words
        if (!TextUtils.isEmpty(key)) {
            // Doubling a quote keeps it literal inside the single-quoted LIKE patterns that the
            // private searches build, so O'Brien becomes O''Brien.
            if (key.contains("'")) {
                key = key.replaceAll("'", "''");
            }
        }
        
        //above zoom level 14 every match is returned, otherwise the result is thinned out
        if(zoomLevel > 14){
            // Zoom 15 and above takes exactSearch; zoom 14 and below takes optimizedSearch.
            return exactSearch(key, minLatitude, maxLatitude, minLongtitude, maxLongtitude, zoomLevel);
        }
        return optimizedSearch(key, minLatitude, maxLatitude, minLongtitude, maxLongtitude, zoomLevel);
    }
    
    
    /**
     * Returns hotspots inside the box whose address or name contains key, thinned to about the
     * configured map maximum. It returns null when the database cannot be opened, a cursor is null
     * or the count is zero. It counts matches first so that an empty area returns early. It then
     * loads every matching row in table order, filling only SSID, country, city, name, type,
     * address, geo point and id.
     */
    private List<ACNHotspotInfo> optimizedSearch(String key, double minLatitude,
            double maxLatitude, double minLongtitude, double maxLongtitude, int zoomLevel) {
        
        SQLiteDatabase db = openReadWriteDb();

        if (db == null) {
            return null;
        }

        String scopeQuery = FIELD_LATITUDE + " > " + minLatitude + " and " + FIELD_LATITUDE + " < "
                + maxLatitude + " and " + FIELD_LONGTITUDE + " > " + minLongtitude + " and "
                + FIELD_LONGTITUDE + " < " + maxLongtitude;
        
        if (!ACNUtility.isStringEmptyOrNull(key)) {
            // key is pasted inside single-quoted literals, which is why searchHotspotsByAddress
            // doubles its quotes; a % or _ inside key still acts as a wildcard.
            scopeQuery += " and (" + FIELD_ADDRESS + " like '%" + key + "%' or " + FIELD_HOTSPOT_NAME + " like '%" + key + "%')";
        }
        
        String sql = "select count(" + FIELD_ID + ") from " + HOTSPOT_TABLE_NAME + " where "
                + scopeQuery;
        Cursor c = db.rawQuery(sql, null);
        
        int matchRecordsNum = 0;
        if (c == null) {
            db.close();
            return null;
        }
        if (c.moveToNext()) {
            matchRecordsNum = c.getInt(0);    
        }
        c.close();
        
        // Zero matches returns null here, whereas exactSearch returns an empty list for the same
        // case.
        if (matchRecordsNum == 0) {
            db.close();
            return null;
        }
        
        // No ordering is requested, so the thinning below picks rows in whatever order SQLite
        // returns them.
        c = db.query(HOTSPOT_TABLE_NAME, null, scopeQuery, null, null, null, null);
               
        if (c == null) {
            db.close();
            return null;
        }
        
        List<ACNHotspotInfo> matchItems = new ArrayList<ACNHotspotInfo>();
        
        //get column index
        int hotspotSsidIndex = c.getColumnIndex(FIELD_HOTSPOT_SSID);
        int countryIndex = c.getColumnIndex(FIELD_COUNTRY);
        int cityIndex = c.getColumnIndex(FIELD_CITY);
        int hotspotNameIndex = c.getColumnIndex(FIELD_HOTSPOT_NAME);
        int hotspotTypeIndex = c.getColumnIndex(FIELD_HOTSPOT_TYPE);
        int addressIndex = c.getColumnIndex(FIELD_ADDRESS);
        int longtitudeIndex = c.getColumnIndex(FIELD_LONGTITUDE);
        int latitudeIndex = c.getColumnIndex(FIELD_LATITUDE);
        int idIndex = c.getColumnIndex(FIELD_ID);        
        
        // Column indexes were resolved once before the loop, so each row is read by position.
        while (c.moveToNext()) {
            
            String ssid = c.getString(hotspotSsidIndex);
            String country = c.getString(countryIndex);
            String city = c.getString(cityIndex);
            String siteName = c.getString(hotspotNameIndex);
            int siteType = c.getInt(hotspotTypeIndex);
            String siteAddressLocal = c.getString(addressIndex);

            double longitude = c.getDouble(longtitudeIndex);
            double latitude = c.getDouble(latitudeIndex);
            
            int id = c.getInt(idIndex);            

            ACNHotspotInfo hotspot = new ACNHotspotInfo();

            GeoPoint geoPoint = new GeoPoint((int) (latitude * 1e6), (int) (longitude * 1e6));
            hotspot.setHotspotSSID(ssid);
            hotspot.setCity(city);
            hotspot.setCountry(country);
            hotspot.setHotspotName(siteName);
            hotspot.setHotspotType(HotspotType.convertToHotspotType(siteType));
            hotspot.setAddress(siteAddressLocal);
            hotspot.setGeoPoint(geoPoint);
            hotspot.setId(id);
            
            matchItems.add(hotspot);
        }
        
        c.close();
        db.close();
        
        
        //keep only every n-th match when there are more than the configured maximum
        int maxCount = Integer.valueOf(ACNConfigDb.getInstance().getValueForKey("MaxHotspotsNumberOnMapView"));
        
        // Example: 1000 matches with a maximum of 100 give mod 10 and keep indexes 0, 10 up to
        // 990, i.e. 100 items. 250 matches give mod 2 and keep 125, and 199 give mod 1 and keep
        // all 199, so the result can approach twice the maximum.
        if (matchItems.size() > maxCount) {
            
            int mod = matchItems.size() / maxCount;
            List<ACNHotspotInfo> sortedMatchItems = new ArrayList<ACNHotspotInfo>();
            for (int i = 0; i < matchItems.size(); i++) {
                if (i % mod != 0) {
                    continue;
                }
                sortedMatchItems.add(matchItems.get(i));
            }
            return sortedMatchItems;
        }
        return matchItems;        
    }
    
    /**
     * Applies the same box and key filter as optimizedSearch but returns every matching row, in
     * table order, with the same subset of fields. An empty area gives an empty list; only a
     * failed open or a null cursor gives null.
     */
    private List<ACNHotspotInfo> exactSearch(String key, double minLatitude,
            double maxLatitude, double minLongtitude, double maxLongtitude, int zoomLevel) {
        SQLiteDatabase db = openReadWriteDb();

        if (db == null) {
            return null;
        }

        String scopeQuery = FIELD_LATITUDE + " > " + minLatitude + " and " + FIELD_LATITUDE + " < "
                + maxLatitude + " and " + FIELD_LONGTITUDE + " > " + minLongtitude + " and "
                + FIELD_LONGTITUDE + " < " + maxLongtitude;
        
        if (!ACNUtility.isStringEmptyOrNull(key)) {
            scopeQuery += " and (" + FIELD_ADDRESS + " like '%" + key + "%' or " + FIELD_HOTSPOT_NAME + " like '%" + key + "%')";
        }       
        Cursor c = db.query(HOTSPOT_TABLE_NAME, null, scopeQuery, null, null, null, null);
               
        if (c == null) {
            db.close();
            return null;
        }
        
        List<ACNHotspotInfo> matchItems = new ArrayList<ACNHotspotInfo>();
        
        //get column index
        int hotspotSsidIndex = c.getColumnIndex(FIELD_HOTSPOT_SSID);
        int countryIndex = c.getColumnIndex(FIELD_COUNTRY);
        int cityIndex = c.getColumnIndex(FIELD_CITY);
        int hotspotNameIndex = c.getColumnIndex(FIELD_HOTSPOT_NAME);
        int hotspotTypeIndex = c.getColumnIndex(FIELD_HOTSPOT_TYPE);
        int addressIndex = c.getColumnIndex(FIELD_ADDRESS);
        int longtitudeIndex = c.getColumnIndex(FIELD_LONGTITUDE);
        int latitudeIndex = c.getColumnIndex(FIELD_LATITUDE);
        int idIndex = c.getColumnIndex(FIELD_ID);        
        
        while (c.moveToNext()) {
            
            String ssid = c.getString(hotspotSsidIndex);
            String country = c.getString(countryIndex);
            String city = c.getString(cityIndex);
            String siteName = c.getString(hotspotNameIndex);
            int siteType = c.getInt(hotspotTypeIndex);
            String siteAddressLocal = c.getString(addressIndex);

            double longitude = c.getDouble(longtitudeIndex);
            double latitude = c.getDouble(latitudeIndex);
            
            int id = c.getInt(idIndex);            

            ACNHotspotInfo hotspot = new ACNHotspotInfo();

            GeoPoint geoPoint = new GeoPoint((int) (latitude * 1e6), (int) (longitude * 1e6));
            hotspot.setHotspotSSID(ssid);
            hotspot.setCity(city);
            hotspot.setCountry(country);
            hotspot.setHotspotName(siteName);
            hotspot.setHotspotType(HotspotType.convertToHotspotType(siteType));
            hotspot.setAddress(siteAddressLocal);
            hotspot.setGeoPoint(geoPoint);
            hotspot.setId(id);
            
            matchItems.add(hotspot);
        }
        
        c.close();
        db.close();
        
        return matchItems;        
    }

    /***
     * get hotspot's database scope information
     * @return ACNDatabaseScopeInfo
     */
    public ACNDatabaseScopeInfo getDatabaseScopeInfo() {
        // Bounds are read as strings; on an empty table MAX and MIN are NULL, so every bound stays
        // null in the returned object.
        ACNDatabaseScopeInfo databaseScopeInfo = new ACNDatabaseScopeInfo();
        StringBuffer sb = new StringBuffer();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = openReadWriteDb();
            // Early returns still pass through finally, which closes whatever was opened.
            if (db == null) {
                return null;
            }
            sb.append("select");
            sb.append(" max(" + FIELD_LATITUDE + ") as maxLat");
            sb.append(",min(" + FIELD_LATITUDE + ") as minLat");
            sb.append(",max(" + FIELD_LONGTITUDE + ") as maxLon");
            sb.append(",min(" + FIELD_LONGTITUDE + ") as minLon");
            sb.append(" from ");
            sb.append(HOTSPOT_TABLE_NAME);
            String sql = sb.toString();
            cursor = db.rawQuery(sql, null);
            if (cursor == null) {
                return null;
            }

            // An aggregate query without GROUP BY yields exactly one row, so the loop body runs
            // once.
            while (cursor.moveToNext()) {
                databaseScopeInfo.setMaxLatitude(cursor.getString(cursor.getColumnIndex("maxLat")));
                databaseScopeInfo.setMinLatitude(cursor.getString(cursor.getColumnIndex("minLat")));
                databaseScopeInfo.setMaxLongitude(cursor.getString(cursor.getColumnIndex("maxLon")));
                databaseScopeInfo.setMinLongitude(cursor.getString(cursor.getColumnIndex("minLon")));
            }
            return databaseScopeInfo;
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return databaseScopeInfo;
    }

    /**
     * get hotspot's city information
     * @return the distinct cities, or null if the database could not be opened
     */
    public List<String> getCitys() {
        // Null only when the database cannot be opened; a null cursor or an exception while
        // reading returns the list built so far.
        List<String> cityList = new ArrayList<String>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = openReadWriteDb();
            if (db == null) {
                return null;
            }
            // DISTINCT keeps one entry per exact spelling, so Berlin and BERLIN both appear, and
            // rows with no city add a single null element.
            String sql = "select distinct(" + FIELD_CITY + ") from " + HOTSPOT_TABLE_NAME;
            cursor = db.rawQuery(sql, new String[] {});
            if (cursor == null) {
                ACNLog.d(TAG, sql + "------null");
                return cityList;
            }

            while (cursor.moveToNext()) {
                String city = cursor.getString(0);
                cityList.add(city);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return cityList;
    }
    
    /**
     * Counts rows that match the same country, type, city and keyword filter that searchHotspots
     * builds, so the total can drive its paging; a change to either filter must be repeated in the
     * other to keep counts and pages consistent. It returns -1 when the database cannot be opened,
     * the cursor is null or no row is read.
     */
    public int getMatchedHotspotsNum(String keyword, String hotspotCountry,
            String hotspotCity, ACNLocationType locationType) {
        int result = -1;
        SQLiteDatabase db = openReadWriteDb();
        if (db != null) {
            List<String> selectionArgs = new ArrayList<String>();
            StringBuffer selection = new StringBuffer();
            selection.append(FIELD_COUNTRY + " = ? ");
            selectionArgs.add(hotspotCountry);
            if (locationType.getId() != 0) {
                selection.append(" and " + FIELD_HOTSPOT_TYPE + " = ? ");
                selectionArgs.add(String.valueOf(locationType.getId()));
            }
            if (!ACNUtility.isStringEmptyOrNull(hotspotCity)) {
                selection.append(" and upper(" + FIELD_CITY + ") = upper(?)");
                selectionArgs.add(hotspotCity);
            }
            String selectionStr = selection.toString();
            if (!ACNUtility.isStringEmptyOrNull(keyword)) {
                // Same keyword expansion as searchHotspots: each space-separated word adds three
                // LIKE terms over name, address and SSID, all joined with or, followed by the same
                // trailing-or cut.
                String[] keywordArray = keyword.split(" ");
                selection.append(" and (");
                for (int i = 0; i < keywordArray.length; i++) {
                    if (keywordArray[i] != null) {
                        selection.append(FIELD_HOTSPOT_NAME + " like ?" + " or ");
                        selectionArgs.add("%" + keywordArray[i] + "%");
                        selection.append(FIELD_ADDRESS + " like ?" + " or ");
                        selectionArgs.add("%" + keywordArray[i] + "%");
                        selection.append(FIELD_HOTSPOT_SSID + " like ?" + " or ");
                        selectionArgs.add("%" + keywordArray[i] + "%");
                    }
                }
                selectionStr = selection.toString();
                // drop the trailing "or" and close the bracket
                selectionStr = selectionStr.substring(0, selectionStr.lastIndexOf("or")).trim()
                        + ")";
            }
            String[] args = new String[selectionArgs.size()];
            for (int j = 0; j < selectionArgs.size(); j++) {
                args[j] = selectionArgs.get(j);
            }
            
            String[] column = {"Count(*)"};
            // COUNT(*) returns one row, whose single value becomes the result.
            Cursor c = db.query(HOTSPOT_TABLE_NAME, column, selectionStr, args, null, null, null);

            if (c == null) {
                db.close();
                return -1;
            }
            if (c.moveToNext()) {
                result = c.getInt(0);
            }
            c.close();
            db.close();
        } else {
            // The -1 here lets callers tell a missing database apart from a real count of zero.
            ACNLog.d(TAG, "Unable to open hotspots database. return -1");
        }
        return result;
    }
}
