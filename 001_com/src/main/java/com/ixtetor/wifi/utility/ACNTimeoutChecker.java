/*
 * Compares the current clock, on every call, with the given creation time to judge a timeout in
 * milliseconds; the creation Date must be non-null.
 */
package com.ixtetor.wifi.utility;

import java.util.Date;

public class ACNTimeoutChecker {
	private static final String TAG = "ACNTimeoutChecker";
	int mTimeout;
	Date mCreateTime;
	
	public ACNTimeoutChecker(Date createTime, int timeout){
		
		mTimeout = timeout;
		mCreateTime = createTime;
	}

	public boolean isExpiredNow(){
		Date current = new Date();
		int timeDiff;
		timeDiff = (int) (current.getTime() - mCreateTime.getTime());
		if(timeDiff >= mTimeout)
			return true;
		else
			return false;
		
	}
	
	public int getRemainTime() {
		
		Date current = new Date();
		long timeDiff;
		int remain;
		timeDiff = current.getTime() - mCreateTime.getTime();
		
		// Negative once expired: a 5000 ms timeout with 7000 ms elapsed returns -2000.
		remain = mTimeout - (int)timeDiff;
		
		return remain;	// return MS
	}
}
