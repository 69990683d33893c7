/*
 * Lists the download states, each tied to a fixed code from 1 to 8. toInt gives the code and
 * convertToHotspotType turns a code back into a state, so a state can be saved as a number and
 * read back.
 */
package com.ixtetor.wifi.android.map.data;

/**
 * the download state
 * 
 *
 */
public enum DownloadType {
    DOWNLOADED(1),
    
    UPDATE(2),
    
    DOWNLOADING(3),

    PAUSED(4), 
    
    AVAILABLE(5),    
    
    PENDING(6),  
    
    ERROR_DOWNLOAD(7),
    
    ERROR_MD5(8);
    
    /**
     * Code returned by toInt; convertToHotspotType must stay matched to these values.
     */
    private final int index;
    
    DownloadType(int value){
    	index=value;
    }
    
    public int toInt(){
    	return index;
    }
    
    /**
     * Convert the type of int to DownloadType
     */
    public static DownloadType convertToHotspotType(int value){
    	DownloadType result;
    	
    	switch(value){
    	case 1:
    		result=DOWNLOADED;
    		break;
    	case 2:
    		result=UPDATE;
    		break;
    	case 3:
    		result=DOWNLOADING;
        	break;
    	case 4:
    		result=PAUSED;
        	break;    	
    	case 5:
    		result=AVAILABLE;
        	break;      	
    	case 6:
    		result=PENDING;
        	break;      		
    	case 7:
    		result=ERROR_DOWNLOAD;
        	break;   		
    	case 8:
    		result=ERROR_MD5;
        	break;       	
    	// Any code outside 1 to 8, such as 0 or 9, becomes AVAILABLE instead of raising an error.
    	default:
    		result=AVAILABLE;
    	}
    	
    	return result;
    }
}
