/*
 * Orders ACNDownloadInfo entries by country name, A to Z, with entries whose country is null
 * placed first and two nulls counted as equal.
 */
package com.ixtetor.wifi.android.map.data;

import java.util.Comparator;

public class DownloadComparator implements Comparator<ACNDownloadInfo>  
{

	@Override
	public int compare(ACNDownloadInfo object1, ACNDownloadInfo object2) {
		if(object1.getCountryName()!=null && object2.getCountryName()!=null) 
			return object1.getCountryName().compareTo(object2.getCountryName()); 
	    else if(object1.getCountryName()==null && object2.getCountryName()!=null) 
			  return -1; 
	    else if(object1.getCountryName()!=null && object2.getCountryName()==null) 
			  return 1; 
	    else return 0; 
	} 
	
}
