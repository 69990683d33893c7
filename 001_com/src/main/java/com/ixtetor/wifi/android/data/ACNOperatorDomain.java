/*
 * Keeps a static map of domain keys to values, in the order they were inserted. The map is filled
 * once from the configuration database's realms when the class is first used. The methods look up
 * in both directions and also find an entry's position.
 */
package com.ixtetor.wifi.android.data;

import com.ixtetor.wifi.database.ACNConfigDb;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class ACNOperatorDomain {
    private static Map<String, String> mDomainMap = new LinkedHashMap<String, String>();
    static {
	//In this case, the order of the put data into the Map is the order when it will be get out. 
	mDomainMap.putAll(ACNConfigDb.getInstance().getRealms());
    }
    /**
     * Each call returns a new array in insertion order, so index i of the key array and index i of
     * the value array belong to the same entry.
     */
    public static String[] getDomainKeys() {
	return mDomainMap.keySet().toArray(new String[0]);
    }
    public static String[] getDomainValues() {
	return mDomainMap.values().toArray(new String[0]);
    }
    public static String getDomainValue(String domainKey){
	return mDomainMap.get(domainKey);
    }
    /**
     * Scans the entries in order and returns the key of the first match, so with duplicate values
     * the earliest key wins. Returns null when the value is absent.
     */
    public static String getDomainKey(String domainValue){
	String result = null;
	if(mDomainMap.containsValue(domainValue)){
	    Set<Entry<String,String>> entrySet = mDomainMap.entrySet();
	    for(Entry<String,String> entry : entrySet){
		if(entry.getValue().equals(domainValue)){
		    result = entry.getKey();
		    break;
		}
	    }
	}
	return result;
    }
    /**
     * Gives the zero-based position of the first entry with this value, e.g. 1 for the second
     * entry, which is the same index as in getDomainValues. Returns -1 when the value is absent.
     */
    public static int getIndexOfEntry(String domainValue){
	int result = -1;
	if(mDomainMap.containsValue(domainValue)){
	    Set<Entry<String,String>> entrySet = mDomainMap.entrySet();
	    int index = 0;
	    for(Entry<String,String> entry : entrySet){
		if(entry.getValue().equals(domainValue)){
		    result = index;
		    break;
		}
		index ++;
	    }
	}
	return result;
    }
}
