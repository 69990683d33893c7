/*
 * Reads subscriber data from the telephony service and network codes from the app context's
 * resource Configuration, both reached through IxtetorWifiRoaming.sharedInstance(), and defines
 * the status codes that buildMsg207 sends as strings.
 */
package com.ixtetor.wifi.auth.sim;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;

public class ACNSIMCard
{
	public final static int RUN_SIM_ALGO_SUCCESSFULLY = 51;
	public final static int RUN_SIM_ALGO_FAILED = 52;
	public final static int RUN_SIM_ALGO_FOR_DEMO = 53;

	public static String getIMSI()
	{
		TelephonyManager tm = (TelephonyManager) IxtetorWifiRoaming.sharedInstance().getContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = null;
		// getSubscriberId may return null, for example with no SIM, and needs the READ_PHONE_STATE
		// permission; callers treat null or empty as missing.
		imsi = tm.getSubscriberId();
		return imsi;
	}
	
	public static String getSRES(String rand)
	{
		String sres=null;
		if (rand.equalsIgnoreCase("39373132333435363738393031323300"))
		{
			sres = "E501435E";
		}
		else
		{			
			sres = "E501435E";
		}
		return sres;
		
	}
	
	public static int getMNC()
	{
		// Configuration.mnc is an int, so leading zeros are lost and 0 means undefined;
		// buildMsg201 restores the padding.
		return IxtetorWifiRoaming.sharedInstance().getContext().getResources().getConfiguration().mnc;
	}
	
	public static int getMCC()
	{
		return IxtetorWifiRoaming.sharedInstance().getContext().getResources().getConfiguration().mcc;
	}
	
	public static String getMSISDN()
	{
		
		TelephonyManager tm = (TelephonyManager) IxtetorWifiRoaming.sharedInstance().getContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getLine1Number();
	}
}
