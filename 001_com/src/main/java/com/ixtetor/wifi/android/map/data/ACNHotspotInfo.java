/*
 * Holds the data for one hotspot marker: a map GeoPoint together with location id, name, address,
 * category, country, city, SSID, zip, latitude and longitude text, operator id and location type.
 * Every field has a plain getter and setter that store and return values as given, with no checks.
 * Latitude and longitude are kept as strings apart from the GeoPoint, and nothing here keeps the
 * two in step. HotspotComparator sorts on the name and address, so both need to be set before a
 * list is sorted.
 */
package com.ixtetor.wifi.android.map.data;

import com.google.android.maps.GeoPoint;

/**
 * the class to save marker data
 *
 *
 */
public class ACNHotspotInfo {
	/** geo point on map */
    private GeoPoint mGeoPoint;
    
    /**
     * Numeric id, separate from the string location id below. It defaults to 0 until setId is
     * called.
     */
    private int id;
    
    private String mLocationID;
    
    /** hotspot site name */
    private String mSiteName;
    
    /** hotspot site address */
    private String mSiteAddressLocal;
    
    /** hotspot site type */
    private HotspotType mSiteType;
    
    /** country */
    private String mCountry;
    
    /** city */
    private String mCity;
    
    private String mSSID;
    
    private String mZip;
    
    /**
     * Coordinate text stored as received; it is not parsed or checked against mGeoPoint.
     */
    private String mLatitude;
    
    private String mLongtitude;

	//operator id
    int opId;
    
    /**
     * Category entry as built by HotspotType.getHotspotTypeList, separate from the mSiteType enum
     * value.
     */
    private ACNLocationType mLocationType;
    
    public String getZip() {
		return mZip;
	}

	public void setZip(String mZip) {
		this.mZip = mZip;
	}

	public String getLatitude() {
		return mLatitude;
	}

	public void setLatitude(String mLatitude) {
		this.mLatitude = mLatitude;
	}

	public String getLongtitude() {
		return mLongtitude;
	}

	public void setLongtitude(String mLongtitude) {
		this.mLongtitude = mLongtitude;
	}

	public String getLocationID() {
		return mLocationID;
	}

	public void setLocationID(String mLocationID) {
		this.mLocationID = mLocationID;
	}

	/**
	 * The point is stored as is; later changes made through the caller's reference show up here.
	 */
	public void setGeoPoint(GeoPoint point){
    	mGeoPoint=point;
    }

	public GeoPoint getGeoPoint() {
		return mGeoPoint;
	}
	
	public ACNLocationType getLocationType() {
		return mLocationType;
	}

	public void setLocationType(ACNLocationType mLocationType) {
		this.mLocationType = mLocationType;
	}

	public void setHotspotSSID(String aSSID){
    	mSSID=aSSID;
    }

	public String getHotspotSSID() {
		return mSSID;
	}
	
	public void setCountry(String aCountry){
    	mCountry=aCountry;
    }

	public String getCountry() {
		return mCountry;
	}
	
	public void setCity(String aCity){
    	mCity=aCity;
    }

	public String getCity() {
		return mCity;
	}

	public void setHotspotName(String aSiteName){
    	mSiteName=aSiteName;
    }

	public String getHotspotName() {
		return mSiteName;
	}

	/**
     * @category setter
     */
    public void setHotspotType(HotspotType aSiteType){
    	mSiteType=aSiteType;
    }

    /**
     * @category getter
     */
    public HotspotType getHotspotType(){
    	return mSiteType;
    }
    
    public void setAddress(String aSiteAdd){
    	mSiteAddressLocal=aSiteAdd;
    }

	public String getAddress() {
		return mSiteAddressLocal;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public int getOpId() {
		return opId;
	}

	public void setOpId(int opId) {
		this.opId = opId;
	}

    

}
