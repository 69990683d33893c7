/*
 * Holds the values of one logoff attempt and writes them as an eight-column comma-separated QoS
 * line followed by five empty columns. ACNQoSHelper fills it with the attempt time and then sets
 * duration, result code and error message in a second step.
 */
package com.ixtetor.wifi.android.qos;

import android.text.TextUtils;

public class ACNLogoffQoSInfo extends ACNQoSInfo {

	/**
	 * Marks an unset int here, where the login class uses Integer.MAX_VALUE. A real duration or
	 * result code of -1000 is dropped from the line, and column 2 is empty only when cid equals
	 * -1000.
	 */
	public static final int DEFAULTINTVALUE = -1000;
	private String logoffAttemptTime;
	private int logoffDuration = DEFAULTINTVALUE;
	private int logoffResultCode = DEFAULTINTVALUE;
		
	private String LogoffErrorMsg;
	
	public String getLogoffAttemptTime() {
		return logoffAttemptTime;
	}
	public void setLogoffAttemptTime(String logoffAttemptTime) {
		this.logoffAttemptTime = logoffAttemptTime;
	}
	public int getLogoffDuration() {
		return logoffDuration;
	}
	public void setLogoffDuration(int logoffDuration) {
		this.logoffDuration = logoffDuration;
	}
	public int getLogoffResultCode() {
		return logoffResultCode;
	}
	public void setLogoffResultCode(int logoffResultCode) {
		this.logoffResultCode = logoffResultCode;
	}
	
	public String getLogoffErrorMsg() {
		return LogoffErrorMsg;
	}
	public void setLogoffErrorMsg(String logoffErrorMsg) {
		LogoffErrorMsg = logoffErrorMsg;
	}
	@Override
	public String toQosString() {
		StringBuffer sbLogoff =new StringBuffer();
		
		if(getSessionID()!= null){
			sbLogoff.append(getSessionID()); 	//1
		}
		sbLogoff.append(",");
		if(getCid()!= DEFAULTINTVALUE){
			sbLogoff.append(getCid());		//2			
		}
		sbLogoff.append(",");
		if(getUserName()!= null){
			sbLogoff.append(toQuotedBase64(getUserName())); 		//3
		}
		sbLogoff.append(",");
		if(getLogoffAttemptTime() != null){
			sbLogoff.append(getLogoffAttemptTime());	//4
		}
		sbLogoff.append(",");
		if(getLogoffDuration() != DEFAULTINTVALUE){
			sbLogoff.append(getLogoffDuration());		//5
		}
		sbLogoff.append(",");
		if(getLogoffResultCode() != DEFAULTINTVALUE){
			sbLogoff.append(getLogoffResultCode());		//6
		}
		sbLogoff.append(",");
		if(getDHCPInfo()!= null){
			sbLogoff.append(getDHCPInfo()); //7
		}
		sbLogoff.append(",");
		// Null and empty messages both leave column 8 empty. The five commas after it add five
		// empty trailing columns, 13 in all.
		if (!TextUtils.isEmpty(getLogoffErrorMsg())) {
			sbLogoff.append(toQuotedBase64(getLogoffErrorMsg())); 		//8
		}
		sbLogoff.append(",");
		sbLogoff.append(",");
		sbLogoff.append(",");		
		sbLogoff.append(",");
		sbLogoff.append(",");
	
		
		return sbLogoff.toString();
	}
	
}
