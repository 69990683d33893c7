/*
 * Sorts hotspots by name and breaks ties by address. A null name or address throws
 * NullPointerException in compareTo.
 */
package com.ixtetor.wifi.android.map.data;

import java.util.Comparator;

public class HotspotComparator implements Comparator<ACNHotspotInfo> {

	@Override
	public int compare(ACNHotspotInfo object1, ACNHotspotInfo object2) {
		int flag=object1.getHotspotName().compareTo(object2.getHotspotName());
		
		if(flag==0){
			flag=object1.getAddress().compareTo(object2.getAddress());
		}	
		return flag;
	}

}
