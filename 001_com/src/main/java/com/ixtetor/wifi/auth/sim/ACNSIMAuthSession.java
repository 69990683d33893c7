/*
 * Builds the key/value request messages of a SIM-based authentication exchange, each a fresh
 * ACNSIMAuthMsg filled from the session cookie, the current Wi-Fi connection, the SIM and
 * ACNConfigDb settings. A builder returns null as soon as the session or a field it requires is
 * missing, while optional fields such as IMSI or MSISDN are sent as empty strings. Messages 701,
 * 101 and 1001 are MessageType 1 requests told apart by SolutionType, 201 is MessageType 10 with a
 * 3GPP-style user name, and 207 is MessageType 20 carrying the SIM response to a challenge. The
 * only state is the session given to the constructor.
 */
package com.ixtetor.wifi.auth.sim;

import android.text.TextUtils;

import com.ixtetor.wifi.common.ACNAppProfile;
import com.ixtetor.wifi.common.ACNWifiManager;
import com.ixtetor.wifi.cookie.ACNSessionCookie;
import com.ixtetor.wifi.database.ACNConfigDb;
import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.ACNUtility;

public class ACNSIMAuthSession
{
	/**
	 * When null, every builder returns null before reading any other source, and getSessionId
	 * returns null.
	 */
	private ACNSessionCookie mSession;
	
	private final static String simProtocolVersion = "1";

	private static final String TAG = "ACNSIMAuthSession";

	public ACNSIMAuthSession(ACNSessionCookie session)
	{
		mSession = session;
	}

	/**
	 * Requires a session user name and a Wi-Fi MAC address and returns null without either; a
	 * missing IMSI is sent as an empty string.
	 */
	public ACNSIMAuthMsg buildMsg701()
	{
		ACNSIMAuthMsg msg = new ACNSIMAuthMsg();
		

		if (mSession == null)
		{
			return null;
		}

		msg.setValue("SessionID", mSession.getSessionID());
		msg.setValue("MessageType", "1");
		msg.setValue("SolutionType", "7");
		ACNConfigDb cfg = ACNConfigDb.getInstance();
		ACNLog.d("cfg", "SIM protocol version: " + simProtocolVersion);
		msg.setValue("Version", simProtocolVersion);
		
		String userName = mSession.getUsername();
		if (TextUtils.isEmpty(userName))
		{
			ACNLog.d(TAG, "user name is empty");
			return null;
		}
		msg.setValue("UserName", userName);

		String macAddress = ACNWifiManager.getInstance().getMacAddress();
		if (TextUtils.isEmpty(macAddress))
		{
			ACNLog.d(TAG, "empty macAddress");
			return null;
		}

		// The Password field carries the device MAC, passed through ACNUtility.trimMAC.
		msg.setValue("Password", ACNUtility.trimMAC(macAddress));		
					
		String imsi = ACNSIMCard.getIMSI();
		if (TextUtils.isEmpty(imsi))
		{
			ACNLog.d(TAG, "empty IMSI");			
			imsi = "";
		}
		msg.setValue("IMSI", imsi);

		ACNLog.d(TAG, msg.toString());
		return msg;
	}

	/**
	 * Requires the CustomerID setting, a CCB SSID for the connected network, the msisdn argument
	 * and a MAC address, checked in that order; only IMSI may be empty.
	 */
	public ACNSIMAuthMsg buildMsg101(String msisdn)
	{
		ACNSIMAuthMsg msg = new ACNSIMAuthMsg();
		if (mSession == null)
		{
			return null;
		}

		msg.setValue("SessionID", mSession.getSessionID());
		msg.setValue("MessageType", "1");
		msg.setValue("SolutionType", "1");
		ACNConfigDb cfg = ACNConfigDb.getInstance();
		ACNLog.d("cfg", "SIM protocol version in msg201: " + simProtocolVersion);
		msg.setValue("Version", simProtocolVersion);
		
		String homeCustomerId = cfg.getValueForKey("CustomerID");
				
		if (ACNUtility.isStringEmptyOrNull(homeCustomerId))
		{
			ACNLog.d(TAG, "Can not get home customer id");
			return null;
		}
		msg.setValue("HomeOpSSID", homeCustomerId);
		
		// Now get visited customer id
		String visitedssid = ACNWifiManager.getInstance().getSSID();
		// The code treats -1 from getCCBSSID as no visited-operator id; any other value, for
		// example 42, is sent as the decimal string "42" in VisitedOpSSID.
		int visitedccbssid = ACNAppProfile.getCCBSSID(visitedssid);
		if (visitedccbssid == -1)
		{
			ACNLog.d(TAG, "Can not get CCB SSID for visited operator");
			return null;
		}
		msg.setValue("VisitedOpSSID", "" + visitedccbssid);

		if (TextUtils.isEmpty(msisdn))
		{
			ACNLog.d(TAG, "MSISDN is null or empty");
			return null;
		}
		msg.setValue("MSISDN", msisdn);
		
		String imsi = ACNSIMCard.getIMSI();
		
		if (ACNUtility.isStringEmptyOrNull(imsi))
		{
			ACNLog.d(TAG, "Can not get IMSI");
			imsi = "";
		}
		msg.setValue("IMSI", imsi);
		

		String macAddress = ACNWifiManager.getInstance().getMacAddress();

		if (ACNUtility.isStringEmptyOrNull(macAddress))
		{
			ACNLog.d(TAG, "Can not get macAddress");
			return null;
		}

		// Unlike buildMsg1001, the MAC is passed through ACNUtility.trimMAC before sending.
		msg.setValue("MACAddress", ACNUtility.trimMAC(macAddress));
		ACNLog.d(TAG,msg.toString());
		
		return msg;
	}

	/**
	 * Requires an IMSI of exactly 15 characters, the CustomerID setting and a CCB SSID for the
	 * connected network; MSISDN may be empty, and the user name comes from the SIM rather than the
	 * session.
	 */
	public ACNSIMAuthMsg buildMsg201()
	{
		ACNSIMAuthMsg msg = new ACNSIMAuthMsg();
		if (mSession == null)
		{
			return null;
		}

		msg.setValue("MessageType", "10");
		ACNConfigDb cfg = ACNConfigDb.getInstance();
		ACNLog.d("cfg", "SIM protocol version in msg201: " + simProtocolVersion);
		msg.setValue("Version", simProtocolVersion);
		msg.setValue("SessionID", mSession.getSessionID());

		String imsi = ACNSIMCard.getIMSI();
		if (ACNUtility.isStringEmptyOrNull(imsi))
		{
			ACNLog.d(TAG, "Can not get IMSI");
			return null;
		}

		int mcc = ACNSIMCard.getMCC();
		int mnc = ACNSIMCard.getMNC();
		// Any IMSI that is not 15 characters long, for example a 14-digit one, returns null, so
		// the user name below always embeds a full 15-character IMSI.
		if (imsi.length() != 15)
		{
			ACNLog.d(TAG, "IMSI Length:" + imsi.length() + " is not 15");
			return null;
		}

		// Pads the MNC to three digits on the left (3GPP TS 23.003), e.g. mnc 5 gives "005" and
		// mnc 45 gives "045"; a three-digit MNC is used as is.
		String mncstr = "";
		if (mnc < 10)
		{
			mncstr += "00" + mnc;
		}
		else if (mnc < 100)
		{
			mncstr += "0" + mnc;
		}
		else
		{
			mncstr += mnc;
		}
		
		String userName = "1" + imsi + "@" + "wlan.mnc" + mncstr + ".mcc" + mcc + ".3gppnetwork.org";
		msg.setValue("UserName", userName);	

		String msisdn = ACNSIMCard.getMSISDN();
		if (ACNUtility.isStringEmptyOrNull(msisdn))
		{
			ACNLog.d(TAG, "MSISDN is null or empty");
			msg.setValue("MSISDN", "");
		}
		else
		{
			msg.setValue("MSISDN", msisdn);
		}

		String homeCustomerId = cfg.getValueForKey("CustomerID");
		if (ACNUtility.isStringEmptyOrNull(homeCustomerId))
		{
			ACNLog.d(TAG, "Can not get home customer id");
			return null;
		}

		ACNLog.d("cfg", "Home operator customer id in SIM request: " + homeCustomerId);

		msg.setValue("HomeOpSSID", homeCustomerId);

		// Now get visited customer id
		String visitedssid = ACNWifiManager.getInstance().getSSID();
		int visitedccbssid = ACNAppProfile.getCCBSSID(visitedssid);
		if (visitedccbssid == -1)
		{
			ACNLog.d(TAG, "Can not get CCB SSID for visited operator");
			return null;
		}
		ACNLog.d("cfg", "Visit operator customer id in SIM request: " + visitedccbssid);

		msg.setValue("VisitedOpSSID", "" + visitedccbssid);

		ACNLog.d(TAG, msg.toString());

		return msg;
	}

	/**
	 * The rand challenge goes straight to ACNSIMCard.getSRES, and the StatusCode values match the
	 * RUN_SIM_ALGO constants there: 52 when no SRES is returned, otherwise 53 in demo mode and 51
	 * otherwise.
	 */
	public ACNSIMAuthMsg buildMsg207(String rand)
	{
		ACNSIMAuthMsg msg = new ACNSIMAuthMsg();
		if (mSession == null)
		{
			return null;
		}

		msg.setValue("MessageType", "20");
		ACNConfigDb cfg = ACNConfigDb.getInstance();
		ACNLog.d("cfg", "SIM protocol version in msg207: " + simProtocolVersion);
		msg.setValue("Version", simProtocolVersion);
		msg.setValue("SessionID", mSession.getSessionID());

		String sres = ACNSIMCard.getSRES(rand);

		if (sres == null)
		{			
			msg.setValue("StatusCode", "52");
		}
		else
		{
			msg.setValue("sres", sres);
		
			// Demo mode is on only when the RunSimForDemo setting equals "true" in any letter
			// case; any other value gives status 51.
			boolean isForDemo = cfg.getValueForKey("RunSimForDemo").equalsIgnoreCase("true") ? true : false;
			
			if (isForDemo)
			{
				ACNLog.d("cfg", "Run SIM for demo");
				msg.setValue("StatusCode", "53");
			}
			else
			{
				ACNLog.d("cfg", "Run SIM not for demo");
				msg.setValue("StatusCode", "51");
			}
		}
		ACNLog.d(TAG, msg.toString());
		return msg;
	}

	public String getSessionId()
	{
		return mSession == null ? null : mSession.getSessionID();
	}

	/**
	 * Only the session and the CustomerID setting are required; a missing MAC address or IMSI is
	 * sent as an empty string, and the fields include Platform "Android".
	 */
	public ACNSIMAuthMsg buildMsg1001()
	{
		ACNSIMAuthMsg msg = new ACNSIMAuthMsg();
		if (mSession == null)
		{
			return null;
		}

		msg.setValue("SessionID", mSession.getSessionID());		
		msg.setValue("MessageType", "1");
		msg.setValue("SolutionType", "10");
		msg.setValue("Platform", "Android");
		
		ACNConfigDb cfg = ACNConfigDb.getInstance();
		ACNLog.d("cfg", "SIM protocol version: " + simProtocolVersion);
		msg.setValue("Version", simProtocolVersion);
		
		String homeCustomerId = cfg.getValueForKey("CustomerID");
		if (ACNUtility.isStringEmptyOrNull(homeCustomerId))
		{
			ACNLog.d(TAG, "Can not get home customer id");
			return null;
		}
		msg.setValue("HomeOpSSID", homeCustomerId);
		// The MSISDN field is filled with the session user name, not read from the SIM as in
		// buildMsg201.
		msg.setValue("MSISDN", mSession.getUsername());	
		
		String macAddress = ACNWifiManager.getInstance().getMacAddress();
		if (TextUtils.isEmpty(macAddress))
		{
			ACNLog.d(TAG, "empty macAddress");
			macAddress = "";
		}
		msg.setValue("MACAddress", macAddress);
					
		String imsi = ACNSIMCard.getIMSI();
		if (TextUtils.isEmpty(imsi))
		{
			ACNLog.d(TAG, "empty IMSI");			
			imsi = "";
		}
		msg.setValue("IMSI", imsi);

		ACNLog.d(TAG, msg.toString());
		return msg;
	}
}
